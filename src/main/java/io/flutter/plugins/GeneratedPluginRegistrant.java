package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers this app's plugins with the engine; FlutterActivity.configureFlutterEngine calls it.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
