package com.gprinter.zb;

/**
 * An image for a Zebra label.
 */
public interface ZebraImageI {
    int getWidth();

    int getHeight();
}
