/*
 * Passes scan outcomes to a Flutter MethodChannel.Result. Both result and intent must be set
 * before either callback runs.
 */
package pda.scan;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;
import callback.ScanCallback;

public final class ScanResultHandler implements ScanCallback {
    public MethodChannel.Result result;
    public Intent intent;

    @Override
    public final void reportError() {
        String errorCode = this.intent.getStringExtra("ERROR_CODE");
        // If the ERROR_CODE extra is missing, the Result gets no reply.
        if (errorCode != null) {
            this.result.error(errorCode, null, null);
        }
    }

    @Override
    public final void reportSuccess(String data) {
        this.result.success(data);
    }
}
