package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothGatt;

/**
 * Multi-purpose runnable with (ZebraBleManager$1, BluetoothGatt) parameters.
 */
public final class GattRunnable implements Runnable {

    public final int kind;
    public final ZebraBleManager$1 owner;
    public final BluetoothGatt gatt;

    public GattRunnable(ZebraBleManager$1 owner, BluetoothGatt gatt, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        // Kind 0 reports the connection. Every other kind reports the services step for the same
        // gatt.
        switch (kind) {
            case 0: ZebraBleManager$1.notifyConnected(owner, gatt); break;
            default: ZebraBleManager$1.notifyServicesConnected(owner, gatt); break;
        }
    }
}
