// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.internal): opens the link under a connection.
package com.zebra.sdk.comm.internal;

import java.io.Closeable;
import java.io.IOException;

public interface ZebraConnector {
    Closeable open() throws IOException;
}
