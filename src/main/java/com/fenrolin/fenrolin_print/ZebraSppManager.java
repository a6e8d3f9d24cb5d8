/*
 * Connects to a printer over classic Bluetooth RFCOMM, keeps one socket and its streams in a
 * process-wide singleton, and sends raw bytes through it. connect stores the callback, closes any
 * earlier socket, then runs the attempt on a new thread under connectLock. Every result reaches
 * the callback through runnables posted to the main looper. A generation counter, bumped by each
 * connect and disconnect, lets an attempt that finishes late see that it was superseded. init must
 * run first, or connect reports a failure at once.
 */
package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Zebra打印机经典蓝牙SPP管理器
 */
public class ZebraSppManager {
    
    private static final String TAG = "ZebraSppManager";
    /**
     * Standard Serial Port Profile service UUID, used by the first attempt to find the service
     * record on the device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static ZebraSppManager instance;
    
    private Context context;
    /**
     * Null until init runs, and null on hardware without Bluetooth. connect checks it and fails at
     * once in that case.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Replaced on each attempt, including the fallback, and closed and cleared by disconnect.
     */
    private BluetoothSocket bluetoothSocket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set true only by an attempt whose generation is still current. writeData refuses to send
     * while it is false.
     */
    private boolean isConnected = false;
    /**
     * Empty strings, not null, whenever there is no connection.
     */
    private String connectedAddress = "";
    private String connectedName = "";
    /**
     * 连接代次号：每次 connect() 和 disconnect() 时递增。
     * An attempt of an older generation publishes nothing and closes what it opened. Attempts run
     * one at a time on connectLock.
     */
    private volatile int connectGeneration = 0;
    /**
     * Makes connect threads run their attempts one after another. Each thread checks its
     * generation when it gets the lock and does nothing if a newer connect or a disconnect came
     * first.
     */
    private final Object connectLock = new Object();
    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread raised
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 连接回调接口
    public interface ConnectionCallback {
        void onConnected(String address, String name);
        void onConnectionFailed(String error);
        void onDisconnected();
    }
    
    private ConnectionCallback connectionCallback;
    
    /**
     * 获取单例实例
     */
    public static synchronized ZebraSppManager getInstance() {
        if (instance == null) {
            instance = new ZebraSppManager();
        }
        return instance;
    }
    
    private ZebraSppManager() {
    }
    
    /**
     * 初始化
     */
    public void init(Context context) {
        // Holds the application context, so the process-wide singleton does not keep a caller's
        // Activity alive.
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    
    /**
     * 判断设备是否是Zebra打印机
     */
    public static boolean isZebraPrinter(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }
        // Locale.ROOT keeps the result independent of the device language. For example, "qln420"
        // becomes "QLN420" and matches the QLN prefix.
        String name = deviceName.toUpperCase(Locale.ROOT);
        // "ZEBRA" may appear anywhere, but the model prefixes must be at the start. For example,
        // "ZQ520" and "my zebra" match, while "AZQ1" does not.
        return name.contains("ZEBRA") || 
               name.startsWith("ZQ") || 
               name.startsWith("ZD") ||
               name.startsWith("ZR") ||
               name.startsWith("QLN") ||
               name.startsWith("IMZ") ||
               name.startsWith("ZT") ||
               name.startsWith("ZC");
    }
    
    /**
     * 连接到Zebra打印机（使用经典蓝牙SPP）
     */
    public void connect(String macAddress, ConnectionCallback callback) {
        // Stored before any check, replacing the earlier callback, so later write failures are
        // reported here.
        ZebraSppManager.this.connectionCallback = callback;
        
        if (ZebraSppManager.this.bluetoothAdapter == null) {
            Log.e(TAG, "BluetoothAdapter未初始化");
            if (callback != null) {
                mainHandler.post(new SppCallbackRunnable(callback, 0));
            }
            return;
        }
        
        // 断开之前的连接
        if (ZebraSppManager.this.bluetoothSocket != null) {
            disconnect();
        }
        
        // 在子线程中连接
        final int generation = ++connectGeneration;
        new Thread(() -> {
            synchronized (connectLock) {
                if (generation == connectGeneration) connectSpp(macAddress, callback, generation);
            }
        }).start();
    }
    
