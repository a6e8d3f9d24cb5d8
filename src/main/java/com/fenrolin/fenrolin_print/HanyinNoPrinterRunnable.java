/*
 * Posted when Printer has no port manager before a Hanyin print; sends print_result as
 * Boolean.FALSE on the plugin channel.
 */
package com.fenrolin.fenrolin_print;

class HanyinNoPrinterRunnable implements Runnable {
    final HanyinLabelPrintTask owner;

    public HanyinNoPrinterRunnable(HanyinLabelPrintTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
