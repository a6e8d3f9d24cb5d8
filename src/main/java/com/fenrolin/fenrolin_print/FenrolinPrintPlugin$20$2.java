package com.fenrolin.fenrolin_print;

/**
 * Reports the outcome as Integer 1 or 0, not as a Boolean.
 */
class ZebraResultRunnable implements Runnable {
    final FenrolinPrintPlugin$20 owner;
    final boolean finalPrint;

    public ZebraResultRunnable(FenrolinPrintPlugin$20 o, boolean z) {
        owner = o;
        finalPrint = z;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Integer.valueOf(finalPrint ? 1 : 0));
    }
}
