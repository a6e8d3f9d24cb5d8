/*
 * Drives the pda_scan Flutter plugin through a DartHost and Robolectric. Scanner broadcasts and
 * infrared scans must reach the event stream. The scan method must open ScanViewActivity for a
 * result, and a camera frame, a picked image or a back press on that screen becomes the method's
 * reply. Helpers encode QR codes with ZXing and pass a finished screen's result back to the host
 * activity, which answers the pending call. The test that sets ScanModeConfig's static settings
 * resets them at its end.
 */
package pda.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.view.View;

import com.fenrolin.datacollecteur.R;
import com.fenrolin.example.DartHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jaldetor.pda_scan.ScanViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import config.ScanModeConfig;
import scanner.ScanFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPluginTest {
    /**
     * Event channel name; event() looks for received lines made of event, this name, success and
     * the barcode.
     */
    private static final String EVENTS = "pda_scan/events";
    private final DartHost host = new DartHost();
    private final Context app = RuntimeEnvironment.getApplication();

    private ScanPlugin plugin() {
        // Reads the engine's registry field named plugins by reflection, a map keyed by plugin
        // class, to reach the live ScanPlugin and its soundPool.
        Map<Class<?>, Object> plugins = ReflectionHelpers.getField(host.activity.getFlutterEngine().getPlugins(), "plugins");
        return (ScanPlugin) plugins.get(ScanPlugin.class);
    }

    private boolean event(String barcode) {
        // Gives false only after the whole 2000 wait, so each assertion that an event is absent
        // costs that full wait.
        return DartHost.waitUntil(() -> host.received.contains("event " + EVENTS + " success " + barcode), 2000);
    }

    @Test
    public void scannerBroadcastsReachTheEventStreamWithBeepAndVibration() {
        host.messenger.listen(EVENTS, null);
        app.sendBroadcast(new Intent("com.symbol.datawedge.api.RESULT_ACTION")
                .putExtra("com.symbol.datawedge.data_string", "6901234567892"));

        assertTrue(event("6901234567892"));
        assertTrue(shadowOf(plugin().soundPool).wasResourcePlayed(R.raw.beep));
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // An empty barcode must give no event: the size check below counts exactly one received
        // line, the first barcode's.
        app.sendBroadcast(new Intent(ScanModeConfig.ACTION_DECODE_DATA).putExtra("barcode_string", ""));
        // After cancel, even a non-empty barcode must not reach the stream.
        host.messenger.cancel(EVENTS, null);
        app.sendBroadcast(new Intent(ScanModeConfig.ACTION_DECODE_DATA).putExtra("barcode_string", "AFTER"));
        assertFalse(event("AFTER"));
        assertEquals(1, host.received.size());
    }

    @Test
    public void infraredScanSendsTheBarcodeUnderTheScanner() {
        host.messenger.listen(EVENTS, null);
        ScanModeConfig.putUnderScanner("IR-0042");
        // startScan answers success null even with no engine installed; the barcode under the
        // scanner arrives only once installEngine has given it one.
        assertEquals("success null", host.call("pda_scan", "startScan", null, 1000).toString());
        assertFalse("no engine on this device", event("IR-0042"));

        ScanModeConfig.installEngine(app);
        host.call("pda_scan", "startScan", null, 1000);
        assertTrue(event("IR-0042"));
        assertEquals("success null", host.call("pda_scan", "stopScan", null, 1000).toString());
        // Undoes both static settings so later tests start with no engine and nothing under the
        // scanner.
        ScanModeConfig.installEngine(null);
        ScanModeConfig.putUnderScanner(null);
    }

    private static Bitmap qrCode(String text) throws Exception {
        // ZXing fills a 120 x 120 matrix that the loop copies pixel by pixel into pure black and
        // white.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return image;
    }

    /** Calls scan and opens the screen MainActivity started for it. */
    private ActivityController<ScanViewActivity> openScanScreen(DartHost.Reply[] reply) {
        // The caller's one-element array receives the new Reply, so it still holds the pending
        // scan result after this returns.
        reply[0] = new DartHost.Reply();
        host.messenger.call("pda_scan", new io.flutter.plugin.common.MethodCall("scan", null), reply[0]);
        // The host activity must have started ScanViewActivity for a result; its intent is reused
        // so the built screen gets the same extras.
        Intent started = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so the scan fragment and its
        // camera exist when a test reads them.
        return Robolectric.buildActivity(ScanViewActivity.class, started).setup();
    }

    /** Hands the finished screen's result back to MainActivity, as Android does. */
    private String answer(ScanViewActivity screen, DartHost.Reply reply) {
        // The screen must have finished itself; its result code and intent are passed on
        // unchanged.
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(host.activity).receiveResult(new Intent(host.activity, ScanViewActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        // The reply may not be set at once, so this waits up to 1000 for its kind before reading
        // it.
        DartHost.waitUntil(() -> reply.kind != null, 1000);
        return reply.toString();
    }

    @Test
    public void cameraFrameWithAQrCodeAnswersItsText() throws Exception {
        DartHost.Reply[] reply = new DartHost.Reply[1];
        ScanViewActivity screen = openScanScreen(reply).get();
        ScanFragment fragment = (ScanFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_scan);
        // The fragment's private camera field is read by reflection to shape and drive its
        // preview.
        Camera camera = ReflectionHelpers.getField(fragment, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Matches the preview size to the 120 x 120 frame built below.
        parameters.setPreviewSize(120, 120);
        camera.setParameters(parameters);
        Bitmap frame = qrCode("https://example.com/item/7");
        // NV21 holds a full-size luma plane followed by quarter-size chroma: 120 * 120 = 14400
        // luma bytes plus 7200, 21600 in all.
        byte[] nv21 = new byte[120 * 120 * 3 / 2];
        for (int i = 0; i < 120 * 120; i++) {
            // Only the luma plane is filled, from each pixel's red value: 0 for black, 255 (the
            // byte -1) for white; chroma stays zero.
            nv21[i] = (byte) Color.red(frame.getPixel(i % 120, i / 120));
        }
        // Delivers the buffer to the preview callback the fragment registered; answer then
        // requires the screen to be finishing.
        shadowOf(camera).invokePreviewCallback(nv21);

        assertEquals("success https://example.com/item/7", answer(screen, reply[0]));
    }

    @Test
    public void pickedImageAnswersItsCodeAndBackAnswersAnError() throws Exception {
        File picture = new File(app.getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qrCode("PICKED-1").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DartHost.Reply[] reply = new DartHost.Reply[1];
        ScanViewActivity screen = openScanScreen(reply).get();
        screen.findViewById(R.id.ll_pick_image).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The pick button must start ACTION_PICK for a result; that intent is reused below for the
        // second pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A plain file URI must be answered with the code read from that file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("success PICKED-1", answer(screen, reply[0]));

        // From the Downloads provider, whose document id can be "raw:" and the file's path.
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // Registering a provider with this authority under DocumentsContract.PROVIDER_INTERFACE
        // lets DocumentsContract treat the URI built below as a document URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        // Each scan needs a fresh call and screen; openScanScreen replaces reply[0] with a new
        // Reply.
        screen = openScanScreen(reply).get();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "raw:" + picture.getPath())));
        assertEquals("success PICKED-1", answer(screen, reply[0]));

        screen = openScanScreen(reply).get();
        screen.onBackPressed();
        assertEquals("error CANCELLED: null", answer(screen, reply[0]));
    }

    @Test
    public void torchButtonTogglesTheCameraTorchAndLightHidesIt() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The light sensor is added before the screen opens, since the events sent below reach
        // only listeners registered with this manager.
        shadowOf(sensors).addSensor(light);
        DartHost.Reply[] reply = new DartHost.Reply[1];
        ActivityController<ScanViewActivity> controller = openScanScreen(reply);
        ScanViewActivity screen = controller.get();
        Camera camera = ReflectionHelpers.getField(
                screen.getSupportFragmentManager().findFragmentById(R.id.fl_scan), "camera");
        View torch = screen.findViewById(R.id.ll_torch);

        // Each click flips the camera's flash mode between torch and off.
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // A reading of 500 hides the torch button and 100 shows it again, so the switch point lies
        // between those two values.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{500}).build());
        assertEquals(View.INVISIBLE, torch.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{100}).build());
        assertEquals(View.VISIBLE, torch.getVisibility());

        // Turns the torch on once more; taking the screen through pause, stop and destroy must
        // turn it off.
        torch.performClick();
        controller.pause().stop().destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
