package com.common.sdk.constant;

/**
 * CPCL text commands: TEXT runs along x, VTEXT (rotated 90 degrees) along y.
 */
public enum CPCLTextEnum {
    TEXT("TEXT"),
    VTEXT("VTEXT");

    private final String value;

    CPCLTextEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
