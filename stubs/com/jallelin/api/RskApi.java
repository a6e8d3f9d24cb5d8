// Stand-in for the PDA's power switch (com.jallelin.api.RskApi, a device control): it keeps the
// power state of the fingerprint sensor and of the built-in printer.
package com.jallelin.api;

public class RskApi {
    private static boolean fingerPowered;
    private static boolean printerPowered;

    public static int FingerOpenPower() {
        fingerPowered = true;
        return 0;
    }

    public static int FingerClosePower() {
        fingerPowered = false;
        return 0;
    }

    public static boolean isFingerPowered() {
        return fingerPowered;
    }

    public static int PrinterOpenPower() {
        printerPowered = true;
        return 0;
    }

    public static int PrinterClosePower() {
        printerPowered = false;
        return 0;
    }
}
