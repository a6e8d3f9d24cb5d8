/*
 * Delivers a successful SPP connection, with its address and device name, to a callback when
 * posted to a handler. Both kinds end in the same null-checked onConnected call. ZebraSppManager
 * posts kind 0 after the service-record socket succeeds and kind 1 after the channel-1 fallback
 * succeeds.
 */
package com.fenrolin.fenrolin_print;

/**
 * Multi-purpose runnable for SPP connected callbacks with (ConnectionCallback, String, String) parameters.
 */
public final class SppResultRunnable implements Runnable {

    public final int kind;
    public final ZebraSppManager.ConnectionCallback callback;
    public final String address;
    public final String name;

    public SppResultRunnable(ZebraSppManager.ConnectionCallback callback, String address, String name, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.address = address;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: notifyConnectedInfo(callback, address, name); break;
            default: notifyConnected(callback, address, name); break;
        }
    }

    /**
     * A null callback is skipped, so an attempt started without a callback still finishes without
     * error.
     */
    static void notifyConnectedInfo(ZebraSppManager.ConnectionCallback cb, String addr, String name) {
        if (cb != null) cb.onConnected(addr, name);
    }

    static void notifyConnected(ZebraSppManager.ConnectionCallback cb, String addr, String name) {
        if (cb != null) cb.onConnected(addr, name);
    }
}
