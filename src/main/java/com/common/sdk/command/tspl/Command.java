/*
 * Builds label-printer commands as byte arrays, one static method per command. Most methods join
 * their arguments into a single text line of the form "KEYWORD a,b,c" ending in CRLF, then encode
 * it through the private getBytes helper. The text and block builders work differently: they
 * encode only the command header and the closing quote, and splice the caller's raw content bytes
 * between them, so the caller picks the text encoding. The class holds no state, so calls are
 * independent and the caller decides what order the commands are sent in.
 */
package com.common.sdk.command.tspl;

import com.common.sdk.util.Tools;

public class Command {
    /**
     * Encodes content with the platform default charset and hands it to Tools.mergeBytes between
     * two empty arrays. A null content throws NullPointerException from String.getBytes before the
     * merge is reached.
     */
    public static byte[] commandDoString(String content) {
        byte[] data = new byte[0];
        byte[] temp = new byte[0];
        return Tools.mergeBytes(temp, content.getBytes(), data);
    }

    /**
     * Inserts the density text unchanged, so geDensityCMD("8") yields the bytes of "DENSITY
     * 8\r\n".
     */
    public static byte[] geDensityCMD(String density) {
        return getBytes("DENSITY " + density + "\r\n");
    }

    public static byte[] getBLineCMD(int blineSet, int blineGap) {
        return getBytes("BLINE " + blineSet + "" + blineGap + "");
    }

    public static byte[] getBackFeedMD(int feed) {
        return getBytes("BACKFEED " + feed + "\r\n");
    }

    /**
     * Coordinates are strings and are inserted as given, so ("10","20","200","5") yields "BAR
     * 10,20,200,5\r\n".
     */
    public static byte[] getBarCMD(String xStart, String yStart, String xEnd, String yEnd) {
        StringBuilder builder = new StringBuilder();
        builder.append("BAR ").append(xStart).append(",").append(yStart).append(",").append(xEnd).append(",").append(yEnd).append("\r\n");
        return getBytes(builder.toString());
    }