    /**
     * Tries the service-record socket first and, after an IOException, a channel-1 socket made
     * through reflection. It publishes state and posts onConnected only while its generation is
     * still current; otherwise it closes the socket it opened and stays silent.
     */
    private void connectSpp(String macAddress, ConnectionCallback callback, int generation) {
        try {
            Log.i(TAG, "开始SPP连接Zebra打印机: " + macAddress);
            
            // 获取蓝牙设备
            BluetoothDevice device = ZebraSppManager.this.bluetoothAdapter.getRemoteDevice(macAddress);
            if (device == null) {
                Log.e(TAG, "找不到设备: " + macAddress);
                mainHandler.post(new SppCallbackRunnable(callback, 2));
                return;
            }
            
            String deviceName;
            try {
                // getName can throw SecurityException when permission is missing, so a fixed name
                // is used and the attempt goes on.
                deviceName = device.getName();
            } catch (SecurityException e) {
                deviceName = "Zebra Printer";
            }
            Log.i(TAG, "设备名称: " + deviceName);
            
            // 检查设备类型和绑定状态
            int deviceType = device.getType(); // 1=DEVICE_TYPE_CLASSIC, 2=DEVICE_TYPE_LE, 3=DEVICE_TYPE_DUAL
            int bondState = device.getBondState(); // 10=none, 11=bonding, 12=bonded
            Log.i(TAG, "设备类型: " + deviceType + " (1=Classic, 2=BLE, 3=Dual)");
            Log.i(TAG, "绑定状态: " + bondState + " (10=None, 11=Bonding, 12=Bonded)");
            
            // Only a pure LE device is rejected. Classic and dual-mode devices go on to RFCOMM.
            if (deviceType == 2) {
                Log.w(TAG, "设备是纯BLE设备，不支持SPP连接");
                mainHandler.post(new SppCallbackRunnable(callback, 3));
                return;
            }
            
            // 取消扫描（如果正在扫描）
            try {
                // A running discovery is stopped before connecting. A permission error here is
                // only logged.
                ZebraSppManager.this.bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                Log.w(TAG, "取消扫描权限被拒绝");
            }
            
            // 创建SPP连接
            Log.i(TAG, "创建RFCOMM Socket...");
            // Stored in the field before the blocking connect, so disconnect on another thread can
            // close it and make connect throw.
            ZebraSppManager.this.bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            
            if (ZebraSppManager.this.bluetoothSocket == null) {
                Log.e(TAG, "创建Socket失败");
                mainHandler.post(new SppCallbackRunnable(callback, 4));
                return;
            }
            
            // 连接
            Log.i(TAG, "正在连接...");
            // Blocks until the link is up. On failure it throws IOException, which leads to the
            // fallback below.
            ZebraSppManager.this.bluetoothSocket.connect();
            
            // 获取输入输出流
            ZebraSppManager.this.outputStream = ZebraSppManager.this.bluetoothSocket.getOutputStream();
            ZebraSppManager.this.inputStream = ZebraSppManager.this.bluetoothSocket.getInputStream();
            // A connect or disconnect during the blocking call changed the generation, so the
            // socket is closed and nothing is published.
            if (generation != connectGeneration) {
                ZebraSppManager.this.bluetoothSocket.close();
                return;
            }
            
            ZebraSppManager.this.isConnected = true;
            ZebraSppManager.this.connectedAddress = macAddress;
            ZebraSppManager.this.connectedName = deviceName;
            
            Log.i(TAG, "SPP连接成功: " + deviceName + " (" + macAddress + ")");
            
            mainHandler.post(new SppResultRunnable(callback, macAddress, deviceName, 0));
            
        } catch (SecurityException e) {
            // A permission failure skips the fallback and is reported through SppCallbackRunnable
            // kind 5.
            Log.e(TAG, "连接权限被拒绝: " + e.getMessage());
            ZebraSppManager.this.isConnected = false;
            mainHandler.post(new SppCallbackRunnable(callback, 5));
        } catch (IOException e) {
            // A cancelled attempt is not reported and does not try again.
            if (generation != connectGeneration) return;
            // Reached only when the first attempt failed and is still current, so a second socket
            // is tried.
            Log.e(TAG, "SPP连接失败: " + e.getMessage());
            e.printStackTrace();
            ZebraSppManager.this.isConnected = false;
            
            // 尝试备用连接方式
            Log.i(TAG, "尝试使用备用方法连接...");
            try {
                // 关闭之前的socket
                if (ZebraSppManager.this.bluetoothSocket != null) {
                    try {
                        // The failed socket is closed and cleared first, so a failing fallback
                        // does not leave it in the field.
                        ZebraSppManager.this.bluetoothSocket.close();
                    } catch (IOException ignored) {}
                    ZebraSppManager.this.bluetoothSocket = null;
                }
                
                // 使用反射在通道1上创建RFCOMM连接
                BluetoothDevice device = ZebraSppManager.this.bluetoothAdapter.getRemoteDevice(macAddress);
                // If createRfcommSocket(int) is missing or invoke fails, the exception goes to the
                // catch below, and the first IOException is the one reported.
                java.lang.reflect.Method method = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                // Connects to channel 1 directly, with no service-record lookup by UUID.
                ZebraSppManager.this.bluetoothSocket = (BluetoothSocket) method.invoke(device, 1);
                
                if (ZebraSppManager.this.bluetoothSocket != null) {
                    ZebraSppManager.this.bluetoothSocket.connect();
                    ZebraSppManager.this.outputStream = ZebraSppManager.this.bluetoothSocket.getOutputStream();
                    ZebraSppManager.this.inputStream = ZebraSppManager.this.bluetoothSocket.getInputStream();
                    // Same check as on the first path: a superseded fallback closes its socket and
                    // reports nothing.
                    if (generation != connectGeneration) {
                        ZebraSppManager.this.bluetoothSocket.close();
                        return;
                    }
                    ZebraSppManager.this.isConnected = true;
                    ZebraSppManager.this.connectedAddress = macAddress;
                    
                    String name;
                    try {
                        // Catches any Exception here, wider than the first path's
                        // SecurityException, and uses the same fixed name.
                        name = device.getName();
                    } catch (Exception ex) {
                        name = "Zebra Printer";
                    }
                    ZebraSppManager.this.connectedName = name;
                    
                    Log.i(TAG, "备用方法连接成功!");
                    mainHandler.post(new SppResultRunnable(callback, macAddress, name, 1));
                    return;
                }
            } catch (Exception ex) {
                Log.e(TAG, "备用方法也失败: " + ex.getMessage());
                // 确保关闭socket
                if (ZebraSppManager.this.bluetoothSocket != null) {
                    try {
                        ZebraSppManager.this.bluetoothSocket.close();
                    } catch (IOException ignored) {}
                    ZebraSppManager.this.bluetoothSocket = null;
                }
            }
            
            // Reports the first attempt's IOException. This line is reached both when the fallback
            // threw and when reflection returned a null socket.
            mainHandler.post(new CallbackErrorRunnable(callback, e, 3));
        } catch (Exception e) {
            // Reached for other runtime failures, such as an IllegalArgumentException from
            // getRemoteDevice when the MAC address is malformed. A cancelled attempt is not
            // reported.
            if (generation != connectGeneration) return;
            Log.e(TAG, "连接异常: " + e.getMessage());
            e.printStackTrace();
            ZebraSppManager.this.isConnected = false;
            mainHandler.post(new CallbackErrorRunnable(callback, e, 4));
        }
    }
    
