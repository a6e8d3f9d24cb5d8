package helpers;

/**
 * Arithmetic for the Zebra image helpers.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    /** value plus numerator/denominator of the error: one step of error diffusion. */
    public static int diffuse(int error, int numerator, int denominator, int value) {
        return value + error * numerator / denominator;
    }

    /** (value + add) / divisor * multiplier: value rounded up to a whole multiple. */
    public static int scaleRoundedUp(int value, int add, int divisor, int multiplier) {
        return (value + add) / divisor * multiplier;
    }
}
