// Stand-in for the PDA's scanner engine (config.ScanModeConfig). A run installs the engine on the
// device and puts a barcode under the scanner; started, the engine reads it and sends it as a
// scanner broadcast (android.intent.ACTION_DECODE_DATA, extra barcode_string); stopped, it sends
// nothing. On a device without the engine every call throws.
package config;

import android.content.Context;
import android.content.Intent;

public class ScanModeConfig {
    public static final String ACTION_DECODE_DATA = "android.intent.ACTION_DECODE_DATA";
    private static Context device;
    private static volatile String underScanner;

    /** outputMode: how results leave the engine; the stand-in always sends broadcasts. */
    public ScanModeConfig(int outputMode) {
    }

    /** The engine is present on the device of context; null removes it. */
    public static void installEngine(Context context) {
        device = context;
    }

    /** Puts a barcode under the scanner; null takes it away. */
    public static void putUnderScanner(String barcode) {
        underScanner = barcode;
    }

    public void startScan() {
        engine();
        String barcode = underScanner;
        if (barcode != null) {
            device.sendBroadcast(new Intent(ACTION_DECODE_DATA).putExtra("barcode_string", barcode));
        }
    }

    public void stopScan() {
        engine();
    }

    private static void engine() {
        if (device == null) {
            throw new UnsupportedOperationException("no scanner engine on this device");
        }
    }
}
