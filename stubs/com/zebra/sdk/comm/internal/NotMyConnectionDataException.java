// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.internal): a connection string meant for another connection type.
package com.zebra.sdk.comm.internal;

public class NotMyConnectionDataException extends Exception {
    public NotMyConnectionDataException(String message) {
        super(message);
    }
}
