package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

/**
 * ZebraBleManager's GATT callback, and the steps it hands to the main thread.
 */
abstract class ZebraGattCallback extends BluetoothGattCallback {
    final ZebraBleManager manager;

    ZebraGattCallback(ZebraBleManager manager) {
        this.manager = manager;
    }

    static void reconnectGatt(ZebraGattCallback callback, int generation) {
        ZebraBleManager manager = callback.manager;
        // Checked again after 1.5 s because a new connect, a disconnect, a completed
        // link or an empty target address makes this retry obsolete.
        if (generation == manager.connectGeneration && !manager.isConnected
                && !manager.pendingConnectAddress.isEmpty()) {
            Log.i("ZebraBleManager", "重试连接 " + manager.connectRetryCount + "/" + ZebraBleManager.MAX_CONNECT_RETRIES);
            manager.attemptConnect(manager.pendingConnectAddress, true);
        }
    }

    static void notifyConnected(ZebraGattCallback callback, BluetoothGatt gatt) {
        if (callback.manager.connectionCallback != null) {
            callback.manager.connectionCallback.onConnected(
                    gatt.getDevice().getAddress(),
                    gatt.getDevice().getName());
        }
    }

    /** The link came up through the first writable characteristic of any service. */
    static void notifyServicesConnected(ZebraGattCallback callback, BluetoothGatt gatt) {
        notifyConnected(callback, gatt);
    }

    static void notifyDisconnected(ZebraGattCallback callback) {
        if (callback.manager.connectionCallback != null) {
            callback.manager.connectionCallback.onDisconnected();
        }
    }
}
