/*
 * Builds ZPL label commands as raw bytes in a single growing byte vector that `getCommand` hands
 * to the caller. Each add method formats one command string from enum codes and numbers, clamping
 * or replacing some numeric arguments, and then appends it through `addStrToCommand`, which
 * encodes it as GB18030. Bytes land in call order, so the caller must append the `^XA` start, the
 * fields and the `^XZ` end in sequence. The barcode methods emit only the `^B` parameter part, so
 * field origin and data come from other calls. Bitmaps take two routes: `addDownloadBitmap` turns
 * a `Bitmap` into a `~DG` hex download through `DotCommandUtil`. `printImage` scales a
 * `ZebraImageInternal`, writes a `^GFA` header, and then has `getDitheredImage` append
 * Floyd–Steinberg dithered rows as hex.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.gprinter.utils.DotCommandUtil;
import com.gprinter.zb.ZPLUtilities;
import com.gprinter.zb.ZebraImageI;
import com.gprinter.zb.ZebraImageInternal;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * One instance owns one `Command` buffer. Every public `add` method and `getDitheredImage` append
 * to it, and nothing in this class ever removes bytes, so an instance keeps growing until the
 * caller drops it or edits the vector returned by `getCommand`.
 */
public class ZPLCommand {
    // 所有打印需要的指令
    Vector<Byte> Command = null;
    private static final String TAG = "ZPLCommand";

    /**
     * Each value is a single letter spliced directly after a command code. For example,
     * `addCode128` with `ROTATION_90` starts its string with `^BCR`.
     */
    public enum Rotation {
        ROTATION_0("N"), ROTATION_90("R"), ROTATION_180("I"), ROTATION_270("B");
        private final String value;

        Rotation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Unlike the other enums, each value carries the full `^A` command prefix including the caret.
     * That lets `addSelectFont` start its string with `getValue()` followed at once by the
     * rotation letter, as in `^A0N`.
     */
    public enum Font {
        FONT_A("^AA"), FONT_B("^AB"), FONT_C("^AC"), FONT_D("^AD"), FONT_E("^AE"), FONT_F("^AF"), FONT_G("^AG"), FONT_H("^AH"), FONT_BI("^AI"), FONT_J("^AJ"), FONT_K("^AK"), FONT_L("^AL"), FONT_M("^AM"), FONT_N("^AN"), FONT_O("^AO"), FONT_P("^AP"), FONT_Q("^AQ"), FONT_R("^AR"), FONT_S("^AS"), FONT_T("^AT"), FONT_U("^AU"), FONT_V("^AV"), FONT_W("^AW"), FONT_X("^AX"), FONT_Y("^AY"), FONT_Z("^AZ"), FONT_0("^A0"), FONT_1("^A1"), FONT_2("^A2"), FONT_3("^A3"), FONT_4("^A4"), FONT_5("^A5"), FONT_6("^A6"), FONT_7("^A7"), FONT_8("^A8"), FONT_9("^A9");
        private final String value;

