/*
 * Adds this app's two plugins to the engine, each in its own try block, so a plugin whose
 * construction or registration throws is logged under the registrant's tag while the other is
 * still added.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers this app's plugins with the engine; FlutterActivity.configureFlutterEngine calls it.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.fenrolin.fenrolin_print.FenrolinPrintPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin fenrolin_print, com.fenrolin.fenrolin_print.FenrolinPrintPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new pda.scan.ScanPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin pda_scan, pda.scan.ScanPlugin", e);
        }
    }
}
