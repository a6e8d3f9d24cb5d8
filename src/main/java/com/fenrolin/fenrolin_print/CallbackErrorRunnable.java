/*
 * Defers a connection notice to whatever thread runs it, usually a main-thread handler. Kind picks
 * the receiver. Kinds 0 to 3 each call a fixed notifier, and any other kind reports a general
 * connection exception to an SPP callback.
 */
package com.fenrolin.fenrolin_print;

import java.io.IOException;
import java.io.Serializable;

/**
 * Multi-purpose runnable with (target, Serializable) parameters.
 * Used for various callback notifications across the codebase.
 */
public final class CallbackErrorRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Serializable arg;

    public CallbackErrorRunnable(Object target, Serializable arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // The casts are checked only here, not at construction. For example, kind 3 needs an SPP
        // callback in target and an IOException in arg, and a mismatch throws ClassCastException
        // when the runnable runs.
        switch (kind) {
            case 0: ZebraBleManager.notifyConnectionFailed((ZebraBleManager) target, (String) arg); break;
            case 1: ZebraSdkManager.notifyConnected((ZebraSdkManager.ConnectionCallback) target, (String) arg); break;
            case 2: ZebraSdkManager.notifyConnectionFailed((ZebraSdkManager.ConnectionCallback) target, (Exception) arg); break;
            case 3: ZebraSppManager.notifySppConnectFailed((ZebraSppManager.ConnectionCallback) target, (IOException) arg); break;
            default: ZebraSppManager.notifyConnectException((ZebraSppManager.ConnectionCallback) target, (Exception) arg); break;
        }
    }
}
