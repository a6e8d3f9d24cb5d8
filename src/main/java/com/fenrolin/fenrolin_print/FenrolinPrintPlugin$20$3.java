package com.fenrolin.fenrolin_print;

/**
 * Reports Boolean false after an unexpected exception in the print job.
 */
class ZebraErrorRunnable implements Runnable {
    final FenrolinPrintPlugin$20 owner;

    public ZebraErrorRunnable(FenrolinPrintPlugin$20 o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
