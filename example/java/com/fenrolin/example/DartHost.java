package com.fenrolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.fenrolin.datacollecteur.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side: starts MainActivity under Robolectric, sends channel calls through the Flutter
 * stand-in and keeps every call and event that the app sends back, as text lines.
 */
public final class DartHost implements BinaryMessenger.DartSide {
    public final MainActivity activity;
    public final BinaryMessenger messenger;
    public final List<String> received = new CopyOnWriteArrayList<>();
    public boolean echo;

    public DartHost() {
        StandInPrinters.reset();
        // The user has granted the permissions the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.setDartSide(this);
    }

    @Override
    public void onMethodCall(String channel, MethodCall call) {
        record("invoke " + channel + " " + call.method + " " + call.arguments);
    }

    @Override
    public void onEvent(String channel, String kind, Object event) {
        record("event " + channel + " " + kind + " " + event);
    }

    private void record(String line) {
        received.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** Sends a call and waits up to timeoutMs for its reply. */
    public Reply call(String channel, String method, Object arguments, long timeoutMs) {
        Reply reply = new Reply();
        messenger.call(channel, new MethodCall(method, arguments), reply);
        waitUntil(() -> reply.kind != null, timeoutMs);
        return reply;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds or
     * timeoutMs passes; returns the condition.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /**
     * Turns script JSON into what Flutter's codec hands the app: objects become Maps, arrays Lists,
     * and a string "bytes:TEXT" a byte[] of TEXT (a Dart Uint8List).
     */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        if (json instanceof String && ((String) json).startsWith("bytes:")) {
            return ((String) json).substring(6).getBytes(StandardCharsets.UTF_8);
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** A reply to a call: success, error or notImplemented, and its value. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode + ": " + errorMessage;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "no reply" : kind + ("success".equals(kind) || "error".equals(kind) ? " " + value : "");
        }
    }
}
