/*
 * Builds a TSPL job as a growing list of bytes. Each add method formats one command as text,
 * encodes it in GB18030 and appends it, so bytes go out in the order the methods were called.
 * Bitmaps are first scaled to the requested width and padded to whole bytes, then their encoded
 * rows follow the BITMAP header on the same line. The enums carry the numbers written into the
 * commands.
 */
package com.gprinter.command;

import android.graphics.Bitmap;

import com.gprinter.utils.DotCommandUtil;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * A TSPL label job: text commands end in CRLF; a BITMAP carries its rows with 0 for a black dot.
 */
public class LabelCommand {
    /**
     * Never cleared, so one instance holds one job; start a new LabelCommand for the next label.
     */
    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION {
        FORWARD(0);
        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);
        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE {
        ON
    }

    public enum BITMAP_MODE {
        OVERWRITE(0);
        private final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }
    }

    public enum FOOT {
        F5(1);
        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    /** DENSITY 0 to 15, spelt as the callers spell it. */
    public enum DENSITY {
        DNESITY0, DNESITY1, DNESITY2, DNESITY3, DNESITY4, DNESITY5, DNESITY6, DNESITY7, DNESITY8,
        DNESITY9, DNESITY10, DNESITY11, DNESITY12, DNESITY13, DNESITY14, DNESITY15
    }

    /** Print speed in inches a second. */
    public enum SPEED {
        SPEED2, SPEED3, SPEED4, SPEED5, SPEED6, SPEED7, SPEED8, SPEED9, SPEED10, SPEED11, SPEED12;

        int value() {
            // Ordinal plus two, so SPEED2 writes "SPEED 2" and SPEED12, ordinal 10, writes "SPEED
            // 12".
            return ordinal() + 2;
        }
    }

    public void addUserCommand(String text) {
        // Every command goes through here, so Chinese text in TEXT or BARCODE content is sent as
        // GB18030 bytes.
        addBytes(text.getBytes(Charset.forName("GB18030")));
    }

    public void addSize(int width, int height) {
        addUserCommand("SIZE " + width + " mm," + height + " mm\r\n");
    }

    public void addGap(int gap) {
        // The gap's offset is always written as 0 mm.
        addUserCommand("GAP " + gap + " mm,0 mm\r\n");
    }

    public void addBline(int height) {
        addUserCommand("BLINE " + height + " mm,0 mm\r\n");
    }

    public void addDensity(DENSITY density) {
        // The ordinal is the level, so DNESITY7 writes "DENSITY 7".
        addUserCommand("DENSITY " + density.ordinal() + "\r\n");
    }

    public void addReference(int x, int y) {
        addUserCommand("REFERENCE " + x + "," + y + "\r\n");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        // Each enum has a single value, 0, so this always writes "DIRECTION 0,0".
        addUserCommand("DIRECTION " + direction.value + "," + mirror.value + "\r\n");
    }

    public void addTear(RESPONSE_MODE mode) {
        // The enum's name is written as it is, giving "SET TEAR ON".
        addUserCommand("SET TEAR " + mode + "\r\n");
    }

    public void addCls() {
        addUserCommand("CLS\r\n");
    }

    public void addSpeed(SPEED speed) {
        addUserCommand("SPEED " + speed.value() + "\r\n");
    }

    public void addPrint(int sets, int copies) {
        addUserCommand("PRINT " + sets + "," + copies + "\r\n");
    }

    public void addSound(int level, int interval) {
        addUserCommand("SOUND " + level + "," + interval + "\r\n");
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        // F5 carries 1, so a call with 200 and 300 writes "CASHDRAWER 1,200,300".
        addUserCommand("CASHDRAWER " + foot.value + "," + onTime + "," + offTime + "\r\n");
    }

    public void addText(int x, int y, String font, int rotation, int xMultiple, int yMultiple, String text) {
        addUserCommand("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiple + "," + yMultiple
                + ",\"" + text + "\"\r\n");
    }

    /** A one-dimensional barcode; readable 1 prints the digits under it. */
    public void add1DBarcode(int x, int y, String type, int height, int readable, int rotation, int narrow, int wide, String content) {
        addUserCommand("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + readable + "," + rotation + ","
                + narrow + "," + wide + ",\"" + content + "\"\r\n");
    }

    public void addQRCode(int x, int y, String ecc, int cellWidth, int rotation, String data) {
        // Every QR code gets the fixed A between cell width and rotation.
        addUserCommand("QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + ",A," + rotation + ",\"" + data + "\"\r\n");
    }

    /** The bitmap scaled to width dots (height in proportion) at x, y. */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        Bitmap padded = scaleToWidth(bitmap, width);
        // The third field is bytes a row; width 100 pads to 104 dots, so 13 is written here.
        addUserCommand("BITMAP " + x + "," + y + "," + padded.getWidth() / 8 + "," + padded.getHeight() + "," + mode.value + ",");
        // The raw rows follow the header's comma directly and the CRLF after them ends the
        // command.
        addBytes(DotCommandUtil.encodeBitmapBytes(padded, false, false));
        addUserCommand("\r\n");
    }

    /** The bitmap scaled to width dots, height in proportion, with the rows padded to whole bytes in white. */
    static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Height keeps the aspect ratio, e.g. 300x150 at width 100 gives 150*100/300 = 50 rows;
        // the floor of 1 keeps a very wide image, such as 1000x2 at width 100, from getting 0
        // rows.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = DotCommandUtil.scaleBitmap(bitmap, width, height, true);
        // (width + 7) / 8 * 8 rounds up to a multiple of 8, e.g. 100 becomes 104 while 96 stays
        // 96.
        return DotCommandUtil.scaleBitmap(scaled, (width + 7) / 8 * 8, height, false);
    }

    /** A label rendered from a layout, placed at x, y at width dots. */
    public void drawXmlImage(int x, int y, int width, Bitmap bitmap) {
        // Always placed in OVERWRITE mode.
        addBitmap(x, y, BITMAP_MODE.OVERWRITE, width, bitmap);
    }

    public Vector<Byte> getCommand() {
        // The live list, so bytes added after this call still show up in it.
        return command;
    }

    private void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
