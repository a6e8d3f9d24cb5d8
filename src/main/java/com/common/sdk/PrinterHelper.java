package com.common.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the connections need; init it once before connecting.
 */
public final class PrinterHelper {
    private static Context mContext;

    private PrinterHelper() {
    }

    public static void init(Application application) {
        mContext = application.getApplicationContext();
    }

    public static Context getmContext() {
        return mContext;
    }
}
