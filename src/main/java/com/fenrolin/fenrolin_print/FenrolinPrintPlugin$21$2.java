package com.fenrolin.fenrolin_print;

/**
 * Reports the outcome as Integer 1 or 0, not as a Boolean.
 */
class HanyinResultRunnable implements Runnable {
    final FenrolinPrintPlugin$21 owner;
    final boolean printed;

    public HanyinResultRunnable(FenrolinPrintPlugin$21 o, boolean z) {
        owner = o;
        printed = z;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Integer.valueOf(printed ? 1 : 0));
    }
}
