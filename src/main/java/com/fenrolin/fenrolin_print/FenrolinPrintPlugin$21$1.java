package com.fenrolin.fenrolin_print;

/**
 * Runs on the UI thread and reports Boolean false when no port manager exists.
 */
class HanyinNoPrinterRunnable implements Runnable {
    final FenrolinPrintPlugin$21 owner;

    public HanyinNoPrinterRunnable(FenrolinPrintPlugin$21 o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
