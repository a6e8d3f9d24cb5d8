package com.fenrolin.fenrolin_print;

import android.util.Log;

/**
 * Logging for the print jobs.
 */
final class PrintLogger {

    private PrintLogger() {
    }

    static final class DebugLogger {

        private DebugLogger() {
        }

        static void logInt(int value, String message, String tag) {
            Log.d(tag, message + value);
        }
    }
}
