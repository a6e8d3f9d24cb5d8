package com.fenrolin.fenrolin_print;

/**
 * Reports Boolean false after an unexpected exception in the print job.
 */
class HanyinErrorRunnable implements Runnable {
    final FenrolinPrintPlugin$21 owner;

    public HanyinErrorRunnable(FenrolinPrintPlugin$21 o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
