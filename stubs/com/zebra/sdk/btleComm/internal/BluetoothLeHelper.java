// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.btleComm.internal): Bluetooth LE helpers.
package com.zebra.sdk.btleComm.internal;

import android.bluetooth.BluetoothAdapter;

public class BluetoothLeHelper {

    /** Upper case with colons: "0011223344aa" and "00:11:22:33:44:aa" both give "00:11:22:33:44:AA". */
    public static String formatMacAddress(String address) {
        String digits = address.replaceAll("[^0-9a-fA-F]", "").toUpperCase();
        if (digits.length() != 12) {
            return address.toUpperCase();
        }
        return digits.replaceAll("(..)(?!$)", "$1:");
    }

    public static void cancelBluetoothDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
