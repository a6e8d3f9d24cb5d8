package com.common.sdk.util;

import android.graphics.Bitmap;

import com.gprinter.utils.DotCommandUtil;

/**
 * Turns a bitmap into printer raster rows: one bit a dot, most significant bit first, 1 = black,
 * each row padded to whole bytes.
 */
public final class PrinterDataCore {
    private static final int[] MATRIX = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    /** 0: threshold; 1: error diffusion; 2: ordered 4x4 matrix. */
    public byte HalftoneMode;
    /** 0: the bitmap's own size. */
    public byte ScaleMode;

    /** threshold is the grey level (1..255) below which a dot is black; 0 means 128. */
    public byte[] printDataFormat(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] grey = new int[width * height];
        if (HalftoneMode == 1) {
            grey = DotCommandUtil.toBinaryPixels(bitmap, true);
        } else {
            DotCommandUtil.toGrayscale(bitmap).getPixels(grey, 0, width, 0, 0, width, height);
        }
        for (int i = 0; i < grey.length; i++) {
            grey[i] &= 0xff;
        }
        int limit = threshold > 0 ? threshold : 128;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int g = grey[y * width + x];
                boolean black = HalftoneMode == 2 ? g * 16 < (MATRIX[(y & 3) * 4 + (x & 3)] + 1) * 255 : g < limit;
                if (black) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x & 7));
                }
            }
        }
        return data;
    }
}
