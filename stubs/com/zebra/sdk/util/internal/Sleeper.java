// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.util.internal): a pause.
package com.zebra.sdk.util.internal;

public class Sleeper {

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
