// Stand-in for Sunmi's built-in printer service (com.sunmi.printerx): line printing. Each call adds
// a line to the current job; autoOut feeds the paper out, keeps the job and reports it printed
// (or that there was nothing to print).
package com.sunmi.printerx;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineApi {
    private final List<List<String>> printed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> job = new ArrayList<>();

    public interface PrintResult {
        /** code 0: printed. */
        void onResult(int code, String message);
    }

    public synchronized void printText(String text, int size) {
        job.add("text " + size + " " + text);
    }

    public synchronized void printBarCode(String code, int height) {
        job.add("barcode " + height + " " + code);
    }

    public synchronized void printQrCode(String code, int dotSize) {
        job.add("qrcode " + dotSize + " " + code);
    }

    public synchronized void printBitmap(Bitmap bitmap) {
        job.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Code 0 when the job printed, 1 when it held nothing to print. */
    public void autoOut(PrintResult result) {
        boolean empty;
        synchronized (this) {
            empty = job.isEmpty();
            if (!empty) {
                printed.add(new ArrayList<>(job));
                job.clear();
            }
        }
        result.onResult(empty ? 1 : 0, empty ? "nothing to print" : "");
    }

    /** The jobs printed so far, a list of lines each. */
    public List<List<String>> printed() {
        return printed;
    }
}
