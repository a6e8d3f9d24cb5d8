package com.fenrolin.fenrolin_print;

/**
 * Runs on the UI thread and reports Boolean false when no printer link exists.
 */
class ZebraNoPrinterRunnable implements Runnable {
    final FenrolinPrintPlugin$20 owner;

    public ZebraNoPrinterRunnable(FenrolinPrintPlugin$20 o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
