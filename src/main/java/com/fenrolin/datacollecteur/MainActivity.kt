/*
 * Hosts the Flutter UI and registers two method channels in configureFlutterEngine, one handled by
 * DeviceCallHandler and one by SoftInputCallHandler, which is given this activity. The companion's
 * static helpers take the activity as a parameter. They answer SDK-version queries, change the
 * window's soft input mode, and show or hide the keyboard. handleSoftInputCall maps three method
 * names onto SoftInputModeRunnable codes that run on the UI thread, and answers every other name
 * with notImplemented.
 */
package com.fenrolin.datacollecteur

import handlers.DeviceCallHandler
import handlers.SoftInputCallHandler
import runnables.SoftInputModeRunnable
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * Both names must match the strings the Dart side uses to open its channels, or Dart calls
     * find no handler.
     */
    private val SOFT_INPUT_CHANNEL = "com.fenrolin.datacollecteur/soft_input";
    private val DEVICE_CHANNEL = "com.fenrolin.datacollecteur/device";

    companion object {
        @JvmStatic
        fun onGetSdkInt (call: MethodCall,  result: MethodChannel.Result) {
            // Answers only getSdkInt, with the device's API level as an integer; any other method
            // name gets notImplemented.
            if (call.method == "getSdkInt") {
                result.success(Build.VERSION.SDK_INT);
            } else {
                result.notImplemented();
            }
        }

        @JvmStatic
        fun showSoftInput(activity: MainActivity){
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus
            // With no focused view nothing is shown, though the resize mode has already been set.
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        @JvmStatic
        fun hideSoftInput(activity: MainActivity){
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // The keyboard is hidden from both the decor view's window and the focused view's
            // window, and each step is skipped when its token or view is null.
            val windowToken = activity.window.decorView.windowToken
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            val focusedView: View? = activity.currentFocus
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        @JvmStatic
        fun setAdjustResize(activity: MainActivity){
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        @JvmStatic
        fun handleSoftInputCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "default" -> {
                    // Each recognised name replies success right after handing its runnable to
                    // runOnUiThread, without waiting for any result from it.
                    activity.runOnUiThread(SoftInputModeRunnable(activity, 1));
                    result.success(null);
                }
                "alwaysHidden" -> {
                    activity.runOnUiThread(SoftInputModeRunnable(activity, 0));
                    result.success(null);
                }
                "showForCurrentFocus" -> {
                    activity.runOnUiThread(SoftInputModeRunnable(activity, 2));
                    result.success(null);
                }
                else -> result.notImplemented()
            }
        }
    }
    
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The super call runs first, then each channel name gets its handler; setting another
        // handler on the same name later would replace this one.
        super.configureFlutterEngine(flutterEngine)

        // 设备信息通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEVICE_CHANNEL).setMethodCallHandler(
            DeviceCallHandler()
        )

        // 软键盘控制通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, SOFT_INPUT_CHANNEL).setMethodCallHandler(
            SoftInputCallHandler(this)
        )
    }
}
