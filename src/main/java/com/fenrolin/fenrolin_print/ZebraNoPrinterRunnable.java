/*
 * Posted when no Zebra transport or port manager exists; sends print_result as Boolean.FALSE on
 * the plugin channel.
 */
package com.fenrolin.fenrolin_print;

class ZebraNoPrinterRunnable implements Runnable {
    final ZebraLabelPrintTask owner;

    public ZebraNoPrinterRunnable(ZebraLabelPrintTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
