package com.jallelin.printerlibrary.common;

/**
 * Parameters of the ESC printer commands.
 */
public class Printer_Params {

    /** ESC a: the ordinal is the command's value. */
    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    /** GS H: where the digits go, by ordinal. */
    public enum BAR_TEXT_POS {
        NONE, TOP, BOTTOM, BOTH
    }

    /** GS !: width multiple in the high nibble, height multiple in the low one. */
    public enum TEXT_ENLARGE {
        NORMAL(0x00), DOUBLE_HEIGHT(0x01), DOUBLE_WIDTH(0x10), DOUBLE_WIDTH_HEIGHT(0x11);
        private final int value;

        TEXT_ENLARGE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** GS k m: UPC and EAN take the NUL-terminated form (0-3), CODE128 the form with a count (73). */
    public enum BARCODE_TYPE {
        UPC_A(0), UPC_E(1), EAN13(2), EAN8(3), CODE128(73);
        private final int value;

        BARCODE_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
