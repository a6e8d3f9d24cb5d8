/*
 * Bridges PDA barcode scanning to Flutter. onAttachedToEngine sets up the pda_scan method channel,
 * the pda_scan/events event channel, the beep and the vibrator; onAttachedToActivity supplies the
 * activity that scan, startScan and stopScan use. A scan call parks its Result in pendingScan
 * until onActivityResult answers it from the scan screen's intent. While Flutter listens on the
 * event channel, a broadcast receiver for the scanner actions feeds the sink, and cancelling
 * unregisters it.
 */
package pda.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenrolin.datacollecteur.R;
import com.google.zxing.RGBLuminanceSource;
import com.jaldetor.pda_scan.ScanViewActivity;

import config.ScanModeConfig;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import scanner.ScanFragment;

/**
 * The PDA scanner plugin. Channel pda_scan: scan opens the camera scan screen and answers with the
 * text it read; startScan and stopScan switch the infrared scanner engine. Event channel
 * pda_scan/events: every barcode the scanner broadcasts, with a beep and a short vibration.
 */
public class ScanPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler, PluginRegistry.ActivityResultListener {
    /** The broadcasts PDA scanners send their barcodes with. */
    static final String[] SCANNER_ACTIONS = {ScanModeConfig.ACTION_DECODE_DATA, "com.symbol.datawedge.api.RESULT_ACTION",
            "com.zebra.datacapture.ACTION_DATA", "scan.rcv.message"};
    /**
     * onActivityResult answers only results carrying this code and leaves every other one to other
     * listeners.
     */
    private static final int SCAN_REQUEST = 0x5CA;

    /**
     * Built and loaded in onAttachedToEngine and released in onDetachedFromEngine; soundId is the
     * id load returned for the beep.
     */
    public SoundPool soundPool;
    public int soundId;
    public Vibrator vibrator;
    public ScanModeConfig scanModeConfig;

    private Context context;
    private MethodChannel channel;
    private EventChannel events;
    private Activity activity;
    private ScanBroadcastReceiver receiver;
    /**
     * Holds the Result of the scan call waiting on the scan screen; a second scan call before the
     * answer replaces it.
     */
    private MethodChannel.Result pendingScan;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "pda_scan");
        channel.setMethodCallHandler(this);
        events = new EventChannel(binding.getBinaryMessenger(), "pda_scan/events");
        events.setStreamHandler(this);
        soundPool = new SoundPool.Builder().build();
        soundId = soundPool.load(context, R.raw.beep, 1);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handlers stops both channels from calling into this plugin once it is
        // detached.
        channel.setMethodCallHandler(null);
        events.setStreamHandler(null);
        soundPool.release();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // A config change re-runs the same attach, taking the new activity and adding the result
        // listener to its binding.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "scan":
                // This Result is answered later, in onActivityResult, not here.
                pendingScan = result;
                activity.startActivityForResult(new Intent(activity, ScanViewActivity.class), SCAN_REQUEST);
                break;
            case "startScan":
                // startScan passes 0 and stopScan passes 1 to InfraredScanStarter; the switch runs
                // on the UI thread while the call is answered at once.
                activity.runOnUiThread(new InfraredScanStarter(this, 0));
                result.success(null);
                break;
            case "stopScan":
                activity.runOnUiThread(new InfraredScanStarter(this, 1));
                result.success(null);
                break;
            default:
                // Unknown method names report notImplemented to Flutter.
                result.notImplemented();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        // Each listen makes a new receiver bound to the sink given now, so events reach Flutter
        // only while it is registered.
        receiver = new ScanBroadcastReceiver(this, sink);
        IntentFilter filter = new IntentFilter();
        for (String action : SCANNER_ACTIONS) {
            filter.addAction(action);
        }
        // The scanner service is another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must say whether other apps may reach it;
            // RECEIVER_EXPORTED lets their broadcasts in.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // The null check makes a cancel without a listen, or a second cancel, do nothing rather
        // than unregister twice.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The scan screen's answer: a live scan's text (result_type 1), or the code in the picked
     * image; back or an image without a code answers an error.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SCAN_REQUEST || pendingScan == null) {
            return false;
        }
        ScanResultHandler handler = new ScanResultHandler();
        handler.result = pendingScan;
        // Backing out may deliver no intent; an empty one lets the same lookups run and end in the
        // CANCELLED case.
        handler.intent = data != null ? data : new Intent();
        // Cleared before answering so this Result is answered only once.
        pendingScan = null;
        // A picked image takes precedence, and result_type is then not read; if its path decodes
        // to no code, ERROR_CODE becomes NO_CODE_IN_IMAGE.
        Bundle picked = handler.intent.getBundleExtra("secondBundle");
        String text = null;
        if (picked != null) {
            text = decodeImage(picked.getString("path"));
        } else if (handler.intent.getIntExtra("result_type", 0) == 1) {
            text = handler.intent.getStringExtra("result_string");
        }
        if (text != null) {
            handler.reportSuccess(text);
        } else {
            // The code is stored on the handler's intent before reportError is called.
            handler.intent.putExtra("ERROR_CODE", picked != null ? "NO_CODE_IN_IMAGE" : "CANCELLED");
            handler.reportError();
        }
        return true;
    }

    /**
     * Null for a missing path or a file BitmapFactory cannot decode; otherwise whatever
     * ScanFragment.decode finds in the image, which may be null.
     */
    private static String decodeImage(String path) {
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            return null;
        }
        // getPixels fills the array row by row with a stride equal to the width, the packed ARGB
        // layout that RGBLuminanceSource reads.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return ScanFragment.decode(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels));
    }
}
