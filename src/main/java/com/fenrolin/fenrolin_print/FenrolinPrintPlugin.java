/*
 * Connects a Flutter MethodChannel to Bluetooth printer discovery, connection and label printing
 * on Android. A "start" call clears the shared pairedDevices list and refills it from bonded
 * devices, classic discovery broadcasts and an unfiltered BLE scan. Each update sends the whole
 * list to Dart as bluetooth_list, and the plugin connects as soon as the device whose MAC equals
 * blueAddress appears. connectBlueTooth picks the link from the resolved name: names accepted by
 * ZebraBleManager.isZebraPrinter try ZebraSppManager and then ZebraBleManager, and all others open
 * a gprinter TSC connection through Printer. Connection changes reach Dart as a JSON "connect"
 * event and print jobs report back as "print_result". The flags isConnect, isScanning and the
 * per-link booleans, together with blueAddress and blueName, are shared between the channel
 * handler and these asynchronous callbacks.
 */
package com.fenrolin.fenrolin_print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FenrolinPrintPlugin  Flutter 打印插件主类
 *
 * 职责：
 *  - 管理蓝牙打印机的连接（经典蓝牙 / BLE / Zebra SDK/SPP/BLE）
 *  - 提供打印方法（标签、位图）
 *  - 与 Dart 端通过 MethodChannel 通信
 *
 * 连接方式：
 *  - Zebra 打印机：先使用经典蓝牙 SPP，失败后使用自定义 BLE
 *  - 其他打印机：经典蓝牙，TSC 指令集
 */
