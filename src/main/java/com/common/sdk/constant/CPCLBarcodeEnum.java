/*
 * Each constant's getValue returns the CPCL command word, which matches the constant's name.
 */
package com.common.sdk.constant;

/**
 * CPCL barcode commands, horizontal or vertical.
 */
public enum CPCLBarcodeEnum {
    BARCODE("BARCODE"),
    VBARCODE("VBARCODE");

    private final String value;

    CPCLBarcodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
