/*
 * Converts an image to a 1-bit-per-pixel bitmap by turning each pixel to gray, thresholding it and
 * pushing the rounding error onto neighbours that are not yet drawn. The overload without sizes
 * reads width and height from the image and delegates. The sized overload holds only two rows,
 * fetching each row two ahead with getRow and swapping them, and writes each packed row to the
 * stream as soon as it is finished.
 */
package com.gprinter.zb;

import java.io.IOException;
import java.io.OutputStream;

public class DitheredImageProvider {
    /**
     * Weights the low byte by 11, the middle byte by 59 and the high byte by 30, then divides by
     * 100; white 0xFFFFFF gives 255, and the result is clamped to 0..255.
     */
    private static int convertByteToGrayscale(int color) {
        int gray = ((color & 255) * 11 + ((color & '\uff00') >>> 8) * 59 + ((color & 16711680) >>> 16) * 30) / 100;
        if(gray > 255) {
            return 255;
        } else {
            return gray < 0?0:gray;
        }
    }

    public static void getDitheredImage(ZebraImageInternal image, OutputStream out) throws IOException {
        getDitheredImage(image.getWidth(), image.getHeight(), image, out);
    }

    // Error-diffusion dithering to 1 bit per pixel, written row by row with the unused low bits of the last byte set.
    public static void getDitheredImage(int width, int height, ZebraImageInternal image, OutputStream out) throws IOException {
        int[] currentRow = image.getRow(0);
        int[] nextRow = image.getRow(1);
        int fullBytes = width / 8;
        int partialByte = width % 8 == 0?0:1;
        int bytesPerRow = fullBytes + partialByte;
        // Example: width 10 gives 2 bytes per row and 6 padding bits; a width divisible by 8 gives
        // 0.
        int paddingBits = 8 - width % 8;
        if(paddingBits == 8) {
            paddingBits = 0;
        }

        byte[] rowBytes = new byte[bytesPerRow];

        // Only the first row is converted here; cells of the row below are converted when first
        // reached (at x == 0 or as a below-right neighbour), before errors are added to them.
        for(int x = 0; x < width; ++x) {
            currentRow[x] = convertByteToGrayscale(currentRow[x]);
        }

        byte mask = 0;
        for(int y = 0; y < height; ++y) {
            for(int i = 0; i < bytesPerRow; ++i) {
                rowBytes[i] = 0;
            }

            int byteIndex = 0;

            for(int x = 0; x < width; ++x) {
                if(x % 8 == 0) {
                    mask = -128;
                }

                int pixel = currentRow[x];
                byteIndex = x / 8;
                // A pixel of 128 or more sets its bit; 200 becomes 255 with error -55, and
                // -55*7/16 truncates to -24 for the right neighbour.
                int value = pixel >= 128?-1:0;
                rowBytes[byteIndex] = (byte) (rowBytes[byteIndex] | mask & value);
                int error = pixel - (value & 255);
                if(x < width - 1) {
                    currentRow[x + 1] = error * 7 / 16 + currentRow[x + 1];
                }

                if(x > 0 && y < height - 1) {
                    nextRow[x - 1] = error * 3 / 16 + nextRow[x - 1];
                }

                if(y < height - 1) {
                    int below = nextRow[x];
                    if(x == 0) {
                        below = convertByteToGrayscale(below);
                    }

                    nextRow[x] = error * 5 / 16 + below;
                }

                if(y < height - 1 && x < width - 1) {
                    int belowRight = nextRow[x + 1];
                    belowRight = convertByteToGrayscale(belowRight);
                    nextRow[x + 1] = error / 16 + belowRight;
                }

                mask = (byte) ((mask & 255) >>> 1);
            }

            // 255 shifted right by 8 minus the padding sets exactly the padding bits of the last
            // byte, e.g. 0x3F for 6 padding bits and nothing for 0.
            rowBytes[byteIndex] = (byte) (rowBytes[byteIndex] | 255 >>> 8 - paddingBits);
            out.write(rowBytes);
            int[] followingRow = image.getRow(y + 2);
            currentRow = nextRow;
            nextRow = followingRow;
        }

    }
}
