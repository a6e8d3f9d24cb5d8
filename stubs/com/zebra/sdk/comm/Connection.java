// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm): a link to a printer that opens and closes.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;
}
