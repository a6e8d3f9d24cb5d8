package com.fenrolin.fenrolin_print;

/**
 * Multi-purpose runnable that can execute one of several task types.
 */
public final class MultiTaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public MultiTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 select ZebraLabelPrintTask and HanyinLabelPrintTask, and any other kind
        // selects ZebraGattCallback. target must have the type that matches kind.
        switch (kind) {
            case 0: ZebraLabelPrintTask.notifyPrintFailed((ZebraLabelPrintTask) target); break;
            case 1: HanyinLabelPrintTask.notifyPrintFailed((HanyinLabelPrintTask) target); break;
            default: ZebraGattCallback.notifyDisconnected((ZebraGattCallback) target); break;
        }
    }
}
