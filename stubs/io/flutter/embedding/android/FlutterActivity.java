// Stand-in for Flutter's FlutterActivity: creates the engine, lets the app configure it (the base
// registers the app's GeneratedPluginRegistrant, as Flutter does), attaches the activity to the
// plugins and hands activity results on. A focusable view stands where the Flutter view would be.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Unlike Flutter's FlutterActivity, it does not forward permission results or new intents to the
 * plugins, and onDestroy only detaches them from the activity; it never destroys the engine, so no
 * plugin's onDetachedFromEngine is called.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switchLaunchThemeForNormalTheme();
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
        View flutterView = new View(this);
        flutterView.setFocusable(true);
        flutterView.setFocusableInTouchMode(true);
        setContentView(flutterView);
        flutterView.requestFocus();
    }


    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            Log.w("FlutterActivity", "GeneratedPluginRegistrant not registered", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity();
        super.onDestroy();
    }

    private void switchLaunchThemeForNormalTheme() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                int normalThemeId = info.metaData.getInt("io.flutter.embedding.android.NormalTheme", -1);
                if (normalThemeId != -1) {
                    setTheme(normalThemeId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FlutterActivity", "Could not read meta-data for FlutterActivity", e);
        }
    }
}
