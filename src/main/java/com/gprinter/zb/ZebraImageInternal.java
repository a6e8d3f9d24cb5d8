package com.gprinter.zb;

/**
 * An image read row by row for dithering.
 */
public interface ZebraImageInternal extends ZebraImageI {

    /** A fresh copy of row y as 0xRRGGBB values; rows past the bottom are white. */
    int[] getRow(int y);

    void scaleImage(int width, int height);
}
