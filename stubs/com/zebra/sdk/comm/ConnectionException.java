// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm): a printer link failed.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
