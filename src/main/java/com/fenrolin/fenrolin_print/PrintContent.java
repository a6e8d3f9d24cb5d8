package com.fenrolin.fenrolin_print;

import com.gprinter.command.LabelCommand;

import java.util.Vector;

/**
 * TSC item labels drawn with printer fonts and codes: name, price, promotion price, barcode and
 * remark. sizeType 0 is the 60 x 38 mm label, any other value the 40 x 30 mm one. Gap, density
 * and speed come from the config as for the image labels.
 */
public class PrintContent {
    private static final String FONT = "TSS24.BF2";

    /** One label size: width and height in mm; the rows and the code height in dots. */
    private static final class Size {
        final int width;
        final int height;
        final int price;
        final int code;
        final int codeHeight;
        final int remark;

        Size(int width, int height, int price, int code, int codeHeight, int remark) {
            this.width = width;
            this.height = height;
            this.price = price;
            this.code = code;
            this.codeHeight = codeHeight;
            this.remark = remark;
        }
    }

    private static final Size BASE = new Size(60, 38, 56, 120, 80, 250);
    private static final Size SMALL = new Size(40, 30, 48, 96, 60, 200);

    private static Size size(int sizeType) {
        return sizeType == 0 ? BASE : SMALL;
    }

    private static LabelCommand start(Size size, String name, String config) {
        LabelCommand tsc = new LabelCommand();
        tsc.addUserCommand("\r\n");
        tsc.addSize(size.width, size.height);
        PrintContentBase64.setGapTickness(tsc, config);
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON);
        tsc.addCls();
        tsc.addText(16, 16, FONT, 0, 1, 1, name);
        return tsc;
    }

    private static Vector<Byte> finish(LabelCommand tsc, int quantity, String config) {
        PrintContentBase64.setSpeed(tsc, config);
        tsc.addPrint(1, quantity);
        tsc.addSound(2, 100);
        return tsc.getCommand();
    }

    /** Name, price, barcode and remark. */
    public static Vector<Byte> getLabelScan_1(int sizeType, String name, String barcode, String price, String remark, int quantity, String config) {
        Size size = size(sizeType);
        LabelCommand tsc = start(size, name, config);
        tsc.addText(16, size.price, FONT, 0, 2, 2, price);
        tsc.add1DBarcode(16, size.code, "128", size.codeHeight, 1, 0, 2, 2, barcode);
        tsc.addText(16, size.remark, FONT, 0, 1, 1, remark);
        return finish(tsc, quantity, config);
    }

    /** Name, price and promotion price, barcode and remark. */
    public static Vector<Byte> getLabelScan_2(int sizeType, String name, String barcode, String price, String promotePrice, String remark, int quantity, String config) {
        Size size = size(sizeType);
        LabelCommand tsc = start(size, name, config);
        tsc.addText(16, size.price, FONT, 0, 1, 1, price);
        tsc.addText(size.width * 4, size.price, FONT, 0, 2, 2, promotePrice);
        tsc.add1DBarcode(16, size.code, "128", size.codeHeight, 1, 0, 2, 2, barcode);
        tsc.addText(16, size.remark, FONT, 0, 1, 1, remark);
        return finish(tsc, quantity, config);
    }

    /** The base label with the code as a QR code beside the prices and the remark. */
    public static Vector<Byte> getLabelScan_3(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config) {
        LabelCommand tsc = start(BASE, name, config);
        tsc.addText(16, BASE.price, FONT, 0, 1, 1, price);
        tsc.addText(16, BASE.code, FONT, 0, 2, 2, promotePrice);
        tsc.addQRCode(BASE.width * 5, BASE.price, "M", 4, 0, barcode);
        tsc.addText(16, BASE.remark, FONT, 0, 1, 1, remark);
        return finish(tsc, quantity, config);
    }

    /** Name, barcode and price. */
    public static Vector<Byte> getLabelScan_4(int sizeType, String name, String barcode, String price, int quantity, String config) {
        Size size = size(sizeType);
        LabelCommand tsc = start(size, name, config);
        tsc.addText(16, size.price, FONT, 0, 2, 2, price);
        tsc.add1DBarcode(16, size.code, "128", size.codeHeight, 1, 0, 2, 2, barcode);
        return finish(tsc, quantity, config);
    }

    /** The base label with name and a large price. */
    public static Vector<Byte> getLabelScan_5(String name, String price, int quantity, String config) {
        LabelCommand tsc = start(BASE, name, config);
        tsc.addText(16, BASE.price, FONT, 0, 3, 3, price);
        return finish(tsc, quantity, config);
    }
}
