/*
 * Holds one shared Bluetooth LE link to a Zebra printer through the Zebra SDK's
 * BluetoothLeConnection and pushes raw printer bytes over it. getInstance returns the single
 * instance, whose constructor probes for the SDK class. init must supply a Context before connect,
 * which opens the link on a new thread and posts the outcome to the main looper. writeData, which
 * printCpclImage forwards to, sends only while both the connected flag and the connection object
 * are set, and disconnect clears both.
 */
package com.fenrolin.fenrolin_print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.sdk.btleComm.BluetoothLeConnection;

import java.lang.reflect.Method;
import java.util.Locale;

public class ZebraSdkManager {

    private static final String TAG = "ZebraSdkManager";

    private static ZebraSdkManager instance;

    // 通过反射访问的类名
    private static final String BTLE_CONNECTION_CLASS = "com.zebra.sdk.btleComm.BluetoothLeConnection";

    private Context context;
    /**
     * Held as Object, with write and close looked up by name on its runtime class.
     */
    private Object connection; // BluetoothLeConnection 实例 (通过反射)
    private boolean isConnected = false;
    private String connectedAddress = "";
    private boolean sdkAvailable = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ConnectionCallback {
        void onConnected(String deviceAddress);

        void onConnectionFailed(String error);

        void onDisconnected();
    }

    public interface WriteCallback {
        void onSuccess();

        void onFailed(String error);
    }

    public static synchronized ZebraSdkManager getInstance() {
        if (instance == null) {
            instance = new ZebraSdkManager();
        }
        return instance;
    }

    private ZebraSdkManager() {
        // 检查 Zebra SDK 是否可用
        try {
            // This only checks that the class can be loaded; connect refuses to run when it fails.
            Class.forName(BTLE_CONNECTION_CLASS);
            sdkAvailable = true;
            Log.i(TAG, "Zebra SDK 可用");
        } catch (ClassNotFoundException e) {
            sdkAvailable = false;
            Log.w(TAG, "Zebra SDK 不可用，将使用自定义 BLE 实现");
        }
    }

    /**
     * Until this is called, context is null, and connect passes that null to the connection
     * constructor.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Case-insensitive match: "ZEBRA" anywhere in the name, or one of the listed prefixes at its
     * start. For example, "zq520" and "My Zebra" match, but "AZQ1" does not.
     */
    public static boolean isZebraPrinter(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) return false;
        String name = deviceName.toUpperCase(Locale.ROOT);
        return name.contains("ZEBRA") ||
                name.startsWith("ZQ") ||
                name.startsWith("ZD") ||
                name.startsWith("ZR") ||
                name.startsWith("QLN") ||
                name.startsWith("IMZ") ||
                name.startsWith("ZT") ||
                name.startsWith("ZC");
    }

    public boolean isSdkAvailable() {
        return sdkAvailable;
    }

    public void connect(String address, ConnectionCallback callback) {
        if (!sdkAvailable) {
            Log.w(TAG, "Zebra SDK 不可用");
            if (callback != null) {
                callback.onConnectionFailed("Zebra SDK 不可用");
            }
            return;
        }

        // 在后台线程中建立连接，结果回调到主线程
        new Thread(() -> {
            try {
                Log.i(TAG, "开始连接 Zebra 打印机: " + address);
                // An earlier connection is closed before it is replaced.
                disconnect();
                // Because disconnect ran first, a failed attempt also leaves any earlier printer
                // disconnected.
                connection = BluetoothLeConnection.class
                        .getConstructor(String.class, Context.class)
                        .newInstance(address, context);
                BluetoothLeConnection.class.getMethod("open").invoke(connection);
                isConnected = true;
                connectedAddress = address;
                Log.i(TAG, "Zebra 连接成功: " + address);
                // Success and failure are both posted to the main looper, so the callback runs on
                // the UI thread rather than this worker thread.
                mainHandler.post(new CallbackErrorRunnable(callback, address, 1));
            } catch (Exception e) {
                Log.e(TAG, "Zebra 连接失败: " + e.getMessage());
                e.printStackTrace();
                isConnected = false;
                mainHandler.post(new CallbackErrorRunnable(callback, e, 2));
            }
        }).start();
    }

    /**
     * With nothing open, this only resets the flag and address. A close failure is logged, and the
     * reference is still dropped.
     */
    public void disconnect() {
        if (connection != null) {
            try {
                // 通过反射调用 close()
                connection.getClass().getMethod("close").invoke(connection);
                Log.i(TAG, "Zebra 连接已断开");
            } catch (Exception e) {
                Log.e(TAG, "断开连接失败: " + e.getMessage());
            }
            connection = null;
        }
        isConnected = false;
        connectedAddress = "";
    }

    public boolean isConnected() {
        return isConnected;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public boolean printCpclImage(byte[] cpclData) {
        return writeData(cpclData);
    }

    /**
     * Returns false without sending when not connected. An empty array sends nothing and returns
     * true, and a null array fails on data.length inside the try and returns false.
     */
    public boolean writeData(byte[] data) {
        if (!isConnected || connection == null) {
            Log.e(TAG, "未连接，无法发送数据");
            return false;
        }

        try {
            Log.i(TAG, "开始发送数据: " + data.length + " 字节");

            // 通过反射调用 write(byte[])
            Method writeMethod = connection.getClass().getMethod("write", byte[].class);

            // 分块发送数据
            int chunkSize = 1024; // 每次发送 1KB
            int offset = 0;
            int chunkIndex = 0;

            // For example, 2500 bytes go out as writes of 1024, 1024 and 452 bytes with two 10 ms
            // pauses between them. A failure part-way leaves the earlier chunks already sent and
            // returns false.
            while (offset < data.length) {
                int length = Math.min(chunkSize, data.length - offset);
                byte[] chunk = new byte[length];
                System.arraycopy(data, offset, chunk, 0, length);

                writeMethod.invoke(connection, new Object[]{chunk});

                offset += length;
                chunkIndex++;

                // Logs on every tenth chunk and on the last one, so a small job logs once at 100%.
                if (chunkIndex % 10 == 0 || offset == data.length) {
                    int progress = (offset * 100) / data.length;
                    Log.d(TAG, "发送进度: " + offset + "/" + data.length + " 字节 (" + progress + "%)");
                }

                // 块之间等待 10 毫秒
                if (offset < data.length) {
                    // An interrupt here throws InterruptedException, which the catch below turns
                    // into a false return.
                    Thread.sleep(10);
                }
            }

            Log.i(TAG, "数据发送完成: " + data.length + " 字节");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "发送数据失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null callback is skipped rather than called.
     */
    static void notifyConnected(ConnectionCallback callback, String address) {
        if (callback != null) {
            callback.onConnected(address);
        }
    }

    /**
     * Only the exception's message is passed on, and that message can be null.
     */
    static void notifyConnectionFailed(ConnectionCallback callback, Exception e) {
        if (callback != null) {
            callback.onConnectionFailed(e.getMessage());
        }
    }
}
