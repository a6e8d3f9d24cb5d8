package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Arrays;

/**
 * Bitmap to Byte
 */
public class DotCommandUtil {

    /**
     * Always passes reverseColor = true, so dark pixels come out as 1 bits and light pixels as 0
     * bits.
     */
    public static byte[] toDotBytes(Bitmap bmp, boolean needCompress) {
        return encodeBitmapBytes(bmp, needCompress, true);
    }

    /**
     * Bitmap to Binary pixels.
     * The bitmap is converted to grayscale and every pixel becomes white (0xFFFFFFFF) or black (0xFF000000).
     * Pixel layout: tmp = pixels[y * bmp.getWidth() + x]; R = (tmp >> 16) & 0xFF; G = (tmp >> 8) & 0xFF; B = tmp & 0xFF.
     *
     * @param bmp 位图. The bitmap to convert.
     * @param needCompress 是否使用误差扩散抖动. Whether to use error-diffusion dithering.
     * @return 像素数组. The binary pixel array.
     */
    public static int[] toBinaryPixels(Bitmap bmp, boolean needCompress) {
        // Works on a new RGB_565 grey copy, so the caller's bitmap is never changed.
        bmp = toGrayscale(bmp);
        int width = bmp.getWidth();
        int h = bmp.getHeight();
        int i;
        int j;
        int[] pixels = new int[width * h];
        bmp.getPixels(pixels, 0, width, 0, 0, width, h);
        int grey;

        if (needCompress) {
            int e;
            // The grey levels are kept in a separate array so that pixels can be overwritten with
            // pure black or white while the levels are still being read.
            int[] gray = Arrays.copyOf(pixels, pixels.length);
            for (i = 0; i < gray.length; ++i) {
                // After toGrayscale the three channels hold roughly the same value, so the red
                // byte alone stands for the grey level (0..255).
                gray[i] = ((gray[i] >> 16) & 0xFF);
            }
            for(int k=0;k<h;k++)
            {
                for(int m=0;m<width;m++)
                {
                    // Diffused error can take the level below 0 or above 255; it is compared as is.
                    int g = gray[k*width+m];
                    //灰度值>=128 的像素点记为白色，其余记为黑色
                    if (g >= 128)
                    {
                        pixels[k*width+m]=0xFFFFFFFF;
                        // A white pixel records a negative error. For example, g = 200 gives e =
                        // -55, which darkens the neighbours that follow.
                        e = g - 255;
                    }
                    else
                    {
                        pixels[k*width+m]=0xFF000000;
                        e = g;
                    }

                    //将量化误差扩散到相邻像素
                    if (m < width - 1 && k < h - 1)
                    {
                        gray[k*width+m + 1] = e * 7 / 16 + gray[k*width+m + 1];
                        gray[(k + 1)*width+m] = e * 5 / 16 + gray[(k + 1)*width+m];
                        gray[(k + 1)*width+m + 1] = e / 16 + gray[(k + 1)*width+m + 1];
                        if (m > 0)
                            gray[(k + 1)*width+m - 1] = e * 3 / 16 + gray[(k + 1)*width+m - 1];
                    }
                    else if (m == width - 1 && k < h - 1)
                    {
                        gray[(k + 1)*width+m] = e * 5 / 16 + gray[(k + 1)*width+m];
                    }
                    else if (m < width - 1 && k == h - 1)
                    {
                        gray[k*width+m + 1] = e * 7 / 16 + gray[k*width+m + 1];
                    }
                }
            }

        } else {
            for (j = 0; j < pixels.length; ++j) {
                // Weighted luminance 0.3 R + 0.59 G + 0.11 B. For example, pure red (255, 0, 0)
                // gives 76, which is below 128, so it turns black.
                grey = (int) ((pixels[j] & 0xFF) * 0.11F + (((pixels[j] >> 8) & 0xFF) * 0.59F + ((pixels[j] >> 16) & 0xFF) * 0.3F));
                if (grey >= 128) {
                    pixels[j] = 0xFFFFFFFF;
                } else {
                    pixels[j] = 0xFF000000;
                }
            }
        }
        return pixels;
    }