public class FenrolinPrintPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    //region === 基础状态 ===
    Context context;
    /**
     * Set in onAttachedToEngine and used for every event sent to Dart: bluetooth_list, connect and
     * print_result.
     */
    MethodChannel channel;
    /**
     * Holds Printer.getInstance() from onAttachedToEngine, but the connect, write and close paths
     * here all go through Printer's static methods rather than this field.
     */
    Printer printer = null;
    /**
     * One Gson instance serializes both the device list and the connect result maps.
     */
    Gson gson = new Gson();
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    /**
     * One list of every device seen since the last "start": bonded devices, classic discovery hits
     * and named BLE advertisers. Each adder first scans it for the MAC, so entries are unique by
     * address. The whole list, not just the new entry, is serialized for bluetooth_list and for
     * the "list" call.
     */
    private List<BluetoothParameter> pairedDevices = new ArrayList<>();
    /**
     * MAC of the printer to auto-connect. "start" replaces it with the call's blueAddress
     * argument, which may be null, and each success callback overwrites it with the connected
     * address, which is what the next "start" compares against.
     */
    private String blueAddress;
    /**
     * Last known printer name. connectBlueTooth and connectZebraBle set it before a link exists,
     * success callbacks overwrite it, and connect events echo it back to Dart.
     */
    String blueName;
    /**
     * Fetched lazily in "start" and "connect"; addBondedDevices and startBleScan return early
     * while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * True after any successful link, whether gprinter or one of the managers; failure, disconnect
     * and "close" clear it.
     */
    private boolean isConnect = false;
    /**
     * Guards against a second startScan with the same callback. It is set before startScan and
     * cleared by stopBleScan, by onScanFailed or when the start throws.
     */
    private boolean isScanning = false;
    /**
     * Keeps receiver registration and unregistration paired; initBroadcast and
     * onDetachedFromActivity both check it.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Set in onAttachedToActivity. Toasts, permission requests, runOnUiThread posts and receiver
     * registration all go through it, so they depend on an attached activity.
     */
    Activity activity;
    //endregion

    //region === Zebra 打印机状态 ===
    boolean isZebraSdkConnected = false;
    /**
     * Each flag records which manager link this plugin opened. "start" counts a link as active
     * only when its flag and the manager's isConnected() both hold, and "start" and "close"
     * disconnect only the flagged managers.
     */
    boolean isZebraSppConnected = false;
    boolean isZebraBleConnected = false;
    /**
     * Fetched from the adapter on each startBleScan; stopBleScan needs this same scanner and
     * bleScanCallback to end the scan.
     */
    private BluetoothLeScanner bleScanner;

    // Zebra 打印机服务 UUID
    private static final String ZEBRA_SERVICE_UUID = "38EB4A80-C570-11E3-9507-0002A5D5C51B";
    //endregion

    //region === 经典蓝牙 BroadcastReceiver ===
    /**
     * 经典蓝牙设备发现接收器
     * 扫描时收集设备并发送到 Dart 端
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each registered action. Only ACTION_FOUND is acted on;
        // discovery-finished and state-change broadcasts pass through with no effect.
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                // 找到设备
                BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device == null) return;
                try {
                    BluetoothParameter blueTooth = new BluetoothParameter();
                    // Bundle.getShort returns 0 when EXTRA_RSSI is absent, so the strength string
                    // is then "0", the same value stored for bonded devices.
                    int rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    // getDeviceNameSafely yields "Unknown" instead of null, so classic results are
                    // never dropped for lacking a name, unlike BLE results.
                    String name = getDeviceNameSafely(device);
                    String address = device.getAddress();

                    blueTooth.setBluetoothName(name);
                    blueTooth.setBluetoothMac(address);
                    blueTooth.setBluetoothStrength(rssi+"");
                    // A device already present from the bonded list or the BLE scan is skipped
                    // entirely; a bonded target was connected when the bonded list was read.
                    for (BluetoothParameter dev : pairedDevices) {
                        if (dev.getBluetoothMac().equals(address)) return;
                    }
                    System.out.println("经典蓝牙发现设备: " + name + " (" + address + ")");
                    // Added only after the duplicate check, so each MAC appears at most once in
                    // what Dart receives.
                    pairedDevices.add(blueTooth);
                    // 使用Gson将设备列表转换为JSON字符串
                    String json = gson.toJson(pairedDevices);
                    // 使用MethodChannel发送数据到Flutter
                    channel.invokeMethod("bluetooth_list", json);
                    // 自动连接指定打印机
                    if (!TextUtils.isEmpty(blueAddress) && blueAddress.equals(address)) {
                        System.out.println("找到目标蓝牙设备: " + name + " (" + address + ")");
                        // connectBlueTooth looks the name up in pairedDevices, which already holds
                        // this entry, so the classifier sees the discovered name.
                        connectBlueTooth(address);
                    }
                }catch (SecurityException e) {
                    System.out.println("处理蓝牙设备时权限被拒绝: " + e.getMessage());
                }
            }
        }
    };
    //endregion

    //region === com.gprinter 连接回调 ===
    /**
     * com.gprinter 连接状态回调
     * 连接成功/失败/断开时更新状态并通知 Dart 端
     */
    CallbackListener callbackListener=new CallbackListener() {
        // The gprinter callbacks with empty bodies (connecting, check command, received data)
        // produce no event for Dart.
        @Override public void onConnecting() {}
        /**
         * 连接成功监听
         */
        @Override
        public void onSuccess(PrinterDevices devices) {
            // Called by the gprinter library after Printer.connect succeeds. The reported MAC and
            // name replace blueAddress and blueName, so a later "start" with the same address only
            // re-reports this link.
            isConnect = true;
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("connect", 1);
            resultMap.put("blueAddress",devices.getMacAddress());
            resultMap.put("blueName",devices.getBlueName());
            blueName = devices.getBlueName();
            blueAddress = devices.getMacAddress();
            String result = gson.toJson(resultMap);
            // The toast shows the raw JSON text that is sent to Dart.
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            // Dart receives a JSON string with connect set to 1 plus blueAddress and blueName;
            // failure and disconnect send only connect set to 0.
            channel.invokeMethod("connect", result);
        }
        /**
         * 连接失败监听
         */
        @Override
        public void onFailure() {
            // Failure and disconnect clear isConnect but leave blueAddress, so a following "start"
            // with the same address still rescans because no link is active.
            isConnect = false;
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("connect", 0);
            String result = gson.toJson(resultMap);
            channel.invokeMethod("connect", result);
        }

        @Override public void onCheckCommand() {}

        /**
         * 断开连接
         */
        @Override
        public void onDisconnect() {
            isConnect = false;
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("connect", 0);
            String result = gson.toJson(resultMap);
            channel.invokeMethod("connect", result);
        }
        @Override public void onReceive(byte[] data) {}
    };
    //endregion

    //region === BLE 扫描回调 ===
    /**
     * BLE扫描回调
     */
    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The name is resolved in this order: device.getName(), then the advertised name in
            // the scan record, then a made-up name when the Zebra service UUID is advertised. A
            // SecurityException from getName only skips the first step.
            try {
                BluetoothDevice device = result.getDevice();
                if (device == null) return;

                String address = device.getAddress();
                String name = null;
                
                // 安全获取设备名称（Android 12+ 需要权限）
                try {
                    name = device.getName();
                } catch (SecurityException e) {
                    // 权限问题，尝试从扫描记录获取
                }

                // 如果设备名称为空，尝试从扫描记录获取
                if ((name == null || name.isEmpty()) && result.getScanRecord() != null) {
                    name = result.getScanRecord().getDeviceName();
                }

                // 检查是否为Zebra打印机（通过UUID或名称）
                boolean isZebraService = hasZebraServiceUuid(result);

                // For a usual 17-character colon-separated MAC, substring(length - 5) keeps the
                // last two octets and the colon between them, giving a label of the form "Zebra
                // Printer (XX:YY)".
                if ((name == null || name.isEmpty()) && isZebraService) {
                    // 虽然没有名称，但具有Zebra的UUID，使用默认名称
                    name = "Zebra Printer (" + address.substring(address.length() - 5) + ")";
                    System.out.println(">>> 通过UUID发现Zebra打印机: " + address);
                }

                // 如果设备名称为空且不是Zebra打印机，跳过
                if (name == null || name.isEmpty()) return;

                // 检查设备是否已经在列表中
                for (BluetoothParameter dev : pairedDevices) {
                    // Skips MACs already added by the bonded list, classic discovery or an earlier
                    // advertisement, so repeated advertisements of one device do not grow the
                    // list.
                    if (dev.getBluetoothMac().equals(address)) return;
                }

                System.out.println("BLE发现设备: " + name + " (" + address + "), RSSI: " + result.getRssi());

                // 如果是Zebra打印机，标记特别
                if (ZebraBleManager.isZebraPrinter(name) || isZebraService) {
                    // Only logs. Matches get no extra field in the list entry, and
                    // connectBlueTooth later chooses the link type by name alone.
                    System.out.println(">>> 发现Zebra打印机: " + name);
                }

                BluetoothParameter blueTooth = new BluetoothParameter();
                blueTooth.setBluetoothName(name);
                blueTooth.setBluetoothMac(address);
                // The scan result's RSSI is stored as a decimal string, the same form as the
                // classic path.
                blueTooth.setBluetoothStrength(String.valueOf(result.getRssi()));

                pairedDevices.add(blueTooth);

                // 发送到Flutter
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String json = gson.toJson(pairedDevices);
                        channel.invokeMethod("bluetooth_list", json);
                    }
                });

                // 自动连接指定打印机
                if (!TextUtils.isEmpty(blueAddress) && blueAddress.equals(address)) {
                    // Unlike the classic path, the BLE path ends its scan before connecting.
                    // stopBleScan clears isScanning, so a later "start" can scan again.
                    System.out.println("BLE找到目标设备: " + name);
                    // 停止扫描后连接
                    stopBleScan();
                    connectBlueTooth(address);
                }
            } catch (SecurityException e) {
                // A failure for one result is logged and confined to that result, and the scan
                // keeps delivering others.
                System.out.println("BLE扫描结果处理权限被拒绝: " + e.getMessage());
            } catch (Exception e) {
                System.out.println("BLE扫描结果处理异常: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Each batched result goes through onScanResult, so the naming, duplicate and
            // auto-connect rules stay the same.
            System.out.println("BLE批量扫描结果: " + results.size() + " 个设备");
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            String errorMessage;
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    errorMessage = "扫描已在进行中";
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    errorMessage = "应用注册失败，请重启蓝牙";
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    errorMessage = "内部错误，请重启蓝牙";
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    errorMessage = "设备不支持BLE扫描";
                    break;
                default:
                    errorMessage = "未知错误: " + errorCode;
                    break;
            }
            System.out.println("!!! BLE扫描失败: " + errorMessage);
            // Clearing the flag lets the next startBleScan try again. ALREADY_STARTED also clears
            // it even though a scan may still be running.
            isScanning = false;

            // 显示错误提示给用户
            if (activity != null) {
                final String msg = errorMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "BLE扫描失败: " + msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };
    //endregion

    //region === 已配对设备 / 广播注册 ===
    private void addBondedDevices() {
        // Seeds pairedDevices with bonded devices before discovery or the BLE scan can report
        // anything, so the scan handlers' duplicate checks skip bonded MACs. Names come from
        // getDeviceNameSafely.
        System.out.println("========== 获取已配对设备 ==========");
        
        if (mBluetoothAdapter == null) {
            System.out.println("BluetoothAdapter为空");
            return;
        }
        
        try {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            // When the set is null or empty, nothing is added and no bluetooth_list event is sent
            // from here.
            if (bondedDevices == null || bondedDevices.isEmpty()) {
                System.out.println("没有已配对的设备");
                return;
            }
            
            System.out.println("找到 " + bondedDevices.size() + " 个已配对设备");
            for (BluetoothDevice device : bondedDevices) {
                String name = getDeviceNameSafely(device);
                String address = device.getAddress();
                System.out.println("已配对设备: " + name + " (" + address + ")");
                
                // 检查是否是Zebra打印机
                if (ZebraBleManager.isZebraPrinter(name)) {
                    // Only logged; a bonded device matching the classifier is listed like any
                    // other.
                    System.out.println(">>> 已配对的Zebra打印机: " + name);
                }
                
                // 检查是否已经在列表中
                boolean exists = false;
                for (BluetoothParameter dev : pairedDevices) {
                    if (dev.getBluetoothMac().equals(address)) {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists) {
                    BluetoothParameter blueTooth = new BluetoothParameter();
                    blueTooth.setBluetoothName(name);
                    blueTooth.setBluetoothMac(address);
                    blueTooth.setBluetoothStrength("0"); // 已配对设备信号强度未知
                    pairedDevices.add(blueTooth);
                    // The scan handlers skip listed devices, so a bonded target connects here.
                    if (!TextUtils.isEmpty(blueAddress) && blueAddress.equals(address)) {
                        connectBlueTooth(address);
                    }
                }
            }
            
            // 发送到Flutter
            if (!pairedDevices.isEmpty()) {
                // One event carries the whole list after the loop, instead of one event per device
                // as the scan handlers send.
                String json = gson.toJson(pairedDevices);
                channel.invokeMethod("bluetooth_list", json);
            }
        } catch (SecurityException e) {
            System.out.println("获取已配对设备权限被拒绝: " + e.getMessage());
        } catch (Exception e) {
            // A non-security failure partway through leaves the devices added so far in the list
            // without sending it to Dart.
            System.out.println("获取已配对设备失败: " + e.getMessage());
        }
    }
    /**
     * Registers the discovery receiver at most once per activity attachment. isReceiverRegistered
     * is set only after registerReceiver returns, so a failed registration is tried again on the
     * next "start".
     */
    private void initBroadcast(){
        if (isReceiverRegistered) return;
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver is registered on the activity once, at the first start, until the
            // activity detaches. Any exception, for example a null activity, is swallowed, and
            // classic results are then not received.
            activity.registerReceiver(mFindBlueToothReceiver, intentFilter);
            isReceiverRegistered = true;
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region === Connection / Discovery / 打印 ===

    /** 打印位图（HM） */
    private void printBitmapHM(String base64Image, int width, int height, int count, String config) {
        // Queues a HanyinLabelPrintTask on the shared ThreadPoolManager and returns at once. The
        // task receives this plugin, so any result reporting happens inside the task.
        ThreadPoolManager.getInstance().addTask(new HanyinLabelPrintTask(this, config, base64Image, width, height, count));
    }

    /** 打印条码标签 */
    private void printScan(String name, String barcode, String price, String promotePrice, String remark, int type, int sizeType, int quantity, String config) {
        // Picks a label layout by type. Types 7 to 12 go to SunmiPrint, where sizeType 0 picks the
        // plain variant and any other value the _1 variant; type 11 has only one variant. Every
        // other type is built by PrintContent and written on a pool thread. Each branch answers
        // Dart with print_result, apart from the method call's own result.
        if(type==7){
            if(sizeType==0){
                // Type 7 passes name, barcode, price and remark; promotePrice is not used in this
                // branch.
                SunmiPrint.printScan1(name, barcode, price, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is posted to the UI thread, as channel calls require,
                                // and sent as 1 for success and 0 for failure.
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }else {
                SunmiPrint.printScan1_1(name, barcode, price, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }
        }else  if(type==8){
            if(sizeType==0){
                // Types 8, 9 and 12 pass all five text fields to their SunmiPrint layouts.
                SunmiPrint.printScan2(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }else {
                SunmiPrint.printScan2_1(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }
        }else if(type==9){
            if(sizeType==0){
                SunmiPrint.printScan3(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }else {
                SunmiPrint.printScan3_1(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }
        }else  if(type==10){
            if(sizeType==0){
                // Type 10 uses only name, barcode and price with the quantity.
                SunmiPrint.printScan4(name, barcode, price, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }else {
                SunmiPrint.printScan4_1(name, barcode, price, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }
        }else  if(type==11){
            // Type 11 ignores sizeType, barcode, promotePrice and remark.
            SunmiPrint.printScan5(name, price, quantity, config, new PrintResultInteface() {
                @Override
                public void result(boolean isSuccess) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channel.invokeMethod("print_result", isSuccess?1:0);
                        }
                    });
                }
            });
        }else  if(type==12){
            if(sizeType==0){
                SunmiPrint.printScan6(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }else {
                SunmiPrint.printScan6_1(name, barcode, price, promotePrice, remark, quantity, config, new PrintResultInteface() {
                    @Override
                    public void result(boolean isSuccess) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", isSuccess?1:0);
                            }
                        });
                    }
                });
            }
        }else {
            // Types 1 to 5, and any type not matched above, run on a pool thread so the channel
            // handler does not wait for the Bluetooth write.
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                public void run() {
                    try {
                        // Without an open gprinter port, for example before any TSC connection or
                        // after "close", the job is dropped and Dart gets a failure result.
                        if (Printer.getPortManager() == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", false);
                                }
                            });
                            return;
                        }
                        // Each branch builds the whole command byte array in PrintContent and
                        // sends it in one writeDataImmediately call. A type outside 1 to 5 matches
                        // no branch, writes nothing and sends no print_result.
                        if (type == 1) {
                            final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_1(sizeType, name, barcode, price, remark, quantity, config));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", result?1:0);
                                }
                            });
                        } else if (type == 2) {
                            final boolean result = Printer.getPortManager().writeDataImmediately(
                                    PrintContent.getLabelScan_2(sizeType, name, barcode, price, promotePrice, remark, quantity, config));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", result?1:0);
                                }
                            });
                        } else if (type == 3) {
                            // Types 3 and 5 take no sizeType, so their layouts do not vary with
                            // it.
                            final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_3(name, barcode, price,
                                    promotePrice, remark, quantity, config));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", result?1:0);
                                }
                            });
                        } else if (type == 4) {
                            final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_4(sizeType, name, barcode, price, quantity, config));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", result?1:0);
                                }
                            });
                        } else if (type == 5) {
                            final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_5(name, price, quantity, config));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channel.invokeMethod("print_result", result?1:0);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while building or writing the label is reported to Dart as
                        // a failed print.
                        System.out.println("打印错误: " + e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", false);
                            }
                        });
                    } finally {
                        if (Printer.getPortManager() == null) {
                            Printer.close();
                        }
                    }
                }
            });

        }
    }
    /**
     * Follows the pool-thread flow of printScan, but only type 1 renders through PrintContentXml
     * with the application context. Types 2 to 5 send the same PrintContent commands as printScan,
     * and types 7 to 12 are not handled.
     */
    private void printScanBitmap(String name, String barcode, String price, String promotePrice, String remark, int type, int sizeType, int quantity, String config){
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            public void run() {
                try {
                    if (Printer.getPortManager() == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", false);
                            }
                        });
                        return;
                    }
                    if (type == 1) {
                        final boolean result = Printer.getPortManager().writeDataImmediately(PrintContentXml.getLabelScan_1(context,
                                sizeType, name, barcode, price, remark, quantity, config));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", result?1:0);
                            }
                        });
                    } else if (type == 2) {
                        final boolean result = Printer.getPortManager().writeDataImmediately(
                                PrintContent.getLabelScan_2(sizeType, name, barcode, price, promotePrice, remark, quantity, config));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", result?1:0);
                            }
                        });
                    } else if (type == 3) {
                        final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_3(name, barcode, price,
                                promotePrice, remark, quantity, config));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", result?1:0);
                            }
                        });
                    } else if (type == 4) {
                        final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_4(sizeType, name, barcode, price, quantity, config));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", result?1:0);
                            }
                        });
                    } else if (type == 5) {
                        final boolean result = Printer.getPortManager().writeDataImmediately(PrintContent.getLabelScan_5(name, price, quantity, config));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel.invokeMethod("print_result", result?1:0);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("打印错误: " + e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channel.invokeMethod("print_result", false);
                        }
                    });
                } finally {
                    if (Printer.getPortManager() == null) {
                        Printer.close();
                    }
                }
            }
        });
    }
    /** 打印 base64 位图 */
    private void printScanBitmap2(String base64Image, int width, int height, int total,String config) {
        // Queues a ZebraLabelPrintTask. Its constructor takes the quantity before width and
        // height, unlike HanyinLabelPrintTask, so the argument order differs between the two queue
        // calls.
        ThreadPoolManager.getInstance().addTask(new ZebraLabelPrintTask(this, config, base64Image, total, width, height));
    }

    /** 写数据到蓝牙连接 */
    private boolean blueWrite(byte[] bytes) throws IOException {
        // Writes go only through the gprinter port manager, whichever Zebra link may be active;
        // without it nothing is sent.
        boolean isSuccess = Printer.getPortManager() != null && Printer.getPortManager().writeDataImmediately(bytes);
        // The same boolean goes to the log and back to the "blue_write" caller.
        System.out.println(isSuccess ? "发送成功" : "发送失败");
        return isSuccess;
    }

    /** 通过 MAC 地址连接蓝牙打印机 */
    private void connectBlueTooth(String macAddress) {
        // 获取蓝牙设备名称
        String deviceName = "";
        // The name comes from the discovery entry first. getDeviceNameSafely stores "Unknown" for
        // unreadable names, and the next check treats that the same as an empty name.
        for (BluetoothParameter bParameter : pairedDevices) {
            if (bParameter.getBluetoothMac().equals(macAddress)) {
                deviceName = bParameter.getBluetoothName();
                break;
            }
        }

        // 如果名称为空，尝试从已配对设备获取
        if (TextUtils.isEmpty(deviceName) || "Unknown".equals(deviceName)) {
            // 尝试从BluetoothAdapter获取已配对设备的名称
            try {
                if (mBluetoothAdapter != null) {
                    // getRemoteDevice returns an object for any well-formed MAC, even an unbonded
                    // one, so getName may still be null. A malformed MAC throws
                    // IllegalArgumentException, which the catch below logs.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
                    if (device != null && device.getName() != null) {
                        deviceName = device.getName();
                        System.out.println("从已配对设备获取名称: " + deviceName);
                    }
                }
            } catch (Exception e) {
                System.out.println("获取已配对设备名称失败: " + e.getMessage());
            }
        }

        System.out.println("连接蓝牙设备: " + deviceName + " (" + macAddress + ")");

        // 检查是否是Zebra打印机
        if (ZebraBleManager.isZebraPrinter(deviceName)) {
            // The link type depends only on the resolved name; an empty or "Unknown" name is
            // passed to isZebraPrinter unchanged.
            System.out.println("检测到Zebra打印机，使用BLE连接: " + deviceName);
            connectZebraBle(macAddress, deviceName);
        } else {
            System.out.println("使用传统蓝牙连接，指令集: TSC");
            // Connection outcomes arrive in callbackListener, which sets isConnect and sends the
            // connect event.
            Printer.connect(new PrinterDevices.Build()
                    .setContext(context)
                    .setConnMethod(ConnMethod.BLUETOOTH)
                    .setMacAddress(macAddress)
                    .setCommand(Command.TSC)
                    .setCallbackListener(callbackListener)
                    .build());
            // blueName is set at once; onSuccess later overwrites it with the name the library
            // reports.
            blueName = deviceName;
            isZebraBleConnected = false;  // 重置BLE连接状态
            SunmiPrint.initPrinter(context);
            HanPrint.initPrinter(context);
        }
    }

    /** 使用自定义BLE管理器连接Zebra打印机 */
    private void connectWithCustomBle(String macAddress, String deviceName) {
        // init runs again on every custom BLE attempt as well as at engine attachment. The
        // callbacks may run off the main thread, so each Dart event is posted with runOnUiThread.
        ZebraBleManager.getInstance().init(context);
        ZebraBleManager.getInstance().connect(macAddress, new ZebraBleManager.ConnectionCallback() {
            @Override
            public void onConnected(String address, String name) {
                System.out.println("Zebra BLE连接成功: " + name + " (" + address + ")");
                // The flags are set before the UI post, so a "start" arriving meanwhile already
                // sees the link as active; isZebraSppConnected is left unchanged here.
                isConnect = true;
                isZebraBleConnected = true;
                isZebraSdkConnected = false;
                blueAddress = address;
                // A missing name keeps the one connectZebraBle stored.
                if (name != null && !name.isEmpty()) {
                    blueName = name;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 1);
                        resultMap.put("blueAddress", address);
                        resultMap.put("blueName", blueName);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }

            @Override
            public void onConnectionFailed(String error) {
                System.out.println("Zebra BLE连接失败: " + error);
                // Custom BLE is the last fallback: its failure ends the attempt and Dart gets
                // connect set to 0.
                isConnect = false;
                isZebraBleConnected = false;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 0);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                System.out.println("Zebra BLE已断开");
                isConnect = false;
                isZebraBleConnected = false;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 0);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }
        });
    }

    /** 使用经典蓝牙SPP方式连接Zebra打印机 */
    private void connectWithSpp(String macAddress, String deviceName) {
        // Each SPP attempt ends either in onConnected or, through onConnectionFailed, in a custom
        // BLE attempt, so Dart gets no failure event from this stage.
        ZebraSppManager.getInstance().connect(macAddress, new ZebraSppManager.ConnectionCallback() {
            @Override
            public void onConnected(String address, String name) {
                System.out.println("Zebra SPP连接成功: " + name + " (" + address + ")");
                isConnect = true;
                // Success makes SPP the only flagged link by clearing the SDK and BLE flags, so
                // "close" and "start" disconnect just this manager.
                isZebraSppConnected = true;
                isZebraSdkConnected = false;
                isZebraBleConnected = false;
                blueAddress = address;
                if (name != null && !name.isEmpty()) {
                    blueName = name;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 1);
                        resultMap.put("blueAddress", address);
                        resultMap.put("blueName", blueName);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }

            @Override
            public void onConnectionFailed(String error) {
                // Failure falls through to connectWithCustomBle with the same MAC and name.
                // isConnect is not touched here, so the earlier state stands until the BLE result
                // arrives.
                System.out.println("Zebra SPP连接失败: " + error + "，尝试使用自定义BLE连接");
                // SPP失败，尝试使用自定义BLE
                connectWithCustomBle(macAddress, deviceName);
            }

            @Override
            public void onDisconnected() {
                System.out.println("Zebra SPP已断开");
                // A dropped SPP link is not retried; Dart is told connect 0.
                isConnect = false;
                isZebraSppConnected = false;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 0);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }
        });
    }

    /** 使用Zebra SDK连接Zebra打印机 */
    private void connectWithZebraSdk(String macAddress, String deviceName) {
        ZebraSdkManager.getInstance().connect(macAddress, new ZebraSdkManager.ConnectionCallback() {
            @Override
            public void onConnected(String address) {
                System.out.println("Zebra SDK连接成功: " + deviceName + " (" + address + ")");
                isConnect = true;
                isZebraSdkConnected = true;
                isZebraBleConnected = false;
                blueAddress = address;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 1);
                        resultMap.put("blueAddress", address);
                        resultMap.put("blueName", blueName);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }

            @Override
            public void onConnectionFailed(String error) {
                System.out.println("Zebra SDK连接失败: " + error + "，尝试使用自定义BLE连接");
                // Zebra SDK失败，尝试使用自定义BLE
                connectWithCustomBle(macAddress, deviceName);
            }

            @Override
            public void onDisconnected() {
                System.out.println("Zebra SDK已断开");
                isConnect = false;
                isZebraSdkConnected = false;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("connect", 0);
                        String result = gson.toJson(resultMap);
                        channel.invokeMethod("connect", result);
                    }
                });
            }
        });
    }

    /** 连接Zebra打印机（先使用经典蓝牙SPP，失败后使用自定义BLE） */
    private void connectZebraBle(String address, String deviceName) {
        // blueName is set before any link exists, so the SPP and BLE success callbacks can fall
        // back to it when they report no name.
        blueName = deviceName;

        // 经典蓝牙SPP方式
        System.out.println("尝试使用经典蓝牙SPP连接Zebra打印机: " + deviceName);
        connectWithSpp(address, deviceName);
    }

    /** 安全获取蓝牙设备名称，处理SecurityException */
    private String getDeviceNameSafely(BluetoothDevice device) {
        // Returns "Unknown" for a null device, a null or empty name, or a SecurityException when
        // the connect permission is missing, so callers always get a non-null string.
        if (device == null) return "Unknown";
        try {
            String name = device.getName();
            if (name == null || name.isEmpty()) {
                return "Unknown";
            }
            return name;
        } catch (SecurityException e) {
            System.out.println("获取设备名称权限被拒绝: " + e.getMessage());
            return "Unknown";
        }
    }

    /** 检查BLE扫描所需权限 */
    private boolean hasBleScanPermission() {
        // Gates both BLE scanning and classic discovery. On API 31 and above, a missing
        // BLUETOOTH_CONNECT fails the check even when BLUETOOTH_SCAN is granted.
        if (Build.VERSION.SDK_INT >= 31) { // Android 12
            boolean hasScan = ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasConnect = ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
            System.out.println("Android 12+ 权限检查 - BLUETOOTH_SCAN: " + hasScan + ", BLUETOOTH_CONNECT: " + hasConnect);
            return hasScan && hasConnect;
        } else {
            // Android 11及以下需要位置权限
            boolean hasLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            System.out.println("Android 11及以下 权限检查 - ACCESS_FINE_LOCATION: " + hasLocation);
            return hasLocation;
        }
    }

    /** 请求BLE扫描权限 */
    private void requestBleScanPermission() {
        // The request is asynchronous and its result is not awaited here. The caller returns
        // without scanning, and a later "start" runs the scan once the permission is held.
        if (activity == null) {
            System.out.println("Activity为空，无法请求权限");
            return;
        }
        
        if (Build.VERSION.SDK_INT >= 31) { // Android 12
            System.out.println("请求Android 12+ 蓝牙权限");
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.BLUETOOTH_CONNECT
                    },
                    1001);
        } else {
            // Android 11及以下需要位置权限
            System.out.println("请求位置权限");
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    1001);
        }
    }

    /** 开始BLE扫描 */
    private void startBleScan() {
        // The checks run in order: adapter, location service (log only), permission, scanner, then
        // the isScanning guard. Only passing all of them starts a scan, and a missing permission
        // returns right after the request.
        System.out.println("========== 启动BLE扫描 ==========");
        
        // 检查Android版本
        int sdkVersion = Build.VERSION.SDK_INT;
        System.out.println("Android版本: " + sdkVersion);
        
        if (mBluetoothAdapter == null) {
            System.out.println("错误: BluetoothAdapter为空，无法启动BLE扫描");
            return;
        }
        
        // 检查蓝牙是否开启
        boolean btEnabled = mBluetoothAdapter.isEnabled();
        // A disabled adapter is only logged here; getBluetoothLeScanner then returns null and the
        // scan is skipped below.
        System.out.println("蓝牙状态: " + (btEnabled ? "已开启" : "已关闭"));
        
        // 检查位置服务（BLE扫描需要）
        if (sdkVersion < 31) { // Android 11及以下
            boolean locationEnabled = isLocationEnabled();
            System.out.println("位置服务: " + (locationEnabled ? "已开启" : "未开启"));
            // Location off does not stop the scan; on these versions it only logs a warning.
            if (!locationEnabled) {
                System.out.println("警告: 位置服务未开启，BLE扫描可能无法发现设备！");
                System.out.println("请开启手机的位置服务（GPS）");
            }
        }
        
        // 检查权限
        if (!hasBleScanPermission()) {
            System.out.println("缺少BLE扫描权限，尝试请求...");
            requestBleScanPermission();
            return;
        }
        System.out.println("权限检查通过");
        
        try {
            // 获取BLE扫描器
            bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bleScanner == null) {
                System.out.println("错误: BluetoothLeScanner为空，请检查蓝牙是否开启");
                return;
            }
            
            // 检查是否已经在扫描
            if (isScanning) {
                // A second startScan with the same callback would report
                // SCAN_FAILED_ALREADY_STARTED, so it is skipped. The bonded list and discovery in
                // "start" still run.
                System.out.println("BLE扫描已在进行中，跳过");
                return;
            }
            
            // Low-latency mode with aggressive matching and the maximum advertisement count makes
            // matches report as soon as possible during the timed scan window.
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            scanSettingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);

            ScanSettings scanSettings = scanSettingsBuilder.build();

            // 不使用过滤器，扫描全部设备
            List<ScanFilter> scanFilters = new ArrayList<>();
            
            // 开始扫描
            System.out.println(">>> 开始BLE扫描 (低延迟模式, 无过滤器)...");
            // The flag is set before startScan so a failure callback that clears it is not
            // overwritten afterwards; the catches below clear it if startScan throws.
            isScanning = true;
            // The filter list is always empty here, so null is passed and every advertiser reaches
            // bleScanCallback.
            bleScanner.startScan(scanFilters.isEmpty() ? null : scanFilters, scanSettings, bleScanCallback);
            System.out.println(">>> BLE扫描已启动，等待设备...");
            
            // 20秒后自动停止扫描
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                // Runs on the main looper after the delay; stopBleScan does nothing if the scan
                // has already ended.
                @Override
                public void run() {
                    stopBleScan();
                }
            }, 20000L);
            
        } catch (SecurityException e) {
            System.out.println("BLE扫描权限被拒绝: " + e.getMessage());
            e.printStackTrace();
            isScanning = false;
        } catch (Exception e) {
            System.out.println("启动BLE扫描失败: " + e.getMessage());
            e.printStackTrace();
            isScanning = false;
        }
    }

    /** 检查位置服务是否开启 */
    @SuppressLint("ObsoleteSdkInt")
    private boolean isLocationEnabled() {
        // Only consulted below API 31. Either the GPS or the network provider counts as enabled,
        // and a missing service or an exception counts as off.
        if (Build.VERSION.SDK_INT >= 31) {
            // Android 12+不再需要位置服务用于BLE扫描
            return true;
        }
        try {
            android.location.LocationManager locationManager =
                    (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
            if (locationManager == null) return false;
            
            boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            
            return gpsEnabled || networkEnabled;
        } catch (Exception e) {
            return false;
        }
    }

    /** 检查是否包含Zebra服务UUID */
    private boolean hasZebraServiceUuid(ScanResult result) {
        // Compares the first eight characters of ZEBRA_SERVICE_UUID with each advertised UUID
        // string after upper-casing it, using contains, so the match may fall anywhere in that
        // string. Results without a scan record or service list return false.
        if (result.getScanRecord() != null) {
            List<android.os.ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
            if (uuids != null) {
                for (android.os.ParcelUuid uuid : uuids) {
                    if (uuid.toString().toUpperCase().contains(ZEBRA_SERVICE_UUID.substring(0, 8))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** 停止BLE扫描 */
    private void stopBleScan() {
        // Stops only a scan this plugin started. isScanning is cleared even when stopScan throws,
        // so a later start is not blocked.
        if (bleScanner != null && isScanning) {
            try {
                bleScanner.stopScan(bleScanCallback);
                System.out.println("BLE扫描已停止");
            } catch (SecurityException e) {
                System.out.println("停止BLE扫描权限被拒绝: " + e.getMessage());
            } catch (Exception e) {
                System.out.println("停止BLE扫描失败: " + e.getMessage());
            }
            isScanning = false;
        }
    }

    //endregion

    //region === Lifecycle / Plugin interface ===
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name "fenrolin_print" must match the name used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "fenrolin_print");
        // From here on, channel calls reach onMethodCall on the platform main thread.
        channel.setMethodCallHandler(this);
        // The application context outlives the activity and is used for permission checks, the
        // location service, Printer.connect and the helper classes. The three managers below are
        // initialized with it once; connectWithCustomBle calls ZebraBleManager.init again on each
        // attempt.
        this.context = flutterPluginBinding.getApplicationContext();
        this.printer = Printer.getInstance();
        
        // 初始化 Zebra SDK
        ZebraSdkManager.getInstance().init(this.context);
        
        // 初始化 SPP 管理器
        ZebraSppManager.getInstance().init(this.context);
        
        // 初始化 BLE 管理器（备用方案）
        ZebraBleManager.getInstance().init(this.context);
        
        // 检查SDK状态
        System.out.println("Zebra SDK 可用状态: " + ZebraSdkManager.getInstance().isSdkAvailable());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is removed; connections, the BLE scan and the registered receiver are
        // left as they are.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if(call.method.equals("start")){
            // The list is cleared on every "start", including when the current link is only
            // re-reported, so "list" returns an empty array until new devices are found.
            pairedDevices.clear();
            // The previous target, normally the MAC stored by the last success callback, is saved
            // before the argument replaces it.
            String connectedAddress = blueAddress;
            blueAddress = call.argument("blueAddress");

            // 检查连接状态：包括经典蓝牙、经典蓝牙SPP、Zebra SDK和BLE
            boolean isZebraSppActive = isZebraSppConnected && ZebraSppManager.getInstance().isConnected();
            boolean isZebraSdkActive = isZebraSdkConnected && ZebraSdkManager.getInstance().isConnected();
            boolean isZebraBleActive = isZebraBleConnected && ZebraBleManager.getInstance().isConnected();
            
            System.out.println("连接状态 - isConnect: " + isConnect + ", isZebraSppActive: " + isZebraSppActive
                    + ", isZebraSdkActive: " + isZebraSdkActive
                    + ", isZebraBleActive: " + isZebraBleActive);

            // Example: while connected to printer A, "start" with A takes the else branch; "start"
            // with B disconnects and rescans; "start" with no address rescans without
            // disconnecting.
            boolean hasActiveConnection = isConnect || isZebraSppActive || isZebraSdkActive || isZebraBleActive;

            // A rescan happens when no link is active, when the call supplies no target address, or
            // when it names another printer than the connected one. Otherwise the else branch only
            // re-reports the current connection.
            if (!hasActiveConnection || TextUtils.isEmpty(blueAddress) || !blueAddress.equals(connectedAddress)) {
                // 没有连接，或者需要切换到新的打印机
                // 断开现有连接
                if (!TextUtils.isEmpty(blueAddress)) {
                    // Disconnects run on a new thread while the scan below is being set up. The
                    // flags are cleared on that thread, and isConnect is not cleared here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isZebraSppConnected) {
                                ZebraSppManager.getInstance().disconnect();
                                isZebraSppConnected = false;
                            }
                            if (isZebraSdkConnected) {
                                ZebraSdkManager.getInstance().disconnect();
                                isZebraSdkConnected = false;
                            }
                            if (isZebraBleConnected) {
                                ZebraBleManager.getInstance().disconnect();
                                isZebraBleConnected = false;
                            }
                            if (Printer.getPortManager() != null) {
                                Printer.close();
                            }
                        }
                    }).start();
                }

                // 初始化经典蓝牙和BLE扫描
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(activity, "Bluetooth is not supported by the device", Toast.LENGTH_LONG).show();
                    result.success(false);
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(activity, "Bluetooth is not turned on", Toast.LENGTH_LONG).show();
                    result.success(false);
                } else {
                    // Bonded devices are listed first, and a bonded target is connected right
                    // away, before any scan starts.
                    addBondedDevices();
                    // 启动经典蓝牙扫描
                    try {
                        // Classic discovery uses the same permission check as BLE. Without it, the
                        // request is made and discovery is skipped, but the receiver and
                        // startBleScan still run.
                        if (hasBleScanPermission()) {
                            mBluetoothAdapter.startDiscovery();
                            System.out.println("经典蓝牙扫描已启动");
                        } else {
                            System.out.println("缺少蓝牙扫描权限，尝试请求...");
                            requestBleScanPermission();
                        }
                    } catch (SecurityException e) {
                        System.out.println("经典蓝牙扫描权限被拒绝: " + e.getMessage());
                    }
                    // The first "start" registers the receiver, and later calls reuse that
                    // registration.
                    initBroadcast();
                    // 启动BLE扫描
                    startBleScan();
                    // true only means scanning was set up; devices and the connection arrive later
                    // as bluetooth_list and connect events.
                    result.success(true);
                }
            }else {
                // Re-reports the existing link as a connect event; blueAddress equals the previous
                // address in this branch.
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("connect", 1);
                resultMap.put("blueAddress", blueAddress);
                resultMap.put("blueName", blueName);
                String json = gson.toJson(resultMap);
                channel.invokeMethod("connect", json);
                result.success(true);
            }
        }else if(call.method.equals("list")){
            // Returns the current list as a JSON string in the same shape as the bluetooth_list
            // event.
            result.success(gson.toJson(pairedDevices));
        }else if(call.method.equals("connect")){
            String address = call.argument("blueAddress");
            // The adapter is fetched here too, so connectBlueTooth's name fallback works when
            // "connect" is called before any "start".
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            connectBlueTooth(address);
            // true is returned before the outcome is known; the result arrives later as a connect
            // event.
            result.success(true);
        }else if(call.method.equals("print")){
            // The arguments are unboxed straight to int, so type, sizeType and quantity must be
            // sent as integers.
            int type = call.argument("type");
            int style = call.argument("sizeType");
            String mac = call.argument("config");
            String itemName = call.argument("name");
            int number = call.argument("quantity");
            String itemPrice = call.argument("price");
            String qrCode = call.argument("barcode");
            String promoteItemPrice = call.argument("promotePrice");
            String itemNameEn = call.argument("remark");
            // The literal text "null" in config is treated as an empty config.
            if(mac.equals("null")) mac = "";
            printScan(itemName, qrCode,itemPrice, promoteItemPrice, itemNameEn, type, style, number, mac);
            result.success(true);
        }else if(call.method.equals("close")){
            // Unlike "start", "close" disconnects on the platform thread itself and clears
            // isConnect directly.
            if (isZebraSppConnected) {
                ZebraSppManager.getInstance().disconnect();
                isZebraSppConnected = false;
            }
            if (isZebraSdkConnected) {
                ZebraSdkManager.getInstance().disconnect();
                isZebraSdkConnected = false;
            }
            if (isZebraBleConnected) {
                ZebraBleManager.getInstance().disconnect();
                isZebraBleConnected = false;
            }
            if (Printer.getPortManager() != null) {
                Printer.close();
            }
            isConnect = false;
            result.success(true);
        }else if(call.method.equals("printBitmapXml")) {
            int type = call.argument("type");
            int style = call.argument("sizeType");
            String mac = call.argument("config");
            String itemName = call.argument("name");
            int number = call.argument("quantity");
            String itemPrice = call.argument("price");
            String qrCode = call.argument("barcode");
            String promoteItemPrice = call.argument("promotePrice");
            String itemNameEn = call.argument("remark");
            if(mac.equals("null")) mac = "";
            // Takes the same arguments as "print" but routes to printScanBitmap, which handles
            // only types 1 to 5.
            printScanBitmap(itemName, qrCode,itemPrice, promoteItemPrice, itemNameEn, type, style, number, mac);
            result.success(true);
        } else if(call.method.equals("printBitmap")){
            int width = call.argument("width");
            int height = call.argument("height");
            String config = call.argument("config");
            String bitMap = call.argument("base64Image");
            int total = call.argument("quantity");
            // Here config may be null; only the literal text "null" is replaced.
            if(!TextUtils.isEmpty(config)){
                if(config.equals("null")) config = "";
            }
            printScanBitmap2(bitMap,width,height,total,config);
            result.success(true);
        } else if(call.method.equals("printBitmapSPDA")) {
            // The value sent as base64Image becomes SPDAPrint's first argument and pagerIndex its
            // second; no print_result event follows from this branch.
            String macAddress = (String) call.argument("base64Image");
            int width = (int) call.argument("pagerIndex");
            int pageCount = (int) call.argument("quantity");
            String cutterParam = (String) call.argument("config");
            if(!TextUtils.isEmpty(cutterParam) && cutterParam.equals("null")) cutterParam = "";
            SPDAPrint.printerImage(macAddress, width, pageCount, cutterParam);
            result.success(true);
        } else if(call.method.equals("printBitmapMI")){
            String bitMap = call.argument("base64Image");
            String config = call.argument("config");
            int total = call.argument("quantity");
            int width = call.argument("width");
            int height = call.argument("height");
            // The result arrives through the callback and is posted to the UI thread as
            // print_result 1 or 0.
            SunmiPrint.printBitmap(bitMap, width, height, total,config,new PrintResultInteface() {
                @Override
                public void result(boolean isSuccess) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channel.invokeMethod("print_result", isSuccess?1:0);
                        }
                    });
                }
            });
            result.success(true);
        }else if(call.method.equals("blue_write")){
            // A missing port returns false. An IOException from blueWrite is rethrown as a
            // RuntimeException instead of being passed to result.
            byte[] bytes = call.argument("data");
            try {
                boolean isSuccess = blueWrite(bytes);
                result.success(isSuccess);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }else if(call.method.equals("printBitmapHM")){
            String bitMap = call.argument("base64Image");
            String config = call.argument("config");
            int total = call.argument("quantity");
            int width = call.argument("width");
            int height = call.argument("height");
            // The job runs on the pool through printBitmapHM, and the method call answers true at
            // once.
            this.printBitmapHM(bitMap, width, height, total,config);
            result.success(true);
        }
    }
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The activity is kept for toasts, UI posts and receiver registration; the config-change
        // hooks below leave this reference unchanged.
        this.activity = binding.getActivity();
    }
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    }
    @Override
    public void onDetachedFromActivity() {
        // Unregisters only if initBroadcast succeeded, keeping the calls balanced; the next
        // "start" registers the receiver again on the current activity.
        if (isReceiverRegistered) {
            activity.unregisterReceiver(mFindBlueToothReceiver);
            isReceiverRegistered = false;
        }
    }
    //endregion
}
