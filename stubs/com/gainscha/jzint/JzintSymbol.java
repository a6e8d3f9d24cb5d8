// Stand-in for the printer maker's zint barcode renderer (com.gainscha.jzint): the symbol's settings.
package com.gainscha.jzint;

public class JzintSymbol {
    /** zint symbology number, e.g. 20 Code 128, 58 QR code. */
    public int symbology;
    public int width;
    public int height;
    /** 1 prints the human-readable text under the bars. */
    public int show_hrt;
    public int fontsize;
    public int input_mode;
    public float scale;
}
