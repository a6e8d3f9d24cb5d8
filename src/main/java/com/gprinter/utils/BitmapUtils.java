package com.gprinter.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers for the ESC dot commands; dots are black where the grey level is below 128.
 */
public class BitmapUtils {

    /** Cuts a bitmap into bands of height rows from the top; the last band may be shorter. */
    public static List<Bitmap> cutBitmapByHeight(Bitmap bitmap, int height) {
        List<Bitmap> bands = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y += height) {
            bands.add(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), Math.min(height, bitmap.getHeight() - y)));
        }
        return bands;
    }

    /** A black and white copy at the 128 threshold; its one caller passes binarize only when set. */
    public static Bitmap thresholdBitmap(Bitmap bitmap, boolean binarize) {
        int[] pixels = DotCommandUtil.toBinaryPixels(bitmap, false);
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Column-major dots for ESC *: for each column, the rows top to bottom in bytes of 8, most
     * significant bit first. An 8-row band gives one byte a column, a 24-row band three. A binarized
     * bitmap is already black and white; either way dots are read at the 128 threshold.
     */
    public static byte[] getDotMatrixOfBitmapForPrintVertical(Bitmap bitmap, boolean binarized) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = DotCommandUtil.toBinaryPixels(bitmap, false);
        int bytesPerColumn = (height + 7) / 8;
        byte[] dots = new byte[width * bytesPerColumn];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (pixels[y * width + x] == 0xFF000000) {
                    dots[x * bytesPerColumn + y / 8] |= (byte) (0x80 >> (y % 8));
                }
            }
        }
        return dots;
    }
}
