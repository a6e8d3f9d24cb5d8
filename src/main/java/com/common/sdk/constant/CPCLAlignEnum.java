/*
 * Each constant's getAlign returns the CPCL command word, which matches the constant's name.
 */
package com.common.sdk.constant;

/**
 * CPCL justification commands.
 */
public enum CPCLAlignEnum {
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT");

    private final String align;

    CPCLAlignEnum(String align) {
        this.align = align;
    }

    public String getAlign() {
        return align;
    }
}
