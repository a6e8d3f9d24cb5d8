/*
 * initPrinter asks the printerx SDK for the printer and stores it in a volatile field when the SDK
 * hands it over. Every print method reads that field once and reports false at once if it is still
 * null. Each printScan method funnels into printItem and differs only in text size and in which of
 * price, promotion price, barcode, QR code and remark it passes. Every copy ends with feedOut, and
 * the callback gets the AND of all copies' results.
 */
package com.fenrolin.fenrolin_print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.sunmi.printerx.LineApi;
import com.sunmi.printerx.PrinterSdk;

/**
 * Item labels and images on Sunmi's built-in printer, one job a copy. The _1 variants use the
 * smaller text of the alternative label size. Without the printer the result is false.
 */
public class SunmiPrint {
    /**
     * Base text sizes; prices print 1.5 times larger (48 or 36), and barcodes are twice as tall
     * (64 or 48).
     */
    private static final int TEXT = 32;
    private static final int SMALL_TEXT = 24;
    /**
     * Volatile so that a printer set from the SDK callback is seen by whichever thread prints.
     */
    private static volatile PrinterSdk.Printer printer;

    public static void initPrinter(Context context) {
        // Until the SDK delivers the printer, every print call reports false.
        PrinterSdk.getInstance().getPrinter(context, found -> printer = found);
    }

    /**
     * Prints quantity copies of the lines: the name, then each price, code and remark given
     * (null ones are left out).
     */
    private static void printItem(int textSize, String name, String price, String promotePrice, String barcode,
                                  String qrCode, String remark, int quantity, PrintResultInteface callback) {
        // Read once so that the whole job uses one printer even if initPrinter replaces it midway.
        PrinterSdk.Printer current = printer;
        if (current == null) {
            callback.result(false);
            return;
        }
        LineApi lines = current.lineApi();
        boolean printed = true;
        // Zero or negative quantities still print one copy; a quantity of 3 prints three.
        for (int copy = 0; copy < Math.max(1, quantity); copy++) {
            lines.printText(name, textSize);
            // Integer arithmetic: 32 gives 48 and 24 gives 36.
            lines.printText(price, textSize * 3 / 2);
            if (promotePrice != null) {
                lines.printText(promotePrice, textSize * 3 / 2);
            }
            if (barcode != null) {
                lines.printBarCode(barcode, textSize * 2);
            }
            if (qrCode != null) {
                // The QR size stays 6 whatever the text size.
                lines.printQrCode(qrCode, 6);
            }
            if (remark != null) {
                lines.printText(remark, textSize);
            }
            // One failed copy makes the overall result false, but the later copies are still
            // printed.
            printed &= feedOut(lines);
        }
        // Called once, on the caller's thread, after all copies.
        callback.result(printed);
    }

    /** Ends the job; true when the printer reports it printed. */
    private static boolean feedOut(LineApi lines) {
        // A one-element array because the lambda can only capture an effectively final local. The
        // value is read as soon as autoOut returns, so it is true only if the listener has already
        // run with code 0.
        boolean[] printed = {false};
        lines.autoOut((code, message) -> printed[0] = code == 0);
        return printed[0];
    }

    public static void printScan1(String name, String barcode, String price, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, null, barcode, null, remark, quantity, callback);
    }

    public static void printScan1_1(String name, String barcode, String price, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(SMALL_TEXT, name, price, null, barcode, null, remark, quantity, callback);
    }

    public static void printScan2(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, promotePrice, barcode, null, remark, quantity, callback);
    }

    public static void printScan2_1(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(SMALL_TEXT, name, price, promotePrice, barcode, null, remark, quantity, callback);
    }

    /** The code as a QR code. */
    public static void printScan3(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, promotePrice, null, barcode, remark, quantity, callback);
    }

    public static void printScan3_1(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(SMALL_TEXT, name, price, promotePrice, null, barcode, remark, quantity, callback);
    }

    public static void printScan4(String name, String barcode, String price, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, null, barcode, null, null, quantity, callback);
    }

    public static void printScan4_1(String name, String barcode, String price, int quantity, String config, PrintResultInteface callback) {
        printItem(SMALL_TEXT, name, price, null, barcode, null, null, quantity, callback);
    }

    public static void printScan5(String name, String price, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, null, null, null, null, quantity, callback);
    }

    /** The code both as a barcode and as a QR code. */
    public static void printScan6(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(TEXT, name, price, promotePrice, barcode, barcode, remark, quantity, callback);
    }

    public static void printScan6_1(String name, String barcode, String price, String promotePrice, String remark, int quantity, String config, PrintResultInteface callback) {
        printItem(SMALL_TEXT, name, price, promotePrice, barcode, barcode, remark, quantity, callback);
    }

    /** The image scaled to width x height mm at 8 dots a mm, quantity times. */
    public static void printBitmap(String base64Image, int width, int height, int quantity, String config, PrintResultInteface callback) {
        PrinterSdk.Printer current = printer;
        // The image is decoded before the printer check; malformed base64 makes Base64.decode
        // throw, and then the callback is not called.
        byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (current == null || image == null) {
            callback.result(false);
            return;
        }
        // 50 x 30 mm becomes 400 x 240 pixels, and this one scaled bitmap serves every copy.
        Bitmap scaled = Bitmap.createScaledBitmap(image, width * 8, height * 8, true);
        boolean printed = true;
        for (int copy = 0; copy < Math.max(1, quantity); copy++) {
            // lineApi() is fetched again for each copy and for its feed-out.
            current.lineApi().printBitmap(scaled);
            printed &= feedOut(current.lineApi());
        }
        callback.result(printed);
    }
}
