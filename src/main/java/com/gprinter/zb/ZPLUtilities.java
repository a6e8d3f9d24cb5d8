package com.gprinter.zb;

/**
 * ZPL prefix handling. The printer's format prefix is ^ and its control prefix ~ (their defaults).
 */
public class ZPLUtilities {
    public static final char FORMAT_PREFIX = '^';
    public static final char CONTROL_PREFIX = '~';

    /** Puts the printer's prefixes where the text uses the default ones. */
    public static String replaceAllWithInternalCharacters(String text) {
        return text.replace('^', FORMAT_PREFIX).replace('~', CONTROL_PREFIX);
    }

    /** The command with the format prefix in front, once. */
    public static String decorateWithFormatPrefix(String command) {
        return command.charAt(0) == FORMAT_PREFIX ? command : FORMAT_PREFIX + command;
    }
}
