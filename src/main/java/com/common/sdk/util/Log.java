package com.common.sdk.util;

/**
 * The SDK's log, under one tag.
 */
public final class Log {
    private static final String TAG = "PrinterSDK";

    private Log() {
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
