package com.gprinter.command;

import android.graphics.Bitmap;

import com.gprinter.utils.DotCommandUtil;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * A CPCL label job: text commands end in CRLF; CG graphics carry their rows with 1 for a black dot.
 */
public class CpclCommand {
    private final Vector<Byte> command = new Vector<>();

    /** "! 0 200 200 height quantity": 200 dpi both ways. */
    public void addInitializePrinter(int height, int quantity) {
        addUserCommand("! 0 200 200 " + height + " " + quantity + "\r\n");
    }

    public void addPagewidth(int width) {
        addUserCommand("PAGE-WIDTH " + width + "\r\n");
    }

    public void addUserCommand(String text) {
        addBytes(text.getBytes(Charset.forName("GB18030")));
    }

    /** The bitmap scaled to width dots (height in proportion) at x, y. */
    public void addCGraphics(int x, int y, int width, Bitmap bitmap) {
        Bitmap padded = LabelCommand.scaleToWidth(bitmap, width);
        addUserCommand("CG " + padded.getWidth() / 8 + " " + padded.getHeight() + " " + x + " " + y + " ");
        addBytes(DotCommandUtil.encodeBitmapBytes(padded, false, true));
        addUserCommand("\r\n");
    }

    public void addForm() {
        addUserCommand("FORM\r\n");
    }

    public void addPrint() {
        addUserCommand("PRINT\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
