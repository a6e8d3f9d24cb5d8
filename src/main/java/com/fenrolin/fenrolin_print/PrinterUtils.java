package com.fenrolin.fenrolin_print;

import com.jallelin.printerlibrary.PrinterManager;

/**
 * The PDA's built-in printer: powers it and opens its serial port. The port is the system
 * property com.jallelin.printer.port, by default /dev/ttyS1, at 115200 baud.
 */
public class PrinterUtils {
    private static final PrinterUtils INSTANCE = new PrinterUtils();
    private static final int BAUD_RATE = 115200;

    public static PrinterUtils getInstance() {
        return INSTANCE;
    }

    public static PrinterManager getManager() {
        return PrinterManager.getInstance();
    }

    /** Powers the printer and opens its port; false when the port cannot be opened. */
    public boolean init() {
        getManager().powerOn();
        return getManager().openPort(System.getProperty("com.jallelin.printer.port", "/dev/ttyS1"), BAUD_RATE);
    }

    /** Feeds lines blank lines. */
    public void printBlankLine(int lines) {
        getManager().PrintLines(lines);
    }
}
