/*
 * Posted when a Hanyin print throws; sends print_result as Boolean.FALSE on the owning task's
 * plugin channel.
 */
package com.fenrolin.fenrolin_print;

class HanyinErrorRunnable implements Runnable {
    final HanyinLabelPrintTask owner;

    public HanyinErrorRunnable(HanyinLabelPrintTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