    /**
     * 向打印机写入数据（发送打印指令）
     */
    public boolean writeData(byte[] data) {
        // data must be non-null. Only the flag and the stream are checked here, not the socket's
        // own state.
        if (!isConnected || outputStream == null) {
            Log.e(TAG, "❌ 未连接或输出流不可用");
            return false;
        }
        
        try {
            int totalSize = data.length;
            Log.i(TAG, "开始发送数据，总大小: " + totalSize + " 字节");
            
            // 分块发送
            int offset = 0;
            // Sent in 1024-byte chunks. For example, 2500 bytes go out as 1024, 1024 and 452.
            int chunkSize = 1024;
            
            while (offset < totalSize) {
                int remaining = totalSize - offset;
                int currentChunk = Math.min(chunkSize, remaining);
                
                outputStream.write(data, offset, currentChunk);
                offset += currentChunk;
                
                // 每10KB记录一次进度
                if (offset % 10240 == 0 || offset == totalSize) {
                    Log.i(TAG, String.format("发送进度: %d/%d 字节 (%.1f%%)", 
                        offset, totalSize, ((float) offset / totalSize * 100.0f)));
                }
            }
            
            outputStream.flush();
            Log.i(TAG, "✅ 全部写入成功: " + offset + " 字节");
            return true;
            
        } catch (IOException e) {
            Log.e(TAG, "❌ 写入失败: " + e.getMessage());
            e.printStackTrace();
            // A write error is treated as a lost link. State is cleared and the generation is
            // bumped before onDisconnected is posted.
            disconnect();
            
            if (connectionCallback != null) {
                mainHandler.post(new SppCallbackRunnable(connectionCallback, 1));
            }
            return false;
        }
    }
    
    /**
     * 断开连接
     */
    public void disconnect() {
        Log.i(TAG, "断开SPP连接");
        // A connect still running is cancelled.
        connectGeneration++;
        isConnected = false;
        connectedAddress = "";
        connectedName = "";
        
        try {
            // Each close has its own try, so one failure does not stop the others. A field whose
            // close throws keeps its value.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "关闭输入流失败: " + e.getMessage());
        }
        
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "关闭输出流失败: " + e.getMessage());
        }
        
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "关闭Socket失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查是否已连接
     */
    public boolean isConnected() {
        // Stricter than the flag that writeData checks: the socket must also exist and report
        // itself connected.
        return isConnected && bluetoothSocket != null && bluetoothSocket.isConnected();
    }
    
    /**
     * 获取已连接的设备地址
     */
    public String getConnectedAddress() {
        return connectedAddress;
    }
    
    /**
     * 获取已连接的设备名称
     */
    public String getConnectedName() {
        return connectedName;
    }

    /**
     * Both notifiers ignore a null callback and add a prefix to the exception message.
     * CallbackErrorRunnable kinds 3 and 4 call them.
     */
    static void notifySppConnectFailed(ConnectionCallback cb, IOException e) { if (cb != null) cb.onConnectionFailed("SPP连接失败: " + e.getMessage()); }
    static void notifyConnectException(ConnectionCallback cb, Exception e) { if (cb != null) cb.onConnectionFailed("连接异常: " + e.getMessage()); }
}
