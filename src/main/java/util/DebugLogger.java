package util;

import android.util.Log;

/**
 * Arithmetic, string building and logging for the printer and Zebra pieces.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    /** Index of a column in a band of rows: row / rowsPerBand * width + column. */
    public static int blockIndex(int width, int row, int rowsPerBand, int column) {
        return row / rowsPerBand * width + column;
    }

    /** value plus numerator/denominator of the error: one step of error diffusion. */
    public static int scaleAndAdd(int error, int numerator, int denominator, int value) {
        return value + error * numerator / denominator;
    }

    public static String concat(String text, String more) {
        return text + more;
    }

    public static void log(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
