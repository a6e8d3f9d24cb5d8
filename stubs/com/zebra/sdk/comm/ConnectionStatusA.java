// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm): a status channel that its ZebraConnector opens.
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ZebraConnector;

import java.io.Closeable;
import java.io.IOException;

public abstract class ConnectionStatusA implements Connection {
    protected ZebraConnector zebraConnector;
    protected int maxTimeoutForRead;
    protected int timeToWaitForMoreData;
    protected boolean isConnected;
    private Closeable link;

    @Override
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        try {
            link = zebraConnector.open();
            isConnected = true;
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        isConnected = false;
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } finally {
            link = null;
        }
    }

    public abstract ConnectionReestablisher getConnectionReestablisher(long timeout);

    public abstract String getSimpleConnectionName();
}
