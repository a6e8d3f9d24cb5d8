// Stand-in for Sunmi's built-in printer service (com.sunmi.printerx): hands out the device's one
// printer, whose LineApi keeps each job it is given.
package com.sunmi.printerx;

import android.content.Context;
import android.util.Log;

public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    private final Printer printer = new Printer();
    private boolean logging;

    public interface PrinterListen {
        void onDefPrinter(Printer printer);
    }

    public static class Printer {
        private final LineApi lineApi = new LineApi();

        public LineApi lineApi() {
            return lineApi;
        }
    }

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    /** Turns the service's log on or off under tag. */
    public void log(boolean enable, String tag) {
        logging = enable;
        if (logging) {
            Log.d(tag, "printer service log on");
        }
    }

    /** Hands the built-in printer to listen. */
    public void getPrinter(Context context, PrinterListen listen) {
        listen.onDefPrinter(printer);
    }
}
