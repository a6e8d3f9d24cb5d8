/*
 * Posted when a Zebra print task throws outside its inner print block; sends print_result as
 * Boolean.FALSE.
 */
package com.fenrolin.fenrolin_print;

class ZebraErrorRunnable implements Runnable {
    final ZebraLabelPrintTask owner;

    public ZebraErrorRunnable(ZebraLabelPrintTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }
}
