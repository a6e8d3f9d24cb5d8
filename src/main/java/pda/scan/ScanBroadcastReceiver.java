/*
 * Receives scanner broadcasts and logs the action and each extra. It then takes the scanned text
 * from the first of several extra keys that holds a non-empty value. On a hit it plays the
 * plugin's sound, vibrates for 100 ms and sends the text to the Flutter event sink; otherwise it
 * only logs a warning.
 */
package pda.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import io.flutter.plugin.common.EventChannel;

public final class ScanBroadcastReceiver extends BroadcastReceiver {
    public final ScanPlugin plugin;
    public final EventChannel.EventSink sink;

    public ScanBroadcastReceiver(ScanPlugin plugin, EventChannel.EventSink sink) {
        this.plugin = plugin;
        this.sink = sink;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("PdaScanPlugin", "=== 收到广播 ===");
        Log.d("PdaScanPlugin", "Action: " + intent.getAction());
        
        // The extras are only logged here; they have no effect on which value is chosen.
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            Iterator<String> keyIterator = extras.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object value = extras.get(key);
                Log.d("PdaScanPlugin", "Extra: " + key + " = " + value);
            }
        } else {
            Log.d("PdaScanPlugin", "No extras in intent");
        }

        // Earlier keys win: an intent with both barcode_string and decode_data yields
        // barcode_string. TextUtils.isEmpty treats null and "" alike, so an empty value falls
        // through to the next key.
        String data = intent.getStringExtra("barcode_string");
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("com.symbol.datawedge.data_string");
        }
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
        }
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("com.zebra.datacapture.data_string");
        }
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("data_string");
        }
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("decode_data");
        }
        
        if (!TextUtils.isEmpty(data)) {
            // 播放提示音和振动
            try {
                // Feedback failures are caught on their own, so the result still reaches
                // sink.success.
                plugin.soundPool.play(plugin.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                plugin.vibrator.vibrate(100L);
            } catch (Exception e) {
                Log.e("PdaScanPlugin", "播放声音或震动失败: " + e.getMessage());
            }

            sink.success(data);
            Log.d("PdaScanPlugin", "扫描结果: " + data);
        } else {
            Log.w("PdaScanPlugin", "收到广播但未找到条码数据，请检查 DataWedge 配置");
        }
    }
}