        Font(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Used only by `addFW`, where the digit becomes the second parameter after the rotation
     * letter.
     */
    public enum Align {
        Align_0("0"), Align_1("1"), Align_2("2");
        private final String value;

        Align(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * `addPrintSpeed` writes the digit after `^PR`, so `SPEED_4` yields `^PR4` plus CRLF.
     */
    public enum Speed {
        SPEED_2("2"), SPEED_3("3"), SPEED_4("4"), SPEED_5("5"), SPEED_6("6"), SPEED_7("7"), SPEED_8("8");
        private final String value;

        Speed(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Covers the whole numbers 0 through 30 as strings. `addPrintDarkness` appends the value after
     * `~SD`, so `Darkness_15` yields `~SD15` plus CRLF.
     */
    public enum Darkness {
        Darkness_0("0"), Darkness_1("1"), Darkness_2("2"), Darkness_3("3"), Darkness_4("4"), Darkness_5("5"),
        Darkness_6("6"), Darkness_7("7"), Darkness_8("8"), Darkness_9("9"), Darkness_10("10"), Darkness_11("11"),
        Darkness_12("12"), Darkness_13("13"), Darkness_14("14"), Darkness_15("15"), Darkness_16("16"), Darkness_17("17"),
        Darkness_18("18"), Darkness_19("19"), Darkness_20("20"), Darkness_21("21"), Darkness_22("22"), Darkness_23("23"),
        Darkness_24("24"), Darkness_25("25"), Darkness_26("26"), Darkness_27("27"), Darkness_28("28"), Darkness_29("29"),
        Darkness_30("30");
        private final String value;

        Darkness(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * `addPageType` appends the letter after `^MN`.
     */
    public enum PageType {
        PageType_N("N"), PageType_Y("Y"), PageType_W("W"), PageType_M("M"), PageType_A("A");
        private final String value;

        PageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * `addMediaType` appends the letter after `^MT`.
     */
    public enum MediaType {
        MediaType_T("T"),
        MediaType_D("D");
        private final String value;

        MediaType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Supplies the first parameter of `^MM` in `addPrintMode`; the second comes from a `CodeMark`.
     */
    public enum PrintMode {
        PrintMode_T("T"),
        PrintMode_P("P"), PrintMode_R("R"), PrintMode_A("A"), PrintMode_C("C"), PrintMode_D("D"), PrintMode_F("F"), PrintMode_L("L"), PrintMode_U("U"), PrintMode_K("K");
        private final String value;

        PrintMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * A Y/N flag passed wherever a command field takes a yes/no letter. Several barcode methods
     * also pass it into positional slots under their own parameter names, so its position in the
     * output string is what counts.
     */
    public enum CodeMark {
        Mark_N("N"), Mark_Y("Y");
        private final String value;

        CodeMark(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * `addPrintDirection` appends this letter after `^PO`.
     */
    public enum Orientation {
        Orientation_N("N"), Orientation_I("I");
        private final String value;

        Orientation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Written as the last field of the `^B4` string in `addCode49`.
     */
    public enum Mode {

        Mode_A("A"), Mode_0("0"), Mode_1("1"),
        Mode_2("2"), Mode_3("3"), Mode_4("4"),
        Mode_5("5");
        private final String value;

        Mode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Written as the third field of the `^B4` string in `addCode49`, right after the clamped
     * height.
     */
    public enum Identifier {
        N("N"), A("A"), B("B");

        private final String value;

        Identifier(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Written as the last field of the `^BC` string in `addCode128`.
     */
    public enum Code128Mode {
        N("N"), U("U"), A("A"), D("D");
        private final String value;

        Code128Mode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * `addCodabar` takes two of these, one for the start character and one for the stop character.
     * `STAR` emits a literal asterisk.
     */
    public enum StartCharacter {
        A("A"), B("B"), C("C"), D("D"), E("E"), N("N"), T("T"), STAR("*");

        private final String value;

        StartCharacter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Holds an int rather than a string; `addAztecCode` concatenates it as a decimal, so
     * `SCALE_10` becomes `10`.
     */
    public enum Scale {
        SCALE_1(1), SCALE_2(2), SCALE_3(3), SCALE_4(4), SCALE_5(5),
        SCALE_6(6), SCALE_7(7), SCALE_8(8), SCALE_9(9), SCALE_10(10);

        private final int value;

        Scale(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * `addPDF417` writes the int value after the height. The constant named `EC` carries 2, so the
     * values run 1 to 8 in declaration order.
     */
    public enum EC {
        EC_1(1), EC(2), EC_3(3), EC_4(4), EC_5(5), EC_6(6), EC_7(7), EC_8(8);

        private final int value;

        EC(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 构造函数
     */
    public ZPLCommand() {
        // Every append path calls `Command.add` without a null check, so this initialisation must
        // stay in every constructor.
        Command = new Vector<Byte>();
    }


    /**
     * Shared sink for the formatted commands. It encodes the whole string first and only then
     * copies each byte into `Command` one at a time, so output appears in exactly the order
     * methods are called.
     */
    private void addStrToCommand(String str) {
        byte[] bs = null;
        // An empty string adds nothing. This matters for `toHexString1` on a zero-length array,
        // which yields an empty string.
        if (!str.equals("")) {
            try {
                // GB18030 keeps ASCII characters as single bytes, so command syntax stays
                // byte-for-byte. CJK text inside field data becomes multi-byte sequences.
                bs = str.getBytes("GB18030");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < bs.length; i++) {
                this.Command.add(bs[i]);
            }
        }
    }

    /**
     * Returns the live vector, not a copy. Later appends through this instance show up in the
     * returned object, and clearing it empties this instance's buffer.
     */
    public Vector<Byte> getCommand() {
        return this.Command;
    }

    /**
     * ^BC    Code	(条形码)
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printAboveBarcode
     * @param printBelowBarcode
     * @param caseOfSequentialNumbers
     * @param codeMode
     */
    public void addCode128(Rotation rotation, int height,
                           CodeMark printAboveBarcode, CodeMark printBelowBarcode,
                           CodeMark caseOfSequentialNumbers, Code128Mode codeMode) {
        // Height is clamped into 1..9999 before formatting. For example, `ROTATION_0`, height
        // 20000, flags Y, N, N and mode `N` produce `^BCN,9999,Y,N,N,N`.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        // The result has no line break, `^FO`, `^FD` or `^FS`. The field origin and data must be
        // appended around it by other calls, such as `addUserCommand`.
        String str = "^BC" + rotation.getValue() + "," + heightTemp + "," + printAboveBarcode.getValue() + "," + printBelowBarcode.getValue() + "," + caseOfSequentialNumbers.getValue() + "," + codeMode.getValue();
        addStrToCommand(str);// 打印条形码
    }
    /**
     * ^B0   AztecCode
     */
    /**
     *
     * @param rotation
     * @param magnification
     * @param fNC1Mode
     * @param symbolID
     * @param extendedChannelInterpretation
     * @param levelOfErrorCorrection
     * @param menuSymbol
     */
    public void addAztecCode(Rotation rotation,  Scale magnification,
                             CodeMark fNC1Mode, int symbolID, CodeMark extendedChannelInterpretation,
                             int levelOfErrorCorrection, int menuSymbol) {
        // Only the enum arguments are constrained. `symbolID`, `levelOfErrorCorrection` and
        // `menuSymbol` are written exactly as given, including negatives. Scale `SCALE_3` with all
        // zeros gives `^B0N,3,N,0,N,0,0`.
        String str = "^B0" + rotation.getValue() + "," + magnification.getValue()
                + "," + fNC1Mode.getValue() + ","
                + symbolID + ","
                + extendedChannelInterpretation.getValue()
                + "," + levelOfErrorCorrection + "," + menuSymbol;
        addStrToCommand(str);
    }

    /**
     * ^B3   Code39
     */
    /**
     *
     * @param rotation
     * @param modStock
     * @param height
     * @param print
     * @param printText
     */
    public void addCode39(Rotation rotation, CodeMark modStock,
                          int height, CodeMark print, CodeMark printText) {
        // Same 1..9999 height clamp as the other barcodes. The mod flag comes before the height in
        // this command, so a call gives `^B3N,Y,100,Y,N`.
        int heightTemp = height;
        if (heightTemp > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^B3" + rotation.getValue() + "," + modStock.getValue()
                + "," + heightTemp + "," + print.getValue() + "," + printText.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B4   Code49
     */
    /**
     *
     * @param rotation
     * @param height
     * @param identifier
     * @param mode
     */
    public void addCode49(Rotation rotation, int height,
                          Identifier identifier, Mode mode) {
        // Clamps the height, then emits rotation, height, identifier and mode. For example, height
        // 0 gives `^B4N,1,A,A` for identifier `A` and `Mode_A`.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^B4" + rotation.getValue() + "," + heightTemp + ","
                + identifier.getValue() + "," + mode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BI
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     */
    public void addCodeI25(Rotation rotation, int height,
                           CodeMark printOfInterpretationLine,
                           CodeMark printOfInterpretationLineAboveCode) {
        // Height clamp as in `addCode128`. The two flags follow in argument order, with no line
        // ending.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^BI" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BJ
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     */
    public void addCodeJ25(Rotation rotation, int height,
                           CodeMark printOfInterpretationLine,
                           CodeMark printOfInterpretationLineAboveCode) {
        // Same layout as `addCodeI25` but with the `^BJ` code; height is clamped into 1..9999.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;

        }
        String str = "^BJ" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B8     EAN-8
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     */
    public void addEAN8(Rotation rotation, int height,
                        CodeMark printOfInterpretationLine,
                        CodeMark printOfInterpretationLineAboveCode) {
        // Height clamp into 1..9999, then `^B8` followed by rotation, height and the two flags.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }

        String str = "^B8" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BE EAN-13
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     */
    public void addEAN113(Rotation rotation, int height,
                          CodeMark printOfInterpretationLine,
                          CodeMark printOfInterpretationLineAboveCode) {
        // Same shape as `addEAN8` but emits `^BE`; height 50 with N and Y gives `^BEN,50,N,Y`.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;

        }
        String str = "^BE" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B2
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     * @param verticalRatio
     */
    public void addCrossCode(Rotation rotation, int height,
                             CodeMark printOfInterpretationLine, CodeMark printOfInterpretationLineAboveCode, CodeMark verticalRatio) {
        // Clamps the height, then writes three flags in argument order after it.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^B2" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue() + ","
                + verticalRatio.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B7 PDF417
     */

    /**
     *
     * @param rotation
     * @param height
     * @param securityLevel
     * @param numberOfColumns
     * @param numberOfRows
     * @param AspectRatio
     */
    public void addPDF417(Rotation rotation, int height,
                          EC securityLevel, int numberOfColumns,
                          int numberOfRows, CodeMark AspectRatio) {
        // Columns and rows are each clamped into 1..30 independently, and height into 1..9999. For
        // example, 0 columns and 45 rows become 1 and 30.
        int numberOfColumnsTemp = numberOfColumns;
        if (numberOfColumns > 30) {
            numberOfColumnsTemp = 30;
        } else if (numberOfColumnsTemp < 1) {
            numberOfColumnsTemp = 1;
        }

        int numberOfRowsTemp = numberOfRows;
        if (numberOfRows > 30) {
            numberOfRowsTemp = 30;
        } else if (numberOfRowsTemp < 1) {
            numberOfRowsTemp = 1;
        }

        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }

        // With `ROTATION_0`, height 10, `EC_3`, 5 columns, 40 rows and `Mark_N`, this produces
        // `^B7N,10,3,5,30,N`.
        String str = "^B7" + rotation.getValue() + "," + heightTemp + ","
                + securityLevel.getValue() + "," + numberOfColumnsTemp + ","
                + numberOfRowsTemp + "," + AspectRatio.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BF Micro PDF417
     */
    /**
     *
     * @param rotation
     * @param height
     * @param mode
     */
    public void addMicroPDF417(Rotation rotation, int height,
                               int mode) {
        // Height is clamped into 1..9999 like the other barcodes.
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        // Mode is clamped into 0..33. For example, mode 40 becomes 33, giving `^BFN,<height>,33`.
        int modeTemp = mode;
        if (mode > 33) {
            modeTemp = 33;
        } else if (modeTemp < 0) {
            modeTemp = 0;
        }
        String str = "^BF" + rotation.getValue() + "," + heightTemp + ","
                + modeTemp;
        addStrToCommand(str);
    }

    /**
     * ^B5 Planet Code
     */

    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     */
    public void addCodePlanet(Rotation rotation, int height,
                              CodeMark printOfInterpretationLine,
                              CodeMark printOfInterpretationLineAboveCode) {
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^B5" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B9    UPC-E
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     * @param printCheckDigit
     */
    public void addUPCE(Rotation rotation, int height,
                        CodeMark printOfInterpretationLine,
                        CodeMark printOfInterpretationLineAboveCode, CodeMark printCheckDigit) {
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^B9" + rotation.getValue() + "," + heightTemp + ","
                + printOfInterpretationLine.getValue() + ","
                + printOfInterpretationLineAboveCode.getValue() + ","
                + printCheckDigit.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BK Codabar
     */
    /**
     *
     * @param rotation
     * @param height
     * @param printOfInterpretationLine
     * @param printOfInterpretationLineAboveCode
     * @param checkDigit
     * @param controlLetter
     */
    public void addCodabar(Rotation rotation, CodeMark height,
                           int printOfInterpretationLine,
                           CodeMark printOfInterpretationLineAboveCode, CodeMark checkDigit,
                           StartCharacter controlLetter, StartCharacter stopCharacter) {
        // Here the clamp into 1..9999 applies to the int third argument. That value is written in
        // the third position, while the `CodeMark` named `height` fills the second.
        int printOfInterpretationLineTemp = printOfInterpretationLine;
        if (printOfInterpretationLine > 9999) {
            printOfInterpretationLineTemp = 9999;
        } else if (printOfInterpretationLineTemp < 1) {
            printOfInterpretationLineTemp = 1;
        }
        // For example, `ROTATION_0`, `Mark_N`, 100, `Mark_N`, `Mark_Y`, `A` and `B` produce
        // `^BKN,N,100,N,Y,A,B`.
        String str = "^BK" + rotation.getValue() + "," + height.getValue()
                + "," + printOfInterpretationLineTemp + ","
                + printOfInterpretationLineAboveCode.getValue() + ","
                + checkDigit.getValue() + "," + controlLetter.getValue() + "," + stopCharacter.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BL	LOGMARS
     */

    /**
     *
     * @param rotation
     * @param height
     * @param print
     */
    public void addLogMars(Rotation rotation, int height, CodeMark print) {
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;

        }
        String str = "^BL" + rotation.getValue() + "," + heightTemp + ","
                + print.getValue();
        addStrToCommand(str);
    }

    /**
     * ^BA Code93
     */
    /**
     * @param rotation
     * @param height
     * @param printInterpretation
     * @param printAboveCode
     * @param robustness
     */
    public void addCode93(Rotation rotation, int height,
                          CodeMark printInterpretation, CodeMark printAboveCode, CodeMark robustness) {
        int heightTemp = height;
        if (height > 9999) {
            heightTemp = 9999;
        } else if (heightTemp < 1) {
            heightTemp = 1;
        }
        String str = "^BA" + rotation.getValue() + "," + heightTemp + ","
                + printInterpretation.getValue() + ","
                + printAboveCode.getValue() + "," + robustness.getValue();
        addStrToCommand(str);
    }

    /**
     * ^B1  CODE11
     */
    /**
     * @param orientation
     * @param height
     * @param printText
     * @param checkDigit
     * @param outputCheckDigit
     */
    public void addCode11(Rotation orientation, CodeMark height,
                          int printText, CodeMark checkDigit, CodeMark outputCheckDigit) {
        // As in `addCodabar`, the clamp into 1..9999 applies to the int argument, which is written
        // third after the `CodeMark` argument.
        int printTextTemp = printText;
        if (printText > 9999) {
            printTextTemp = 9999;
        } else if (printTextTemp < 1) {
            printTextTemp = 1;
        }
        String str = "^B1" + orientation.getValue() + "," + height.getValue()
                + "," + printTextTemp + "," + checkDigit.getValue() + ","
                + outputCheckDigit.getValue();
        addStrToCommand(str);
    }

    /**
     * ^MC Map Clear
     */
    public void addMapClear(CodeMark Map) {
        // Unlike the barcode methods, this appends CRLF, so the command ends its own line.
        addStrToCommand("^MC" + Map.getValue() + "\r\n");
    }

    /**
     * ^GB
     */
    /**
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param thickness
     */
    public void addBox(int x, int y, int width, int height, int thickness) {
        // Wraps the `^GB` box in its own field origin and terminator. For example, (10, 20, 100,
        // 50, 3) gives `^FO10,20^GB100,50,3^FS` plus CRLF.
        String str = "^FO" + x + "," + y + "^GB" + width + "," + height + "," + thickness + "^FS\r\n";
        addStrToCommand(str);
    }

    /**
     * ^CF
     */
    /**
     * @param font
     * @param height
     * @param width
     */
    public void addChangeFont(String font, int height, int width) {
        // Out-of-range sizes are replaced, not clamped. A height outside 0..9999 becomes 9, and a
        // width outside that range becomes 5. So height −3 and width 12000 produce `9,5`.
        int heightTemp = height;
        if (heightTemp < 0 || heightTemp > 9999) {
            heightTemp = 9;
        }
        int widthTemp = width;
        if (widthTemp < 0 || widthTemp > 9999) {
            widthTemp = 5;
        }
        // No command code is added here. The output begins with the `font` string exactly as
        // passed, so the caller supplies any `^CF` and font letter inside it.
        String str = font + "," + heightTemp + "," + widthTemp + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ~DG
     *
     * @param bitmap
     * @param name
     * @param width
     */
    public void addDownloadBitmap(Bitmap bitmap, String name, int width) {
        // The guard rejects null, recycled and zero-sized bitmaps before any dimension math.
        // Without it, the height computation below would divide by a zero width.
        if (bitmap!=null&&!bitmap.isRecycled()&&bitmap.getWidth() >= 1 && bitmap.getHeight() >= 1) {
            // round the width up to a multiple of 8
            int w = (width + 7) / 8 * 8;
            // The height keeps the source aspect ratio against the rounded width. For example,
            // width 100 becomes w = 104, and a 200×100 source gives h = 104 × 100 / 200 = 52.
            int h = w * bitmap.getHeight() / bitmap.getWidth();
            // The bitmap is converted to grayscale before scaling, and the scaled copy is what
            // gets encoded.
            Bitmap map = DotCommandUtil.scaleBitmap(DotCommandUtil.toGrayscale(bitmap), w, h, true);
            byte[] data = DotCommandUtil.encodeBitmapBytes(map, false, true);
            // Each encoded byte becomes two uppercase hex digits, so the text payload is twice
            // `data.length` characters long.
            String dataCheckNum = toHexString1(data);
            // An empty or null name falls back to `Test.GRF`. The third field is the row width in
            // bytes: w / 8, which is 13 when w = 104. The same name is what `printDownloadBitmap`
            // takes as its path to recall the graphic.
            String fa = "~DG" + (TextUtils.isEmpty(name) ? "Test.GRF" : name) + "," + data.length + "," + w / 8 + "," + dataCheckNum+"\r\n";
            addStrToCommand(fa);
        } else {
            // On any rejected bitmap, nothing is appended. The exception objects are only passed
            // to `Log.e` for a stack trace and are never thrown.
            if (bitmap == null) {
                Log.e(TAG, "bitmap can not be null", new NullPointerException());
            } else if (bitmap.isRecycled()) {
                Log.e(TAG, "bitmap is recycled", new IllegalStateException());
            } else {
                Log.e(TAG, "bitmap width or height canot be less than 1", new IllegalStateException());
            }

        }


    }

    /**
     * ^LR
     */
    /**
     * @param reverse
     */
    public void addReversePrint(CodeMark reverse) {
        // `Mark_Y` yields `^LRY` plus CRLF.
        String str = "^LR" + reverse.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^XZ
     */
    public void addEnd() {
        // Appends the format end. Calling it without an earlier `addStart` still appends it,
        // because nothing tracks whether a format is open.
        String str = "^XZ\r\n";
        addStrToCommand(str);
    }


    /**
     * ^FW
     */
    /**
     *
     * @param orientation
     * @param justify
     */
    public void addFW(Rotation orientation, Align justify) {
        // Emits the rotation letter and alignment digit, for example `^FWR,1` plus CRLF.
        String str = "^FW" + orientation.getValue() + "," + justify.getValue()
                + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^FO
     */
    public void addFont(int x, int y, String text) {
        // Writes one complete text field: origin, data and terminator. (10, 20, "Hello") gives
        // `^Fo10,20^FDHello^FS` plus CRLF, with the text copied unescaped.
        String str = "^Fo" + x + "," + y + "^FD" + text + "^FS\r\n";
        addStrToCommand(str);
    }

    /**
     * ^SN
     */
    /**
     *
     * @param x
     * @param y
     * @param startingValue
     * @param increment
     * @param leadingZero
     */
    public void addFontSN(int x, int y, String startingValue,
                          int increment, CodeMark leadingZero) {
        // The starting value is inserted as given, followed by the increment and the Y/N flag. For
        // example, "001", 1 and Y yield `^Fo0,0^SN001,1,Y^FS`.
        String str = "^Fo" + x + "," + y + "^SN" + startingValue + "," + increment + "," + leadingZero.getValue()
                + "^FS\r\n";
        addStrToCommand(str);
    }

    /**
     * ^LH Label Home
     */
    public void addLabelHome(int x, int y) {
        // Coordinates are written without range checks.
        addStrToCommand("^LH" + x + "," + y + "\r\n");
    }

    /**
     * ^LL	Label Length
     */
    public void addLabelLength(int length) {
        // The length is written as given, with no clamping, unlike the tear and top offsets.
        String str = "^LL" + length + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ~TA
     */
    public void addTearPosition(int pos) {
        // The offset is clamped into −120..120 with two independent checks. For example, 150 gives
        // `~TA120` and −200 gives `~TA-120`.
        int pos_tmp = pos;
        if (pos > 120) {
            pos_tmp = 120;
        }
        if (pos < -120) {
            pos_tmp = -120;
        }
        String str = "~TA" + pos_tmp + "\r\n";
        addStrToCommand(str);
    }

    /**
     * Appends the text, the rotation and the two clamped character sizes.
     */
    public void addText(String text, Rotation orientation, int characterCanter, int characterVertical) {
        // The two sizes are written vertical first, then horizontal, which is the reverse of the
        // parameter order. The text is the leading field, so it typically carries a font prefix.
        String str = "";

        if (characterCanter < 10) {
            characterCanter = 10;
        }
        if (characterCanter > 1500) {
            characterCanter = 1500;
        }

        if (characterVertical < 10) {
            characterVertical = 10;
        }
        if (characterVertical > 1500) {
            characterVertical = 1500;
        }
        // For example, `text` "^A0", `ROTATION_90`, horizontal 5 and vertical 2000 clamp to 10 and
        // 1500 and yield `^A0,R,1500,10` plus CRLF.
        str = text + "," + orientation.getValue() + "," + characterVertical + "," + characterCanter + "\r\n";

        addStrToCommand(str);
    }


    /**
     * ^MN
     */
    /**
     * @param labelGapType
     */
    public void addPageType(PageType labelGapType) {
        // The single letter from `PageType` follows `^MN`.
        String str = "^MN" + labelGapType.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^MT
     * @param mediaType
     */
    public void addMediaType(MediaType mediaType) {
        // The single letter from `MediaType` follows `^MT`.
        String str = "^MT" + mediaType.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^JZ
     */
    /**
     * @param rePrint
     */
    public void addRePrint(CodeMark rePrint) {
        // The Y/N flag follows `^JZ`.
        String str = "^JZ" + rePrint.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^LT
     */
    public void addLabelTop(int vertical) {
        // Same −120..120 clamp as `addTearPosition`. For example, −130 gives `^LT-120`.
        int vertical_tmp = vertical;
        if (vertical > 120) {
            vertical_tmp = 120;
        }
        if (vertical < -120) {
            vertical_tmp = -120;
        }
        String str = "^LT" + vertical_tmp + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^PM
     */
    public void addPrintMirror(CodeMark mirrorImage) {
        // The Y/N flag follows `^PM`.
        String str = "^PM" + mirrorImage.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^MM
     */
    public void addPrintMode(PrintMode type_tmp, CodeMark cutterFunction_tmp) {
        String str;

        // The mode letter and the Y/N flag are joined by a comma, for example `^MMT,N` plus CRLF.
        str = "^MM" + type_tmp.getValue() + "," + cutterFunction_tmp.getValue() + "\r\n";

        addStrToCommand(str);
    }

    /**
     * ^PO
     */
    public void addPrintDirection(Orientation orientation) {
        // The `Orientation` letter follows `^PO`.
        String str = "^PO" + orientation.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^PR print speed
     */
    public void addPrintSpeed(Speed speed) {
        String str = "^PR" + speed.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ~SD print darkness
     */
    public void addPrintDarkness(Darkness darkness) {
        // This is a tilde command, so it goes into the buffer at its call position like any other
        // string.
        String str = "~SD" + darkness.getValue() + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ^PW Print Width 打印宽度
     */
    public void addLabelWidth(int width) {
        // The width is written as given with no range check.
        String str = "^PW" + width + "\r\n";
        addStrToCommand(str);
    }

    /**
     * ~WC
     */
    public void addSelfTest() {
        // Takes no parameters and always appends the same line.
        String str = "~WC\r\n";
        addStrToCommand(str);
    }

    /**
     * ^XA
     */
    public void addStart() {
        // Opens a label format; the fields and `addEnd` must come after it in the buffer.
        String str = "^XA\r\n";
        addStrToCommand(str);
    }

    /**
     * ^XG
     */
    /**
     *
     * @param path
     * @param AmountMagnification
     * @param quantity
     */
    public void printDownloadBitmap(int x, int y, String path,
                                    int AmountMagnification, int quantity) {
        // Recalls a graphic stored by `addDownloadBitmap` at a position. For example, (0, 0,
        // "Test.GRF", 1, 1) yields `^Fo0,0^XGTest.GRF,1,1^FS` plus CRLF.
        String str = "^Fo" + x + "," + y + "^XG" + path + "," + AmountMagnification + ","
                + quantity + "^FS\r\n";
        addStrToCommand(str);
    }

    /**
     *
     * @param orientation
     * @param font
     * @param height
     * @param width
     * @param x
     * @param y
     * @param text
     */
    public void addSelectFont(Font font, Rotation orientation, int height, int width, int x, int y, String text) {
        // Builds font selection and one text field in a single string. For example, `FONT_0`,
        // `ROTATION_0`, 30, 20, 10, 20, "Hi" gives `^A0N,30,20^Fo10,20^FDHi^FS` plus CRLF.
        StringBuilder sb = new StringBuilder();
        sb.append(font.getValue()).append(orientation.getValue()).append(",").append(height).append(",").append(width).append("^Fo").append(x).append(",").append(y).append("^FD").append(text).append("^FS\r\n");
        addStrToCommand(sb.toString());

    }

    /**
     * 追加用户自定义指令，存入Vector<Byte> Command
     *
     * @param command
     */
    public void addUserCommand(byte[] command) {
        // A null array is ignored. The bytes are copied as-is with no encoding or line ending.
        if (command != null) {
            for (int p = 0; p < command.length; p++) {
                this.Command.add(command[p]);
            }
        }
    }

    /**
     * 追加用户自定义指令，存入Vector<Byte> Command
     *
     * @param str
     */
    public void addUserCommand(String str) {
        // `TextUtils.isEmpty` treats both null and "" as nothing to add.
        if (!TextUtils.isEmpty(str)) {

            byte[] bs = null;
            try {
                // If GB18030 is unavailable, the exception is caught before the loop, so nothing
                // is appended and the caller is not told.
                bs = str.getBytes("GB18030");

                for (int i = 0; i < bs.length; i++) {
                    this.Command.add(bs[i]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The whole string is encoded before any byte is added. An unknown charset therefore throws
     * with the buffer unchanged.
     */
    public void addUserCommand(String str, String charset) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(str)) {

            byte[] bs = str.getBytes(charset);

            for (int i = 0; i < bs.length; i++) {
                this.Command.add(bs[i]);
            }
        }

    }

    /**
     * Dithers the whole image at its current size; `printImage` calls this after scaling.
     */
    public void getDitheredImage(ZebraImageInternal image) {
        getDitheredImage(image.getWidth(), image.getHeight(), image);
    }

    /**
     * Reads two rows at a time from `image` and edits those int arrays in place while pushing
     * quantisation error forward. It appends one hex line per row to `Command`, so it must follow
     * a `^GFA` header whose byte counts match.
     */
    public void getDitheredImage(int width, int height, ZebraImageInternal image) {
        int[] row = image.getRow(0);
        int[] nextRow = image.getRow(1);

        int pixel;
        int i, p, q;
        byte bit;
        int result;
        // Bytes per row are the width rounded up to whole bytes. A width of 10 gives 1 byte plus 1
        // for the 2 leftover bits, so 2 bytes and 4 hex digits per row. This equals `widthBytes`
        // in `printImage`.
        int xBytes = (width / 8);
        int xBits = width % 8;
        if (xBits == 0) {
            xBytes = xBytes + 0;
        } else {
            xBytes = xBytes + 1;
        }
        // One buffer is reused for every row; it is zeroed at the start of each row so bits from
        // the previous row don't carry over.
        byte[] rowData = new byte[xBytes];

        // Convert color bytes to greyscale.
        for (p = 0; p < width; p++)
            row[p] = convertByteToGrayscale(row[p]);

        // Step through all the data, adjusting the row and nextRow
        // image data.
        for (q = 0; q < height; q++) {
            // Write in a row of 0's
            for (i = 0; i < xBytes; i++)
                rowData[i] = 0;

            // Every eight pixels, move on to the next byte of rowData.
            bit = (byte) 0x80;
            // Only `row` was converted to grayscale up front. Pixels of `nextRow` are converted
            // lazily, just before they first receive error, so each is converted exactly once.
            i = 0;

            for (p = 0; p < width; p++) {
                // Each group of eight pixels starts again at the most significant bit. In a
                // 10-pixel row, pixels 8 and 9 set 0x80 and 0x40 of the second byte.
                if (p % 8 == 0)
                    bit = (byte) 0x80;

                pixel = row[p];
                // `i` selects the output byte for this pixel; pixel 9 lands in byte 1.
                i = p / 8;
                // Pixels at 0x80 or above count as 255, and lower ones set their bit (a dark dot)
                // and count as 0. Accumulated error can push values below 0 or above 255, and the
                // comparison still applies to them.
                if (pixel >= 0x80) {
                    result = 255;
                } else {
                    rowData[i] |= (bit & 0xFF);
                    result = 0;
                }

                // Adjust current pixel.
                pixel -= result;

                // Adjust pixels around current pixel.
                // Floyd-Steinberg error distribution algorithm.
                if (p < (width - 1)) // Row.
                    row[p + 1] = (row[p + 1] + 7 * pixel / 16);

                // The error shares use integer division that truncates toward zero. Error 100
                // sends 43 right, 18 down-left, 31 down and 6 down-right, and the remaining 2 is
                // lost. Error −55 sends −24 right, because −385 / 16 truncates.
                if (p > 0 && q < (height - 1)) // Next Row, prev column.
                {
                    nextRow[p - 1] = (nextRow[p - 1] + 3 * pixel / 16);
                }
                if (q < (height - 1)) // Next Row.
                {
                    // `nextRow[0]` has no left neighbour to convert it earlier, so it is converted
                    // here before its first error is added.
                    if (p == 0)
                        nextRow[p] = convertByteToGrayscale(nextRow[p]);

                    nextRow[p] = (nextRow[p] + 5 * pixel / 16);
                }
                if (q < (height - 1) && p < (width - 1)) // Next Row, next
                // column.
                {
                    // Conversion must happen before the error is added. Converting afterwards
                    // would treat the adjusted gray value as packed RGB and discard it.
                    nextRow[p + 1] = convertByteToGrayscale(nextRow[p + 1]);
                    nextRow[p + 1] = (nextRow[p + 1] + pixel / 16);
                }

                // Moves the mask one bit to the right. The mask is masked to 0..255 first, so the
                // shift never drags in a sign bit from the byte.
                bit = (byte) ((bit & 0xFF) >>> 1);
            }

            // Cycle the output rows; the ^GFA field takes them as hex, unused bits blank.
            addStrToCommand(toHexString1(rowData));
            // The next row, already partly converted and holding forwarded error, becomes the
            // current row. A new raw row two lines down is then fetched as the next row.
            row = nextRow;
            nextRow = image.getRow(q + 2);
        }
    }

    /**
     * Reads a packed RGB int and ignores the top byte. For example, 0xFF804020 has red 128, green
     * 64 and blue 32, giving (3840 + 3776 + 352) / 100 = 79.
     */
    private static int convertByteToGrayscale(int pixel) {
        int red = (pixel & 0x00FF0000) >>> 16;
        int green = (pixel & 0x0000FF00) >>> 8;
        int blue = (pixel & 0x000000FF) >>> 0;

        // The weights 30, 59 and 11 sum to 100, so dividing by 100 yields a weighted average on
        // the same 0..255 scale.
        int grayscale = ((30 * red) + (59 * green) + (11 * blue)) / 100;
        if (grayscale > 255)
            grayscale = 255;
        if (grayscale < 0)
            grayscale = 0;

        return grayscale;
    }

    /**
     * With `compressHeader` false, the header opens its own format with `^XA`, and `printImage`
     * closes it with `^XZ`. With true, the caller must already be inside a format.
     */
    private String getBodyHeader(int x, int y, boolean compressHeader, int widthBytes, int totalBytes) {
        // The total byte count fills both size fields because the rows are sent uncompressed, so
        // the data and total sizes match.
        String header = "^FO" + x + "," + y + "^GFA," + totalBytes + "," + totalBytes + "," + widthBytes + ",";
        if (!compressHeader)
            header = "^XA" + header;
        return header;
    }

    /**
     * The image must actually be a `ZebraImageInternal`, or the cast throws `ClassCastException`.
     * The header sizes are computed from the scaled dimensions, and then the dithered rows are
     * appended right after the header.
     */
    public void printImage(ZebraImageI image, int x, int y, int width,
                           int height, boolean compressHeader) {
        // Scale image.
        ZebraImageInternal scaled = scaleImage(width, height, (ZebraImageInternal) image);

        // build the graphic field header
        int widthBytes = (scaled.getWidth() + 7) / 8;
        // For a 100×40 scaled image, `widthBytes` = 13 and the total is 520, so the header is
        // `^FOx,y^GFA,520,520,13,`, with `^XA` in front when `compressHeader` is false.
        addStrToCommand(ZPLUtilities.replaceAllWithInternalCharacters(getBodyHeader(x, y, compressHeader, widthBytes,
                scaled.getHeight() * widthBytes)));
        getDitheredImage(scaled);

        // Closing only when `compressHeader` is false matches `getBodyHeader`, which adds `^XA`
        // only in that case.
        if (!compressHeader)
            addStrToCommand(ZPLUtilities.decorateWithFormatPrefix("^XZ"));
    }

    /**
     * Scaling happens on the passed object itself, and that same instance is returned. The
     * caller's image is therefore resized too.
     */
    public ZebraImageInternal scaleImage(int width, int height,
                                         ZebraImageInternal rawImg) {
        rawImg.scaleImage(width, height);
        return rawImg;
    }

    /**
     * Concatenates two hex digits per byte with no separator. An empty array yields "", which
     * `addStrToCommand` then skips.
     */
    public String toHexString1(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buffer.append(toHexString2(b[i]));
        }
        return buffer.toString();
    }

    /**
     * The byte is masked to 0..255 before formatting, so −1 becomes `FF` rather than a
     * sign-extended value. A value of 10 gives "a", which is padded and uppercased to `0A`.
     */
    public String toHexString2(byte b) {
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s.toUpperCase();
        } else {
            return s.toUpperCase();
        }
    }
}
