/*
 * Delivers an SPP event with a fixed message to a connection callback when posted to a handler.
 * Kind picks the message, and kind 1 reports a disconnect instead of a failure.
 */
package com.fenrolin.fenrolin_print;

/**
 * Multi-purpose runnable for SPP callback notifications.
 */
public final class SppCallbackRunnable implements Runnable {

    public final int kind;
    public final ZebraSppManager.ConnectionCallback callback;

    public SppCallbackRunnable(ZebraSppManager.ConnectionCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 have no null check, so their callback must be non-null. ZebraSppManager
        // checks this before posting either kind.
        switch (kind) {
            case 0: callback.onConnectionFailed("蓝牙未初始化"); break;
            case 1: callback.onDisconnected(); break;
            case 2: if (callback != null) callback.onConnectionFailed("找不到设备"); break;
            case 3: if (callback != null) callback.onConnectionFailed("设备不支持经典蓝牙SPP"); break;
            case 4: if (callback != null) callback.onConnectionFailed("创建连接失败"); break;
            default: if (callback != null) callback.onConnectionFailed("蓝牙权限被拒绝"); break;
        }
    }
}
