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
        // Kinds 0 and 1 select FenrolinPrintPlugin$20 and $21, and any other kind selects
        // ZebraBleManager$1. target must have the type that matches kind.
        switch (kind) {
            case 0: FenrolinPrintPlugin$20.notifyPrintFailed((FenrolinPrintPlugin$20) target); break;
            case 1: FenrolinPrintPlugin$21.notifyPrintFailed((FenrolinPrintPlugin$21) target); break;
            default: ZebraBleManager$1.notifyDisconnected((ZebraBleManager$1) target); break;
        }
    }
}
