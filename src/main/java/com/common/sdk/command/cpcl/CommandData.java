/*
 * Builds the byte sequences sent to a printer. Many methods join a keyword and space-separated
 * parameters into one text line ending in CRLF, using CommandBuilder, and then encode it with
 * either the platform default charset or a charset the caller names. Other methods return fixed or
 * raw bytes, or place a binary payload between text lines. Methods that go through getBytes report
 * an encoding failure by returning null rather than throwing, so callers must check for null
 * before sending. Apart from the public getCommandPackage array, the class holds no state.
 */
package com.common.sdk.command.cpcl;

import com.common.sdk.constant.CPCLAlignEnum;
import com.common.sdk.constant.CPCLBarcodeEnum;
import com.common.sdk.constant.CPCLTextEnum;
import com.common.sdk.data.BarcodeUnderText;
import com.common.sdk.util.Tools;

public class CommandData {
    /**
     * A shared, mutable empty array; no method in this class reads or replaces it.
     */
    public static byte[] getCommandPackage = {};

    /**
     * Encodes str with the platform default charset and hands it to Tools.mergeBytes;
     * commandGetString below does the same.
     */
    public static byte[] commandDoString(String str) {
        return Tools.mergeBytes(new byte[]{}, str.getBytes(), new byte[]{});
    }

    public static byte[] commandGetString(String str) {
        return Tools.mergeBytes(new byte[]{}, str.getBytes(), new byte[]{});
    }

    /**
     * Lays out the id byte, the bArr bytes, a one-byte length, then the bArr2 bytes. Both i and
     * the length are cast to byte, so only their low 8 bits survive: a 300-byte bArr2 is announced
     * as 44.
     */
    public static byte[] commandSetKey(byte[] bArr, int i, byte[] bArr2) {
        return Tools.mergeBytes(new byte[]{}, new byte[]{(byte) i}, bArr, new byte[]{(byte) bArr2.length}, bArr2);
    }

    /**
     * Merges the encoded strArr elements, with a separator merge between neighbours but none after
     * the last, and places the result after str. An empty strArr leaves the payload empty, and any
     * exception while encoding an element makes the whole method return null.
     */
    public static byte[] commandSetString(String str, String... strArr) {
        byte[] bArr = new byte[0];
        for (int i = 0; i < strArr.length; i++) {
            try {
                bArr = Tools.mergeBytes(bArr, strArr[i].getBytes(""));
            } catch (Exception unused) {
                return null;
            }
            if (i != strArr.length - 1) {
                bArr = Tools.mergeBytes(bArr, new byte[]{});
            }
        }
        return Tools.mergeBytes(new byte[]{}, str.getBytes(), new byte[]{}, bArr, new byte[]{});
    }

    /**
     * The enum supplies the whole keyword; CRLF ends the line, as in the other text commands.
     */
    public static byte[] getAlignCommand(CPCLAlignEnum cPCLAlignEnum) {
        return getBytes(cPCLAlignEnum.getAlign() + "\r\n");
    }

    /**
     * str is inserted verbatim with no check, so any text becomes part of the line.
     */
    public static byte[] getBackFeedCommand(String str) {
        return getBytes("BACKFEED " + str + "\r\n");
    }

    /**
     * Writes i4 and i3 first, then a literal 0, then i and i2 each followed by a space, and
     * finally str and CRLF. The whole line is encoded with the charset named by str2, and an
     * unsupported name gives null.
     */
    public static byte[] getBackgroundCommand(int i, int i2, int i3, int i4, String str, String str2) {
        StringBuilder sb = CommandBuilder.startWith("BACKGROUND ", i4, "", i3, " 0 ");
        CommandBuilder.appendAll(sb, i, " ", i2, " ");
        return getBytes(sb.append(str).append("\r\n").toString(), str2);
    }

