package com.common.sdk.util;

/**
 * Logs the bytes that go to and come from a printer, in hex.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void writeLog(String title, byte[] data) {
        android.util.Log.d("PrinterSDK", title + Tools.byteToHex(data));
    }
}
