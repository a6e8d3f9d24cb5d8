package com.gprinter.utils;

/**
 * The command language a printer speaks.
 */
public enum Command {
    TSC
}