    /**
     * Bitmap to Binary bytes.
     * @param bmp          位图. The bitmap to convert.
     * @param needCompress 是否使用误差扩散抖动. Whether to use error-diffusion dithering.
     * @param reverseColor 是否需要反色.Whether to reverse color.
     * @return 二进制数组.The binary byte array
     */
    public static byte[] encodeBitmapBytes(Bitmap bmp, boolean needCompress, boolean reverseColor) {
        // Each row is padded to whole bytes. For example, width 10 gives 2 bytes, 6 of which are
        // padding bits.
        int bytesPerLine = (int) Math.ceil(bmp.getWidth() / 8.0);
        byte[] data = new byte[bytesPerLine * bmp.getHeight()];
        int[] pixels;
        int width;
        int height;
        int grey;
        int byteCount = 0;
        height = bmp.getHeight();
        width = bmp.getWidth();
        pixels = toBinaryPixels(bmp, needCompress);
        for (int j = 0; j < height; ++j) {
            for (int k = 0; k < bytesPerLine; ++k) {
                for (int i = 0; i < 8; ++i) {
                    int xPos = k * 8 + i;
                    // Past the right edge a 0 bit is shifted in, so a partial last byte holds its
                    // pixels in its high bits, and its low bits stay 0.
                    if (xPos >= width) {
                        data[byteCount] = (byte) (data[byteCount] << 1);
                    } else {
                        grey = pixels[j * width + xPos];
                        // The pixels are already pure black or white, so this test is true only
                        // for black (luminance 0).
                        if ((int) ((grey & 0xFF) * 0.11F + (((grey >> 8) & 0xFF) * 0.59F + ((grey >> 16) & 0xFF) * 0.3F)) < 128) {
                            if (reverseColor) {
                                data[byteCount] = (byte) (data[byteCount] << 1 | 0x1);
                            } else {
                                data[byteCount] = (byte) (data[byteCount] << 1 & 0xFE);
                            }
                        } else {
                            if (reverseColor) {
                                data[byteCount] = (byte) (data[byteCount] << 1 & 0xFE);
                            } else {
                                data[byteCount] = (byte) (data[byteCount] << 1 | 0x1);
                            }
                        }
                    }
                }
                // Advances once per byte slot, padding included, so row j always starts at j *
                // bytesPerLine.
                byteCount++;
            }
        }
        return data;
    }

    /**
     * @param bmp    The input Bitmap.
     * @param width  The output width of the Bitmap.
     * @param height The output height of the Bitmap.
     * @param resize True if need resize original Bitmap to target width and height,and False need decode original Bitmap base on original size.
     * @return The Bitmap which size equal with the input width and height.
     * @throws IllegalArgumentException if width or height is less than 1
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int width, int height, boolean resize) {

        // A null input returns null before the size check, so width and height are not validated
        // in that case.
        if (bmp == null) return null;

        // When the size already matches, the same instance is returned, not a copy.
        if (bmp.getWidth() == width && bmp.getHeight() == height)
            return bmp;

        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Bitmap output width and height must greater than 1");
        }

        if (resize) {
            float scaleWidth = ((float) width) / bmp.getWidth();
            float scaleHeight = ((float) height) / bmp.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Filtering is on, and the source is stretched on each axis on its own, so the aspect
            // ratio is not kept.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            return bmp;
        } else {
            // Without resize, the source is drawn at the top-left. A smaller source leaves white
            // margins, and a larger one is cropped to width x height.
            Bitmap mutableBmp = Bitmap.createBitmap(width, height, bmp.getConfig());
            Canvas gpsCanvas = new Canvas(mutableBmp);
            // default white
            gpsCanvas.drawColor(Color.WHITE);
            gpsCanvas.drawBitmap(bmp, 0, 0, null);
            return mutableBmp;
        }
    }

    /**
     * 转换成灰度图（降低饱和度即可）
     * @param bitmap 待转换的位图. Bitmap to convert.
     * @return 转换后的位图. Bitmap after the conversion.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {

        // RGB_565 has no alpha. The white fill makes transparent source pixels print as white
        // instead of black.
        Bitmap mutableBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

        Canvas gpsCanvas = new Canvas(mutableBmp);
        //整体底色
        gpsCanvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        //把饱和度设为 0 即可变成灰色
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        gpsCanvas.drawBitmap(bitmap, 0, 0, paint);

        return mutableBmp;
    }
}
