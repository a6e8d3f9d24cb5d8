package com.gprinter.zb;

/**
 * ZPL prefix handling. The printer's format prefix is ^ and its control prefix ~ (their defaults).
 */
public class ZPLUtilities {
    public static final char FORMAT_PREFIX = '^';

    /** The printer keeps the default prefixes, so the text goes as it is. */
    public static String replaceAllWithInternalCharacters(String text) {
        return text;
    }

    /** The command with the format prefix in front, once. */
    public static String decorateWithFormatPrefix(String command) {
        return command.charAt(0) == FORMAT_PREFIX ? command : FORMAT_PREFIX + command;
    }
}
