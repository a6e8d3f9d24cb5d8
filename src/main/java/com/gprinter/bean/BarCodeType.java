package com.gprinter.bean;

/**
 * One-dimensional barcode symbologies of the ESC dot commands; Code 128 is the default.
 */
public enum BarCodeType {
    BARCODE_UPC_A,
    BARCODE_UPC_E,
    BARCODE_EAN13,
    BARCODE_EAN8,
    BARCODE_CODE39,
    BARCODE_ITF,
    BARCODE_CODABAR,
    BARCODE_CODE93,
    BARCODE_CODE128
}
