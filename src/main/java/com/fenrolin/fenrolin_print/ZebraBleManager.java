/*
 * Keeps one BLE GATT link to a label printer and streams raw bytes to it in MTU-sized chunks. A
 * caller runs init once, then connect, which leads to attemptConnect; the GATT callback then asks
 * for a 512-byte MTU, discovers services once the MTU exchange ends, picks a write characteristic
 * from the vendor service or else the first writable one, and reports through ConnectionCallback
 * on the main thread. Timeouts and failed-status disconnects retry up to three attempts in all,
 * and a generation counter bumped by each connect lets delayed retries from an older connect
 * discard themselves. writeData blocks its caller and paces chunks through writeLock and
 * writeInProgress, which onCharacteristicWrite clears from the GATT callback thread.
 */
package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Zebra打印机BLE连接管理器（单例）
 * 使用 connectGatt 建立BLE GATT连接
 */
public class ZebraBleManager {

    private static final String TAG = "ZebraBleManager";

    /** 最大连接重试次数 */
    static final int MAX_CONNECT_RETRIES = 3;

    // Zebra打印机使用的UUID
    static final UUID ZEBRA_SERVICE_UUID = UUID.fromString("38eb4a80-c570-11e3-9507-0002a5d5c51b");
    /**
     * Looked up inside the vendor service by onServicesDiscovered; the write UUID is the one
     * writeData sends to, and the read UUID only gets notifications enabled.
     */
    static final UUID ZEBRA_WRITE_CHAR_UUID = UUID.fromString("38eb4a82-c570-11e3-9507-0002a5d5c51b");
    static final UUID ZEBRA_READ_CHAR_UUID = UUID.fromString("38eb4a81-c570-11e3-9507-0002a5d5c51b");

    // 客户端特征配置描述符UUID（标准）
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created lazily by getInstance, so every caller shares the same GATT link, retry counters and
     * callback.
     */
    private static ZebraBleManager instance;

    /**
     * Stays null until init finds a BluetoothManager; connect checks it first and reports failure
     * instead of calling getRemoteDevice.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Context context;

    // BLE GATT连接相关
    BluetoothGatt bluetoothGatt;
    /**
     * Non-null only after service discovery picked a writable characteristic; disconnect and
     * failConnection clear it, and writeData refuses to send while it is null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic readCharacteristic;
    /**
     * Set true only in onServicesDiscovered, after a write characteristic is found, not when the
     * GATT link itself comes up, so a link still negotiating MTU or discovering services reads as
     * not connected.
     */
    boolean isConnected = false;
    String connectedAddress = "";

    // 回调
    ConnectionCallback connectionCallback;

    // 主线程Handler
    Handler mainHandler = new Handler(Looper.getMainLooper());

    // 连接超时（20秒）
    private static final long CONNECT_TIMEOUT = 20000;

    // 写入锁
    volatile boolean writeInProgress = false; // GATT回调线程与写入线程共享，需volatile保证可见性
    /**
     * Monitor for the per-packet handshake: writeData sets writeInProgress before each send and
     * waits on this object, and onCharacteristicWrite clears the flag and calls notifyAll under
     * the same lock.
     */
    final Object writeLock = new Object();

    // 当前协商到的MTU大小
    int currentMtu = 20;

    // 当前写入类型：WRITE_TYPE_NO_RESPONSE 或 WRITE_TYPE_DEFAULT
    int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    /** 当前连接重试次数 */
    int connectRetryCount = 0;

    /** 当前正在连接/重连的目标地址（用于重试） */
    String pendingConnectAddress = "";

    /** 连接代次号：每次 connect() 和 disconnect() 时递增。
     *  延迟执行的 runnable 在执行前比对代次号，过期的主动丢弃。 */
    int connectGeneration = 0;

    /** 连接超时 Runnable（用于取消） */
    private Runnable connectionTimeoutRunnable;

    /**
     * 连接回调接口
     */
    public interface ConnectionCallback {
        /** 连接成功 */
        void onConnected(String deviceAddress, String deviceName);

        /** 连接失败 */
        void onConnectionFailed(String errorMessage);

