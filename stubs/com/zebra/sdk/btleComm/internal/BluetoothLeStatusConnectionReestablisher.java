// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.btleComm.internal): brings a status link back within a timeout.
package com.zebra.sdk.btleComm.internal;

import com.zebra.sdk.btleComm.BluetoothLeStatusConnection;
import com.zebra.sdk.comm.ConnectionReestablisher;

public class BluetoothLeStatusConnectionReestablisher implements ConnectionReestablisher {
    private final BluetoothLeStatusConnection connection;
    private final long timeout;

    public BluetoothLeStatusConnectionReestablisher(BluetoothLeStatusConnection connection, long timeout) {
        this.connection = connection;
        this.timeout = timeout;
    }
}
