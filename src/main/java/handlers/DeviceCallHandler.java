package handlers;

import com.fenrolin.datacollecteur.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handler of the device channel: hands each call to MainActivity.onGetSdkInt.
 */
public final class DeviceCallHandler implements MethodChannel.MethodCallHandler {
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity.onGetSdkInt(call, result);
    }
}