    /**
     * Builds one line from the enum value and str through str7, each separated by a single space
     * and ended by CRLF.
     */
    public static byte[] getBarcodeCommand(CPCLBarcodeEnum cPCLBarcodeEnum, String str, String str2, String str3, String str4, String str5, String str6, String str7, BarcodeUnderText barcodeUnderText) {
        StringBuilder sb = new StringBuilder();
        CommandBuilder.appendAll(CommandBuilder.appendAll(sb.append(cPCLBarcodeEnum.getValue()).append(" ").append(str).append(" "), str2, " ", str3, " "), str4, " ", str5, " ");
        sb.append(str6);
        sb.append(" ");
        sb.append(str7);
        sb.append(CommandString.END);
        String str8 = sb.toString();
        // With under-text settings present, the barcode line is wrapped. For example, number 7,
        // size 0 and offset 5 give "BARCODE-TEXT 7 0 5\r\n", then the barcode line, then
        // "BARCODE-TEXT OFF\r\n".
        if (barcodeUnderText != null) {
            StringBuilder header = new StringBuilder(CommandString.BARCODE_TEXT);
            header.append(barcodeUnderText.getNumber());
            header.append(" ");
            header.append(barcodeUnderText.getSize());
            header.append(" ");
            header.append(barcodeUnderText.getOffset());
            header.append(CommandString.END);
            str8 = CommandBuilder.appendAndFinish(header, str8, CommandString.BARCODE_TEXT_OFF + CommandString.END);
        }
        return getBytes(str8);
    }

    public static byte[] getBeepCommand(String str) {
        return getBytes("BEEP " + str + "\r\n");
    }

    public static byte[] getBoldCommand(String str) {
        return getBytes("SETBOLD " + str + "\r\n");
    }

    /**
     * getBoxCommand("0","0","100","50","1") gives "BOX 0 0 100 50 1\r\n". getInverseLineCommand
     * and getLineCommand build the same five-field shape under their own keywords.
     */
    public static byte[] getBoxCommand(String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = CommandBuilder.startWith("BOX ", str, " ", str2, " ");
        CommandBuilder.appendAll(sb, str3, " ", str4, " ");
        sb.append(str5);
        sb.append(CommandString.END);
        return getBytes(sb.toString());
    }

