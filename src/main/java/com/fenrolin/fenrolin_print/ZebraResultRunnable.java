/*
 * Sends the Zebra print outcome as print_result with integer 1 for success or 0 for failure, not a
 * Boolean.
 */
package com.fenrolin.fenrolin_print;

class ZebraResultRunnable implements Runnable {
    final ZebraLabelPrintTask owner;
    final boolean finalPrint;

    public ZebraResultRunnable(ZebraLabelPrintTask owner, boolean finalPrint) {
        this.owner = owner;
        this.finalPrint = finalPrint;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", finalPrint ? 1 : 0);
    }
}