    /**
     * Only codeType and code are wrapped in double quotes; every other field is bare. For example,
     * ("10","20","128","50","1","0","2","2","ABC") gives BARCODE 10,20,"128",50,1,0,2,2,"ABC"
     * followed by CRLF. No value is escaped, so code must not contain a double quote or it would
     * end the quoted field early.
     */
    public static byte[] getBarcodeCMD(String x, String y, String codeType, String height, String readable, String rotation, String narrow, String wide, String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("BARCODE ").append(x).append(",").append(y).append(",").append("\"");
        builder.append(codeType).append("\",").append(height).append(",");
        builder.append(readable).append(",").append(rotation).append(",");
        builder.append(narrow).append(",").append(wide).append(",").append("\"");
        builder.append(code).append("\"\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getBoldCMD(int bold) {
        return getBytes("BOLD " + bold + "\r\n");
    }

    public static byte[] getBoxCMD(String xStart, String yStart, String xEnd, String yEnd, String lineThickness) {
        StringBuilder builder = new StringBuilder();
        builder.append("BOX ").append(xStart).append(",").append(yStart).append(",");
        builder.append(xEnd).append(",").append(yEnd).append(",").append(lineThickness).append("\r\n");
        return getBytes(builder.toString());
    }

    /**
     * Unlike the string-based shape builders, these coordinates are ints, which StringBuilder
     * renders in decimal.
     */
    public static byte[] getCircleCMD(int xStart, int yStart, int diameter, int lineThickness) {
        StringBuilder builder = new StringBuilder();
        builder.append("CIRCLE ").append(xStart).append(",").append(yStart).append(",").append(diameter).append(",").append(lineThickness).append("\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getClsCMD() {
        return getBytes("");
    }

    public static byte[] getCodepageCMD(String page) {
        return getBytes("CODEPAGE " + page + "\r\n");
    }

    public static byte[] getCutCMD() {
        return getBytes("");
    }

    public static byte[] getDirectionCMD(String dir) {
        return getBytes("DIRECTION " + dir + "\r\n");
    }

    /**
     * Seven bare comma-separated fields come first, then the quoted payload, which is always the
     * last field.
     */
    public static byte[] getDmatrixCMD(String x, String y, String width, String height, String rotation, String xCellSize, String yCellSize, String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("DMATRIX ").append(x).append(",").append(y).append(",");
        builder.append(width).append(",").append(height).append(",");
        builder.append(rotation).append(",").append(xCellSize).append(",").append(yCellSize).append(",");
        builder.append("\"").append(code).append("\"\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getEllipseCMD(int x, int y, int xAxisLength, int yAxisLength, int lineThickness) {
        StringBuilder builder = new StringBuilder();
        builder.append("ELLIPSE ").append(x).append(",").append(y).append(",");
        builder.append(xAxisLength).append(",").append(yAxisLength).append(",");
        builder.append(lineThickness).append("\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getEraseCMD(String xStart, String yStart, String xEnd, String yEnd) {
        StringBuilder builder = new StringBuilder();
        builder.append("ERASE ").append(xStart).append(",").append(yStart).append(",");
        builder.append(xEnd).append(",").append(yEnd).append("\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getFeedCMD(String feedLength) {
        return getBytes("FEED " + feedLength + "\r\n");
    }

    public static byte[] getFormfeedCMD() {
        return getBytes("FORMFEED\r\n");
    }

    public static byte[] getGapCMD(String length, String offset) {
        return getBytes("GAP " + length + "," + offset + "\r\n");
    }

    public static byte[] getHomeCMD() {
        return getBytes("HOME\r\n");
    }

    /**
     * Produces one byte from berEncoding, then the bers array, then one byte from key. The (byte)
     * casts keep only the low 8 bits, so a key of 300 becomes 44.
     */
    public static byte[] getKey(byte[] bers, int berEncoding, int key) {
        return Tools.mergeBytes(new byte[0], new byte[]{(byte) berEncoding}, bers, new byte[]{(byte) key});
    }

    public static byte[] getLimitfeedCMD(String length) {
        return getBytes("LIMITFEED " + length + "");
    }

    /**
     * The MAXICODE layout matches DMATRIX: seven bare fields, then the quoted code.
     */
    public static byte[] getMaxicodeCMD(String x, String y, String width, String height, String rotation, String mode, String option, String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("MAXICODE ").append(x).append(",").append(y).append(",");
        builder.append(width).append(",").append(height).append(",");
        builder.append(rotation).append(",").append(mode).append(",").append(option).append(",");

        builder.append("\"").append(code).append("\"\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getOffsetCMD(String offset) {
        return getBytes("OFFSET " + offset + "");
    }

    /**
     * The x, y, width and height ints are comma separated. After height, rotation, option and the
     * quoted code are appended exactly as given, with no separator added between them.
     */
    public static byte[] getPDF417CMD(int x, int y, int width, int height, String rotation, String option, String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("PDF417 ").append(x).append(",").append(y).append(",");
        builder.append(width).append(",").append(height).append(",");
        builder.append(rotation).append(option).append("\"").append(code).append("\"\r\n");
        return getBytes(builder.toString());
    }

    /**
     * The font number is written inside double quotes, and the header ends with an opening quote.
     * The content bytes are not re-encoded, so text already encoded in any charset is passed
     * through byte for byte.
     */
    public static byte[] getPrintBlock(int xStart, int yStart, int width, int height, int font, int rotation, int xMul, int yMul, int rowSpacing, int maxRows, byte[] content) {
        StringBuilder builder = new StringBuilder();
        builder.append("BLOCK ").append(xStart).append(",").append(yStart).append(",");
        builder.append(width).append(",").append(height).append(",\"");
        builder.append(font).append("\",").append(rotation).append(",");
        builder.append(xMul).append(",").append(yMul).append(",");
        builder.append(rowSpacing).append(",").append(maxRows).append(",\"");
        // Only the header goes through getBytes. The closing quote and CRLF are encoded separately
        // and appended after content, so content always sits between the two quotes.
        byte[] data = getBytes(builder.toString());
        return Tools.mergeBytes(data, content, getBytes("\"\r\n"));
    }

    /**
     * For example, ("1","2") produces "PRINT 1,2\r\n".
     */
    public static byte[] getPrintCMD(String sets, String copies) {
        return getBytes("PRINT " + sets + "," + copies + "\r\n");
    }

    public static byte[] getPutpcxCMD(String x, String y, String filename) {
        return getBytes("" + x + "," + y + ",\"" + filename + "\"\r\n");
    }

    /**
     * The field order is x, y, ecc, cellWidth, mode, rotation, then the quoted code. For example,
     * ("10","10","L","4","A","0","HI") gives QRCODE 10,10,L,4,A,0,"HI" followed by CRLF.
     */
    public static byte[] getQRCodeCMD(String x, String y, String ecc, String cellWidth, String mode, String rotation, String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("QRCODE ").append(x).append(",").append(y).append(",");
        builder.append(ecc).append(",").append(cellWidth).append(",");
        builder.append(mode).append(",").append(rotation).append(",\"").append(code).append("\"\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getReferenceCMD(String x, String y) {
        return getBytes("REFERENCE " + x + "," + y + "\r\n");
    }

    public static byte[] getReverseCMD(String xstart, String ystart, String xend, String yend) {
        StringBuilder builder = new StringBuilder();
        builder.append("REVERSE ").append(xstart).append(",").append(ystart).append(",");
        builder.append(xend).append(",").append(yend).append("\r\n");
        return getBytes(builder.toString());
    }

    public static byte[] getSelfTestCMD() {
        return getBytes("SELFTEST\r\n");
    }

    public static byte[] getSizeCMD(String uiWidth, String uiHeight) {
        return getBytes("SIZE " + uiWidth + "" + uiHeight + "");
    }

    public static byte[] getSoundCMD(String level, String interval) {
        return getBytes("SOUND " + level + "," + interval + "\r\n");
    }

    public static byte[] getSpeedCMD(String speed) {
        return getBytes("SPEED " + speed + "\r\n");
    }

    /**
     * The align int follows yMul, and the text itself is the caller's raw bytes. Like
     * getPrintBlock, the encoded header ends at the opening quote, and the closing quote plus CRLF
     * are merged after content.
     */
    public static byte[] getTextCMD(String x, String y, String font, String rotation, String xMul, String yMul, int align, byte[] content) {
        StringBuilder builder = new StringBuilder();
        builder.append("TEXT ").append(x).append(",").append(y).append(",").append("\"");
        builder.append(font).append("\",").append(rotation).append(",").append(xMul).append(",");
        builder.append(yMul).append(",").append(align).append(",").append("\"");
        byte[] data = getBytes(builder.toString());
        return Tools.mergeBytes(data, content, getBytes("\"\r\n"));
    }

    /**
     * Encodes text with the platform default charset, then merges the result with an empty array
     * twice. The result holds just the encoded text, with no keyword and no terminator.
     */
    public static byte[] getVal(String text) {
        byte[] temp = new byte[0];
        temp = Tools.mergeBytes(temp, text.getBytes());
        return Tools.mergeBytes(temp, new byte[]{});
    }

    public static byte[] getWaterMarkCMD(int via) {
        return getBytes("WATERMARK " + via + "\r\n");
    }

    /**
     * Lays out one berEncoding byte, then num, then one byte holding ber.length, then ber. The
     * length is truncated to 8 bits: a 200-byte ber stores 0xC8, and a 256-byte ber stores 0.
     */
    public static byte[] setKey(byte[] num, int berEncoding, byte[] ber) {
        return Tools.mergeBytes(new byte[0], new byte[]{(byte) berEncoding}, num, new byte[]{(byte) ber.length}, ber);
    }

    /**
     * Uses the platform default charset, so the same command can encode differently on systems
     * with different defaults. Any exception is caught and returned as null instead of being
     * thrown, so a caller could receive null in place of an array.
     */
    private static byte[] getBytes(final String data) {
        try {
            return data.getBytes();
        } catch (Exception e) {
            return null;
        }
    }
}