    /**
     * Uses the platform default charset. A null str raises NullPointerException inside the try, so
     * the caller receives null instead of an exception.
     */
    public static byte[] getBytes(String str) {
        try {
            return str.getBytes();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Four numbers, each followed by a space; unlike the line builders, the text gets no CRLF.
     */
    public static byte[] getCGCommand(int i, int i2, int i3, int i4) {
        StringBuilder sb = CommandBuilder.startWith("", i, " ", i2, " ");
        sb.append(i3);
        sb.append(" ");
        sb.append(i4);
        sb.append(" ");
        return getBytes(sb.toString());
    }

    /**
     * The five numbers form a CRLF-terminated header line. bArr follows as raw bytes, without
     * re-encoding, and one more CRLF is added after it.
     */
    public static byte[] getCGLZOCommand(int i, int i2, int i3, int i4, int i5, byte[] bArr) {
        StringBuilder sb = CommandBuilder.startWith("", i, " ", i2, " ");
        CommandBuilder.appendAll(sb, i3, " ", i4, " ");
        sb.append(i5);
        sb.append(CommandString.END);
        return Tools.mergeBytes(getBytes(sb.toString()), bArr, getBytes("\r\n"));
    }

    public static byte[] getCUTCommand(int i) {
        return i == 0 ? getBytes("") : getBytes("");
    }

    public static byte[] getContrastCommand(String str) {
        return getBytes("CONTRAST " + str + "\r\n");
    }

    public static byte[] getCountryCommand(String str) {
        return getBytes("COUNTRY " + str + "\r\n");
    }

    public static byte[] getElectricityCommand() {
        return new byte[]{};
    }

    public static byte[] getEncodingCommand(String str) {
        return getBytes("ENCODING " + str + "\r\n");
    }

    public static byte[] getFormCommand() {
        return getBytes("FORM \r\n");
    }

    public static byte[] getIntoSettingCommand() {
        return new byte[]{};
    }

    public static byte[] getInverseLineCommand(String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = CommandBuilder.startWith("INVERSE-LINE ", str, " ", str2, " ");
        CommandBuilder.appendAll(sb, str3, " ", str4, " ");
        sb.append(str5);
        sb.append(CommandString.END);
        return getBytes(sb.toString());
    }

    /**
     * Calls String.getBytes directly instead of the null-returning helper; for example, 2 gives
     * "SETLAYER 2\r\n".
     */
    public static byte[] getLayerCommand(int i) {
        return ("SETLAYER " + i + "\r\n").getBytes();
    }

    public static byte[] getLineCommand(String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = CommandBuilder.startWith("LINE ", str, " ", str2, " ");
        CommandBuilder.appendAll(sb, str3, " ", str4, " ");
        sb.append(str5);
        sb.append(CommandString.END);
        return getBytes(sb.toString());
    }

    /**
     * getMagCommand("2","3") gives "SETMAG 2 3\r\n".
     */
    public static byte[] getMagCommand(String str, String str2) {
        return getBytes("SETMAG " + str + " " + str2 + "\r\n");
    }

    public static byte[] getOpenEndStaticCommand(boolean z) {
        return new byte[]{};
    }

    /**
     * The enum value comes first, then the PDF-417 keyword, str and its parameters. str6 ends the
     * first CRLF line, and str7 stands alone on the second.
     */
    public static byte[] getPDF417Command(CPCLBarcodeEnum cPCLBarcodeEnum, String str, String str2, String str3, String str4, String str5, String str6, String str7) {
        StringBuilder sb = new StringBuilder();
        sb.append(cPCLBarcodeEnum.getValue());
        sb.append(" PDF-417 ");
        sb.append(str);
        sb.append(" ");
        CommandBuilder.appendAll(CommandBuilder.appendAll(sb, str2, "", str3, ""), str4, "", str5, "");
        sb.append(str6);
        sb.append(CommandString.END);
        sb.append(str7);
        sb.append(CommandString.END);
        return getBytes(sb.toString());
    }

    public static byte[] getPWCommand(String str) {
        return getBytes("" + str + CommandString.END);
    }

    /**
     * A fixed three-byte prefix followed by i cast to byte, so only the low 8 bits are sent: 258
     * becomes 2.
     */
    public static byte[] getPaperTypeCPCLCommand(int i) {
        return new byte[]{27, 99, 48, (byte) i};
    }

    public static byte[] getPaperTypeCPCLPlus(int i) {
        return new byte[]{};
    }

    public static byte[] getPoPrintCommand() {
        return getBytes("POPRINT\r\n");
    }

    /**
     * getPrintAreaSizeCommand("0","200","200","400","1") gives "! 0 200 200 400 1\r\n".
     */
    public static byte[] getPrintAreaSizeCommand(String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = CommandBuilder.startWith("! ", str, " ", str2, " ");
        CommandBuilder.appendAll(sb, str3, " ", str4, " ");
        sb.append(str5);
        sb.append(CommandString.END);
        return getBytes(sb.toString());
    }

    public static byte[] getPrintCommand() {
        return getBytes("PRINT\r\n");
    }

    public static byte[] getPrintSelfCommand() {
        return new byte[]{};
    }

    public static byte[] getPrinterStatusCommand() {
        return new byte[]{0x1B, 0x68};
    }

    /**
     * Sends the printer_version keyword through commandGetString, so it is encoded with the
     * default charset.
     */
    public static byte[] getPrinterVersionCommand() {
        return commandGetString(CommandString.PRINTER_VERSION);
    }

    public static byte[] getQRCodeCommand(CPCLBarcodeEnum cPCLBarcodeEnum, String str, String str2, String str3, String str4, String str5) {
        StringBuilder sb = new StringBuilder();
        sb.append(cPCLBarcodeEnum.getValue());
        sb.append("");
        sb.append(str);
        sb.append(" ");
        CommandBuilder.appendAll(sb, str2, "", str3, "");
        sb.append(str4);
        sb.append("");
        sb.append(str5);
        sb.append("");
        return getBytes(sb.toString());
    }

    public static byte[] getSelfCommand() {
        return new byte[]{};
    }

    public static byte[] getSetPageTypeCommand(int i) {
        return new byte[]{};
    }

    /**
     * The task id is turned into the four bytes that Tools.intTo4BytesL returns for it.
     */
    public static byte[] getSetTaskID(int value) {
        return Tools.mergeBytes(new byte[]{}, Tools.intTo4BytesL(value));
    }

    public static byte[] getSpeedCommand(String str) {
        return getBytes("SPEED " + str + "\r\n");
    }

    /**
     * i and str through str5 are separated by spaces, but str6 follows str5 directly with no space
     * before the CRLF. The line is encoded with charset str7 and is null if that charset is
     * unsupported.
     */
    public static byte[] getTLCommand(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7) {
        StringBuilder sb = new StringBuilder("").append(i).append(" ").append(str).append(" ");
        CommandBuilder.appendAll(CommandBuilder.appendAll(sb, str2, " ", str3, " "), str4, " ", str5, str6);
        sb.append(CommandString.END);
        return getBytes(sb.toString(), str7);
    }

    /**
     * For example, fields "4","0","30","40","Hi" with charset "GBK" give the enum value followed
     * by " 4 0 30 40 Hi\r\n", encoded in GBK.
     */
    public static byte[] getTextCommand(CPCLTextEnum cPCLTextEnum, String str, String str2, String str3, String str4, String str5, String str6) {
        StringBuilder sb = new StringBuilder();
        sb.append(cPCLTextEnum.getValue());
        sb.append(" ");
        sb.append(str);
        sb.append(" ");
        CommandBuilder.appendAll(sb, str2, " ", str3, " ");
        sb.append(str4);
        sb.append(" ");
        sb.append(str5);
        sb.append(CommandString.END);
        return getBytes(sb.toString(), str6);
    }

    /**
     * Works like getTextCommand, except that the four middle fields are ints written as decimal
     * text; str2 is the last field and str3 names the charset.
     */
    public static byte[] getTextFontCommand(CPCLTextEnum cPCLTextEnum, String str, int i, int i2, int i3, int i4, String str2, String str3) {
        StringBuilder sb = new StringBuilder();
        sb.append(cPCLTextEnum.getValue());
        sb.append(" ");
        sb.append(str);
        sb.append(" ");
        CommandBuilder.appendAll(sb, i, " ", i2, " ");
        CommandBuilder.appendAll(sb, i3, " ", i4, " ");
        sb.append(str2);
        sb.append(CommandString.END);
        return getBytes(sb.toString(), str3);
    }

    /**
     * true gives "UNDERLINE ON\r\n" and false gives "UNDERLINE OFF\r\n".
     */
    public static byte[] getUnderLineCommand(boolean z) {
        return getBytes((z ? CommandString.UNDERLINE_ON : CommandString.UNDERLINE_OFF) + CommandString.END);
    }

    public static byte[] getVoltageCommand() {
        return new byte[]{};
    }

    public static byte[] getWifiCommand() {
        return new byte[]{};
    }

    public static byte[] saveCommand() {
        return new byte[]{};
    }

    /**
     * name is passed as raw bytes, so the caller decides its encoding.
     */
    public static byte[] setBluetoothName(byte[] name) {
        return Tools.mergeBytes(
                new byte[]{},
                name
        );
    }

    public static byte[] setRestartWifi() {
        return new byte[]{};
    }

    /**
     * Encodes with the charset named by str2. An unsupported name or a null argument yields null,
     * which the text builders that call this return unchanged.
     */
    public static byte[] getBytes(String str, String str2) {
        try {
            return str.getBytes(str2);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Keyword and separator constants. The builders use END, BARCODE_TEXT, BARCODE_TEXT_OFF,
     * UNDERLINE_ON, UNDERLINE_OFF and PRINTER_VERSION directly and write the other keywords as
     * literals.
     */
    public static class CommandString {
        public static final String BACKFEED = "BACKFEED ";
        public static final String BACKGROUND = "BACKGROUND ";
        public static final String BARCODE_TEXT = "BARCODE-TEXT ";
        public static final String BARCODE_TEXT_OFF = "BARCODE-TEXT OFF";
        public static final String BEEP = "BEEP ";
        public static final String BKT = "";
        public static final String BOX = "BOX ";
        public static final String C = "";
        public static final String CC = "CC";
        public static final String CG = "";
        public static final String CGLZO = "";
        public static final String CONTRAST = "CONTRAST ";
        public static final String COUNTRY = "COUNTRY ";
        public static final String CUT = "";
        public static final String DISCONNECT_BT = "Disconnect_BT";
        public static final String ENCODING = "ENCODING ";
        /**
         * The CRLF terminator appended to each text command line.
         */
        public static final String END = "\r\n";
        public static final String ENDQR = "ENDQR";
        public static final String FORM = "FORM ";
        public static final String INVERSE_LINE = "INVERSE-LINE ";
        public static final String LINE = "LINE ";
        public static final String M = "";
        public static final String MA = "";
        public static final String PARTIAL_CUT = "PARTIAL-CUT";
        public static final String PDF_417 = "PDF-417";
        public static final String POPRINT = "POPRINT";
        public static final String PRINT = "PRINT";
        public static final String PRINTER_VERSION = "printer_version";
        public static final String PW = "";
        public static final String QR = "";
        public static final String RFID_CALIBRATE = "rfid_calibrate";
        public static final String RFID_PRINT = "rfid_print";
        public static final String RFID_WR = "rfid_wr";
        public static final String S = "";
        public static final String SETBOLD = "SETBOLD ";
        public static final String SETMAG = "SETMAG ";
        public static final String SET_LAYER = "SETLAYER ";
        public static final String SPACE = " ";
        public static final String SPEED = "SPEED ";
        public static final String TL = "";
        public static final String U = "";
        public static final String UNDERLINE_OFF = "UNDERLINE OFF";
        public static final String UNDERLINE_ON = "UNDERLINE ON";
        public static final String XD = "";
        public static final String YD = "";
    }
}
