// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm): brings a link back after the printer restarts.
package com.zebra.sdk.comm;

public interface ConnectionReestablisher {
}
