package common;

/**
 * Arithmetic and string building for the gprinter utilities.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    /** value plus numerator/denominator of the error: one step of error diffusion. */
    public static int diffuseError(int error, int numerator, int denominator, int value) {
        return value + error * numerator / denominator;
    }

    public static String appendLine(String text, String line, String separator) {
        return text + line + separator;
    }
}
