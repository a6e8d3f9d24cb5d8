package com.gprinter.utils;

/**
 * How the app reaches a printer.
 */
public enum ConnMethod {
    BLUETOOTH
}
