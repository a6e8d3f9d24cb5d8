package strings;

/**
 * Null-safe strings for the receipt helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
