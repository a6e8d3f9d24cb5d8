package debug;

import android.util.Log;

/**
 * Logging for the ESC printer commands.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
