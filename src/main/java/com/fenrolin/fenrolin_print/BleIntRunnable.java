/*
 * Defers one of two calls that take an object and an int. Kind 0 reconnects through
 * ZebraGattCallback and any other kind connects through ZebraBleManager, so target must have the
 * type that matches kind.
 */
package com.fenrolin.fenrolin_print;

/**
 * Multi-purpose runnable with (Object, int) parameters.
 */
public final class BleIntRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    public BleIntRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ZebraGattCallback.reconnectGatt((ZebraGattCallback) target, value); break;
            default: ZebraBleManager.connectZebraPrinter((ZebraBleManager) target, value); break;
        }
    }
}
