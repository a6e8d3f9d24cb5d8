package format;

/**
 * Number formatting for the command builders.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** The prefix followed by the number, e.g. format(3, "") is "3". */
    public static String format(int count, String prefix) {
        return prefix + count;
    }
}
