// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm): a raw document channel and a status channel to one printer.
package com.zebra.sdk.comm;

public abstract class MultichannelConnection implements Connection {
    protected Connection raw;
    protected Connection settings;

    @Override
    public void open() throws ConnectionException {
        raw.open();
        settings.open();
    }

    @Override
    public void close() throws ConnectionException {
        try {
            settings.close();
        } finally {
            raw.close();
        }
    }

    public abstract String getSimpleConnectionName();
}