        /** 断开连接 */
        void onDisconnected();
    }

    /**
     * 写入回调接口
     */
    public interface WriteCallback {
        /** 写入失败 */
        void onWriteFailed(String errorMessage);

        /** 写入成功 */
        void onWriteSuccess();
    }

    private ZebraBleManager() {
    }

    /**
     * Synchronized so two threads calling first at the same time cannot each create a separate
     * manager.
     */
    public static synchronized ZebraBleManager getInstance() {
        if (instance == null) {
            instance = new ZebraBleManager();
        }
        return instance;
    }

    /**
     * 初始化蓝牙适配器
     */
    public void init(Context ctx) {
        // Keeps the application context so the later connectGatt call holds a context that lives
        // as long as the process, not the one passed in.
        this.context = ctx.getApplicationContext();
        BluetoothManager bm = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm != null) {
            bluetoothAdapter = bm.getAdapter();
        }
    }

    /**
     * 连接打印机
     * @param deviceAddress 设备MAC地址
     * @param callback 连接回调
     */
    public void connect(String deviceAddress, ConnectionCallback callback) {
        // The callback is read again at each dispatch, so events still pending from an earlier
        // attempt, such as onDisconnected, are delivered to the newest callback.
        this.connectionCallback = callback;
        this.pendingConnectAddress = deviceAddress;
        this.connectRetryCount = 0; // 每次新连接重置重试计数
        // 保存当前连接代次号，供delayed runnable比对，过期任务主动丢弃
        ++connectGeneration;

        // Checked after the generation bump, so a failed call here still invalidates retries that
        // an earlier connect has queued.
        if (bluetoothAdapter == null) {
            Log.e(TAG, "BluetoothAdapter未初始化");
            if (callback != null) {
                callback.onConnectionFailed("蓝牙未初始化");
            }
            return;
        }

        // 如果存在旧的GATT连接，先断开
        if (bluetoothGatt != null) {
            // disconnect closes the old link, clears the characteristics, nulls bluetoothGatt and
            // moves to a new generation, so the deferred attemptConnect starts from empty state.
            disconnect();
            // 等待断开完成后再连接
            mainHandler.postDelayed(new BleIntRunnable(this, connectGeneration, 1), 500);
            return;
        }

        attemptConnect(deviceAddress, false);
    }

    /**
     * 实际执行连接（内部方法）
     * @param autoConnect 是否启用autoConnect模式
     */
    void attemptConnect(String deviceAddress, boolean autoConnect) {
        // Read when the attempt runs rather than when it was scheduled; attemptConnect only runs
        // after a generation match, so this equals the generation of the connect that owns it.
        final int runnableGen = connectGeneration;     // 绑定创建时的代次号
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException, which
            // lands in the generic catch below and is reported as a connection error.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device == null) {
                Log.e(TAG, "找不到设备: " + deviceAddress);
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailed("找不到设备");
                }
                return;
            }

            Log.i(TAG, "开始连接Zebra打印机: " + deviceAddress
                    + " (重试: " + connectRetryCount + "/" + MAX_CONNECT_RETRIES
                    + ", autoConnect: " + autoConnect + ")");

            // Every attempt shares the one gattCallback, and the new handle replaces the field
            // that handleConnectTimeout and failConnection later close.
            bluetoothGatt = device.connectGatt(context, autoConnect, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);

            // 设置连接超时
            if (connectionTimeoutRunnable != null) {
                // Drops the previous attempt's timeout so that at most one timeout is pending at a
                // time.
                mainHandler.removeCallbacks(connectionTimeoutRunnable);
            }
            // autoConnect模式使用更长超时
            long timeout = autoConnect ? 30000 : CONNECT_TIMEOUT;
            // First attempts use autoConnect false and time out after 20 s; the retries started by
            // handleConnectTimeout and the failed-disconnect path pass true and get 30 s.
            connectionTimeoutRunnable = () -> handleConnectTimeout(runnableGen);
            mainHandler.postDelayed(connectionTimeoutRunnable, timeout);

        } catch (SecurityException e) {
            Log.e(TAG, "连接权限被拒绝: " + e.getMessage());
            if (connectionCallback != null) {
                connectionCallback.onConnectionFailed("蓝牙权限被拒绝，请授予权限后重试");
            }
        } catch (Exception e) {
            Log.e(TAG, "连接异常: " + e.getMessage());
            if (connectionCallback != null) {
                connectionCallback.onConnectionFailed("连接异常: " + e.getMessage());
            }
        }
    }

    /**
     * 连接超时处理：未达到最大重试次数时以autoConnect模式重试
     * @param runnableGen 超时runnable自带的代次号
     */
    private void handleConnectTimeout(final int runnableGen) {
        // Returns when the link is already usable or bluetoothGatt was cleared, for example by
        // disconnect, failConnection or the failed-status retry path, so a stale timeout does not
        // count as an attempt.
        if (isConnected || bluetoothGatt == null) {
            return;
        }
        Log.w(TAG, "连接超时，尝试重连...");
        try {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        } catch (Exception ignored) {}
        bluetoothGatt = null;

        // Trace: first timeout makes the count 1 and retries, the second makes it 2 and retries,
        // the third makes it 3 and reports failure, so at most three connectGatt calls come from
        // timeouts.
        connectRetryCount++;
        if (connectRetryCount < MAX_CONNECT_RETRIES) {
            // The count was just incremented and is at least 1 here, so every retry from this path
            // uses autoConnect.
            boolean useAutoConnect = (connectRetryCount >= 1);
            Log.i(TAG, "重试连接 " + connectRetryCount + "/" + MAX_CONNECT_RETRIES);
            mainHandler.postDelayed(() -> {
                // 代次已过期 → 丢弃，避免污染新连接
                if (runnableGen == connectGeneration) {
                    // Reuses pendingConnectAddress, which connect set; it is never cleared, so it
                    // still names the last target requested.
                    attemptConnect(pendingConnectAddress, useAutoConnect);
                }
            }, 1000);
            return;
        }

        Log.e(TAG, "连接失败，已达到最大重试次数");
        if (connectionCallback != null) {
            connectionCallback.onConnectionFailed("连接超时，请确保打印机已开启并靠近手机");
        }
    }

    /**
     * GATT回调
     */
    private final BluetoothGattCallback gattCallback = new ZebraGattCallback(this) {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "连接状态变化: status=" + status + ", newState=" + newState);

            // A connected state with a non-success status matches neither branch and is only
            // logged.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "GATT已连接，请求MTU并发现服务...");
                try {
                    // 请求最大MTU（512），在onMtuChanged中再发现服务
                    gatt.requestMtu(512);
                } catch (SecurityException e) {
                    Log.e(TAG, "请求MTU或发现服务权限被拒绝: " + e.getMessage());
                    // 权限被拒绝，不再重试
                    failConnection("蓝牙权限被拒绝");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "GATT已断开, status=" + status);
                // 释放GATT资源
                try { gatt.close(); } catch (Exception ignored) {}

                // 连接失败时自动重试
                if (status != BluetoothGatt.GATT_SUCCESS && !isConnected
                        && connectRetryCount < MAX_CONNECT_RETRIES) {
                    Log.w(TAG, "连接失败 (status=" + status + ")，准备重试...");
                    // Cancelled before rescheduling so the pending timeout of the failed attempt
                    // cannot also bump the retry count.
                    cancelConnectionTimeout();
                    bluetoothGatt = null;
                    connectRetryCount++;
                    final int runnableGen2 = connectGeneration;
                    mainHandler.postDelayed(new BleIntRunnable(this, runnableGen2, 0), 1500);
                    return;
                }

                // A link that never came up and has no retries left is a failed connect.
                if (status != BluetoothGatt.GATT_SUCCESS && !isConnected) {
                    failConnection("连接失败，已达到最大重试次数");
                    return;
                }

                // 断开连接
                cancelConnectionTimeout();
                isConnected = false;
                connectedAddress = "";
                writeCharacteristic = null;
                readCharacteristic = null;
                bluetoothGatt = null;
                // 通知断开连接
                mainHandler.post(new MultiTaskRunnable(2, this));
            }
        }

        /**
         * MTU协商完成回调：记录协商到的MTU，然后发现服务
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "MTU变更: " + mtu + ", status=" + status);
            // On a failed exchange currentMtu keeps its old value, 20 at start, and writeData then
            // clamps the packet size to 20 bytes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                currentMtu = mtu;
                Log.i(TAG, "MTU已更新为: " + currentMtu);
            }
            // MTU协商后发现服务
            try {
                // Runs whether or not the MTU exchange succeeded, so a refused MTU still leads to
                // a usable link with small packets.
                gatt.discoverServices();
            } catch (SecurityException e) {
                Log.e(TAG, "发现服务权限被拒绝: " + e.getMessage());
                failConnection("蓝牙权限被拒绝");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "服务发现完成: status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 先打印所有发现的服务用于调试
                List<BluetoothGattService> services = gatt.getServices();
                Log.i(TAG, "===== 发现的所有服务 =====");
                for (BluetoothGattService svc : services) {
                    Log.d(TAG, "服务: " + svc.getUuid().toString());
                    for (BluetoothGattCharacteristic chr : svc.getCharacteristics()) {
                        Log.d(TAG, "  特征: " + chr.getUuid().toString()
                            + " 属性: " + chr.getProperties());
                    }
                }
                Log.i(TAG, "===== 服务列表结束 =====");

                // 尝试获取Zebra专用服务
                BluetoothGattService service = gatt.getService(ZEBRA_SERVICE_UUID);
                if (service != null) {
                    Log.i(TAG, "找到Zebra服务");
                    writeCharacteristic = service.getCharacteristic(ZEBRA_WRITE_CHAR_UUID);
                    if (writeCharacteristic != null) {
                        Log.i(TAG, "找到写特征");
                        // 检测写特征属性，优选NO_RESPONSE
                        int props = writeCharacteristic.getProperties();
                        Log.i(TAG, "写特征属性: " + props);
                        // No-response writes are preferred because writeData then skips the wait
                        // for a write callback; if neither write bit is set, writeType keeps its
                        // previous value.
                        if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                            Log.i(TAG, "使用WRITE_TYPE_NO_RESPONSE");
                        } else if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                            Log.i(TAG, "使用WRITE_TYPE_DEFAULT");
                        }
                    } else {
                        Log.e(TAG, "未找到写特征");
                    }

                    readCharacteristic = service.getCharacteristic(ZEBRA_READ_CHAR_UUID);
                    if (readCharacteristic != null) {
                        Log.i(TAG, "找到读特征");
                        // Enables notifications only when the read characteristic exists; the
                        // descriptor write it issues is not awaited before the link is marked
                        // ready.
                        enableNotification(gatt, readCharacteristic);
                    }

                    if (writeCharacteristic != null) {
                        cancelConnectionTimeout();
                        // Set before onConnected is posted, so a listener that calls writeData
                        // from onConnected already passes its readiness check.
                        isConnected = true;
                        connectedAddress = gatt.getDevice().getAddress();

                        // 通知连接成功
                        mainHandler.post(new GattRunnable(this, gatt, 0));
                    } else {
                        failConnection("未找到写特征");
                    }
                } else {
                    // 如果找不到Zebra服务，尝试查找任何可写的特征
                    Log.w(TAG, "未找到Zebra专用服务，尝试查找可写特征...");
                    // Takes the first characteristic, in service discovery order, that has either
                    // write property; the inner break and the check below leave both loops at the
                    // first match.
                    for (BluetoothGattService svc : services) {
                        for (BluetoothGattCharacteristic chr : svc.getCharacteristics()) {
                            int props = chr.getProperties();
                            if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                                || (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                Log.i(TAG, "找到可写特征: " + chr.getUuid().toString()
                                    + " 属性: " + props);
                                writeCharacteristic = chr;
                                // 检测写特征属性，优选NO_RESPONSE
                                if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                                    Log.i(TAG, "使用WRITE_TYPE_NO_RESPONSE");
                                } else {
                                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                                    Log.i(TAG, "使用WRITE_TYPE_DEFAULT");
                                }
                                break;
                            }
                        }
                        if (writeCharacteristic != null) break;
                    }

                    if (writeCharacteristic != null) {
                        cancelConnectionTimeout();
                        isConnected = true;
                        connectedAddress = gatt.getDevice().getAddress();

                        mainHandler.post(new GattRunnable(this, gatt, 1));
                    } else {
                        Log.e(TAG, "未找到任何可写特征");
                        failConnection("未找到可写特征");
                    }
                }
            } else {
                Log.e(TAG, "服务发现失败: " + status);
                failConnection("服务发现失败");
            }
        }

        /**
         * 收到通知（打印机返回的数据）
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Incoming data is only measured and logged; nothing here passes it on to a caller.
            byte[] data = characteristic.getValue();
            if (data != null) {
                Log.d(TAG, "收到通知数据: " + data.length + " 字节");
            }
        }

        /**
         * 写入完成回调
         * 无论成功失败都释放writeLock，唤醒等待中的写入线程
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // writeData only learns that a callback arrived, not its status, which is only logged
            // below.
            synchronized (writeLock) {
                writeInProgress = false;
                writeLock.notifyAll();
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "特征写入失败: " + status);
            }
        }
    };

    /**
     * 取消连接超时
     */
    void cancelConnectionTimeout() {
        if (connectionTimeoutRunnable != null) {
            mainHandler.removeCallbacks(connectionTimeoutRunnable);
            // Nulling the field makes repeat calls no-ops and lets attemptConnect skip its own
            // removeCallbacks.
            connectionTimeoutRunnable = null;
        }
    }

    /**
     * 启用通知
     */
    void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return;
        }

        // Turns on local delivery of changes to onCharacteristicChanged; the descriptor write
        // below asks the device itself to send notifications.
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            Log.d(TAG, "已启用通知");
        }
    }

    /**
     * 连接失败清理
     */
    void failConnection(String errorMessage) {
        // Called from the GATT callback thread; it closes the handle and clears the
        // characteristics but leaves connectRetryCount and pendingConnectAddress as they are.
        cancelConnectionTimeout();
        isConnected = false;
        writeCharacteristic = null;
        readCharacteristic = null;

        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (Exception ignored) {}
            bluetoothGatt = null;
        }

        // The message is captured by the runnable, and the callback is read when the post runs
        // on the main thread.
        mainHandler.post(new CallbackErrorRunnable(this, errorMessage, 0));
    }

    static void connectZebraPrinter(ZebraBleManager manager, int generation) {
        // 代次已过期 → 期间有新的connect()调用，丢弃本次
        if (generation == manager.connectGeneration) {
            manager.attemptConnect(manager.pendingConnectAddress, false);
        }
    }

    static void notifyConnectionFailed(ZebraBleManager manager, String errorMessage) {
        if (manager.connectionCallback != null) {
            manager.connectionCallback.onConnectionFailed(errorMessage);
        }
    }

    /**
     * 断开与打印机的连接
     */
    public void disconnect() {
        // Resets the retry count and clears the ready state and characteristics. A new
        // connectGeneration drops retries still queued; the stored callback stays.
        connectGeneration++;
        cancelConnectionTimeout();
        isConnected = false;
        connectedAddress = "";
        writeCharacteristic = null;
        readCharacteristic = null;
        connectRetryCount = 0;

        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "断开连接权限被拒绝: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "断开连接异常: " + e.getMessage());
            }
            bluetoothGatt = null;
        }
    }

    /**
     * 写入数据到打印机
     *
     * 按MTU分包发送，每包最多重试20次：
     * - NO_RESPONSE写入：发送成功后短暂休眠即继续
     * - DEFAULT写入：最多等待500ms的写回调，超时则重试
     * - 写请求繁忙时按重试次数递增退避
     */
    public boolean writeData(byte[] data) {
        // Blocks the calling thread with sleeps and waits until every chunk is sent or one chunk
        // fails, and returns true only after the last byte goes out.
        Log.i(TAG, "writeData被调用，数据大小: " + data.length);
        Log.d(TAG, "连接状态: isConnected=" + isConnected
                + ", gatt=" + (bluetoothGatt != null)
                + ", writeChar=" + (writeCharacteristic != null));

        if (!isConnected || bluetoothGatt == null || writeCharacteristic == null) {
            Log.e(TAG, "未连接或写特征不可用");
            return false;
        }

        // 写入前重置writeInProgress
        synchronized (writeLock) {
            // Clears a flag left set by an earlier transfer that returned early, so the first
            // packet does not wait 500 ms for a callback that will never come.
            writeInProgress = false;
        }

        try {
            // A fixed 100 ms pause before the first packet, taken on every call.
            Thread.sleep(100);

            // 分包大小：MTU减去3字节头，限制在20~500字节之间
            int mtuPayload = currentMtu - 3;
            if (mtuPayload > 500) mtuPayload = 500;
            if (mtuPayload < 20) mtuPayload = 20;

            int MAX_PACKET_SIZE = mtuPayload;
            int totalBytes = data.length;
            // Ceiling division; e.g. 1200 bytes at 500 per packet gives 3 packets of 500, 500 and
            // 200 bytes.
            int packetCount = (totalBytes + MAX_PACKET_SIZE - 1) / MAX_PACKET_SIZE;

            boolean noResponse = (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            Log.i(TAG, "开始发送: " + totalBytes + " 字节"
                    + ", MTU: " + currentMtu
                    + ", 分包: " + MAX_PACKET_SIZE + "字节 x " + packetCount + "包"
                    + ", 写入类型: " + (noResponse ? "NO_RESPONSE" : "DEFAULT"));

            int offset = 0;
            long startTime = System.currentTimeMillis();
            int totalRetries = 0;

            while (offset < totalBytes) {
                int chunkSize = Math.min(MAX_PACKET_SIZE, totalBytes - offset);
                byte[] chunk = new byte[chunkSize];
                System.arraycopy(data, offset, chunk, 0, chunkSize);

                boolean success = false;
                int retry = 0;

                // Each chunk gets up to 20 tries; retry grows only on failed or unconfirmed sends,
                // never on success.
                while (!success && retry < 20) {
                    // === 等待上一个包的写回调 ===
                    synchronized (writeLock) {
                        // Waits at most 500 ms for the previous packet's callback, then marks this
                        // packet in flight whether the callback came or not.
                        if (writeInProgress) {
                            try {
                                writeLock.wait(500);
                            } catch (InterruptedException ignored) {}
                        }
                        writeInProgress = true;
                    }

                    // === 发送 ===
                    try {
                        int result;
                        // From API 33 the call returns a status code directly; older releases
                        // return a boolean, mapped here to GATT_SUCCESS or -1 so both paths share
                        // the checks below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            result = bluetoothGatt.writeCharacteristic(
                                    writeCharacteristic, chunk, writeType);
                        } else {
                            writeCharacteristic.setValue(chunk);
                            writeCharacteristic.setWriteType(writeType);
                            result = bluetoothGatt.writeCharacteristic(writeCharacteristic)
                                    ? BluetoothGatt.GATT_SUCCESS : -1;
                        }

                        if (result == BluetoothGatt.GATT_SUCCESS) {
                            // With no response there is no callback to wait for, so the flag is
                            // cleared at once and a 5 ms pause paces packets; continue then leaves
                            // the retry loop because success is true.
                            if (noResponse) {
                                synchronized (writeLock) {
                                    writeInProgress = false;
                                    success = true;
                                }
                                Thread.sleep(5);
                                continue;
                            }
                            // 普通写入：等待回调
                            synchronized (writeLock) {
                                long ws = System.currentTimeMillis();
                                // Polls in 10 ms waits for up to 500 ms; onCharacteristicWrite
                                // clearing the flag ends the loop early and marks the chunk sent.
                                while (writeInProgress && System.currentTimeMillis() - ws < 500) {
                                    try { writeLock.wait(10); } catch (InterruptedException e) { break; }
                                }
                                // No callback within 500 ms counts as a failed try: the same chunk
                                // is sent again after 30 ms.
                                if (writeInProgress) {
                                    writeInProgress = false;
                                    retry++;
                                    totalRetries++;
                                    Thread.sleep(30);
                                } else {
                                    success = true;
                                }
                            }
                            continue;
                        }

                        // Busy backoff grows linearly: retry 1 waits 80 ms, retry 2 waits 110 ms,
                        // and retry 20 would wait 650 ms.
                        if (result == 201 /* 写请求繁忙 */) {
                            long delay;
                            synchronized (writeLock) {
                                writeInProgress = false;
                                retry++;
                                totalRetries++;
                                delay = retry * 30 + 50;
                            }
                            Thread.sleep(delay);
                            continue;
                        }

                        // Any other status gets a flat 30 ms pause before the same chunk is
                        // resent.
                        synchronized (writeLock) {
                            writeInProgress = false;
                            retry++;
                            totalRetries++;
                        }
                        Log.w(TAG, "写入返回错误: " + result + ", 重试: " + retry);
                        Thread.sleep(30);
                    } catch (SecurityException e) {
                        Log.e(TAG, "写入权限被拒绝: " + e.getMessage());
                        // A permission failure leaves the retry loop with success false, so the
                        // check below returns false for this chunk.
                        break;
                    } catch (Exception e) {
                        // Unlike the other failure paths this one raises retry but not
                        // totalRetries, so the final log can show fewer retries than happened.
                        synchronized (writeLock) {
                            writeInProgress = false;
                            retry++;
                        }
                        Log.w(TAG, "写入异常: " + e.getMessage() + ", 重试: " + retry);
                        Thread.sleep(30);
                    }
                }

                // Earlier chunks have already gone out, so the printer may hold a partial job when
                // this returns false.
                if (!success) {
                    Log.e(TAG, "写入失败: " + offset + "/" + totalBytes + ", 重试: " + retry);
                    return false;
                }

                offset += chunkSize;

                // 每4KB输出一次进度
                if (offset % 4096 == 0 || offset == totalBytes) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Bytes per second divided by 1024; e.g. 20480 bytes in 2000 ms gives 10.0
                    // KB/s, and the elapsed check avoids dividing by zero on very fast sends.
                    float speed = elapsed > 0 ? (offset * 1000.0f / elapsed / 1024) : 0;
                    Log.d(TAG, String.format("进度: %d/%d (%.0f%%) %.1fKB/s",
                            offset, totalBytes, offset * 100.0f / totalBytes, speed));
                }
            }

            long totalTime = System.currentTimeMillis() - startTime;
            float avgSpeed = totalTime > 0 ? (totalBytes * 1000.0f / totalTime / 1024) : 0;
            Log.i(TAG, String.format("完成: %d字节, %dms, %.1fKB/s, 重试%d",
                    totalBytes, totalTime, avgSpeed, totalRetries));
            return true;

        } catch (Exception e) {
            Log.e(TAG, "写入异常: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取当前连接的设备地址
     */
    public String getConnectedAddress() {
        return connectedAddress;
    }

    /**
     * 检查是否已连接
     */
    public boolean isConnected() {
        // Needs both the ready flag and a live handle, so a link that is still connecting or was
        // just torn down reads as not connected.
        return isConnected && bluetoothGatt != null;
    }

    /**
     * 检测是否为Zebra打印机
     * 通过名称检查
     */
    public static boolean isZebraPrinter(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }

        // Uppercasing makes the match case-insensitive; the brand word may appear anywhere, while
        // the model prefixes must start the name.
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

    /**
     * 检测打印机是否仅支持CPCL协议
     * 名称含"ZQ1"或"ZQ2"时视为CPCL-only
     */
    public static boolean isCpclOnlyZebra(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }
        String name = deviceName.toUpperCase(Locale.ROOT);
        // Matches anywhere in the name, not only as a prefix; e.g. "ab-zq1x" becomes "AB-ZQ1X" and
        // returns true, and the result does not depend on isZebraPrinter.
        return name.contains("ZQ1") || name.contains("ZQ2");
    }
}
