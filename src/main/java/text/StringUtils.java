package text;

/**
 * String building for the class scanner.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static StringBuilder withSeparator(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }
}
