/*
 * Sends the Hanyin write outcome as print_result with integer 1 or 0, unlike the failure
 * runnables, which send Boolean.FALSE.
 */
package com.fenrolin.fenrolin_print;

class HanyinResultRunnable implements Runnable {
    final HanyinLabelPrintTask owner;
    final boolean printed;

    public HanyinResultRunnable(HanyinLabelPrintTask owner, boolean printed) {
        this.owner = owner;
        this.printed = printed;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", printed ? 1 : 0);
    }
}
