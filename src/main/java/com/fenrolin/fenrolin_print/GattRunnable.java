/*
 * Defers a GATT notice for a ZebraGattCallback to whatever thread runs it. Kind 0 reports the
 * connection, and any other kind reports that services are ready, both with the given
 * BluetoothGatt.
 */
package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothGatt;

/**
 * Multi-purpose runnable with (ZebraGattCallback, BluetoothGatt) parameters.
 */
public final class GattRunnable implements Runnable {

    public final int kind;
    public final ZebraGattCallback owner;
    public final BluetoothGatt gatt;

    public GattRunnable(ZebraGattCallback owner, BluetoothGatt gatt, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ZebraGattCallback.notifyConnected(owner, gatt); break;
            default: ZebraGattCallback.notifyServicesConnected(owner, gatt); break;
        }
    }
}
