package pda.scan;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;
import callback.ScanCallback2;

public final class ScanResultHandler implements ScanCallback2 {
    public MethodChannel.Result result;
    public Intent intent;

    /**
     * Only answers the result when the intent carries an ERROR_CODE extra, which is also used as
     * the error code.
     */
    @Override
    public final void reportError() {
        String stringExtra = this.intent.getStringExtra("ERROR_CODE");
        MethodChannel.Result result = this.result;
        if (stringExtra != null) {
            result.error(stringExtra, null, null);
        }
    }

    @Override
    public final void reportSuccess(String data) {
        this.result.success(data);
    }
}
