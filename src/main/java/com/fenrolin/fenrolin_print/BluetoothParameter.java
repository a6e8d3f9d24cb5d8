package com.fenrolin.fenrolin_print;

/**
 * A Bluetooth device found for the printer list; its field names are the JSON keys of
 * bluetooth_list.
 */
public class BluetoothParameter {
    private String bluetoothName;
    private String bluetoothMac;
    private String bluetoothStrength;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setBluetoothStrength(String bluetoothStrength) {
        this.bluetoothStrength = bluetoothStrength;
    }
}
