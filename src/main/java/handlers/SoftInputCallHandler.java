/*
 * Routes every call on its channel to MainActivity.handleSoftInputCall, passing along the activity
 * this handler was built with, since the static method takes the activity as its first argument.
 */
package handlers;

import com.fenrolin.datacollecteur.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handler of the soft_input channel: hands each call to MainActivity.handleSoftInputCall.
 */
public final class SoftInputCallHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public SoftInputCallHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity.handleSoftInputCall(activity, call, result);
    }
}
