// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.internal): a connection string.
package com.zebra.sdk.comm.internal;

public class ConnectionInfo {
    private final String myData;

    public ConnectionInfo(String myData) {
        this.myData = myData;
    }

    public String getMyData() {
        return myData;
    }
}
