// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.btleComm.internal): opens the status link as a GATT link to the
// printer's Zebra service.
package com.zebra.sdk.btleComm.internal;

import android.content.Context;

import com.zebra.sdk.btleComm.BluetoothLeConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraConnector;

import java.io.Closeable;
import java.io.IOException;

public class BluetoothLeStatusZebraConnectorImpl implements ZebraConnector {
    private final String macAddress;
    private Context context;

    public BluetoothLeStatusZebraConnectorImpl(String macAddress, Context context) {
        this.macAddress = macAddress;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Closeable open() throws IOException {
        BluetoothLeConnection link = new BluetoothLeConnection(macAddress, context);
        try {
            link.open();
        } catch (ConnectionException e) {
            throw new IOException(e.getMessage());
        }
        return link::close;
    }
}
