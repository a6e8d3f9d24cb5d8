package helper;

/**
 * StringBuilder appends for the TSPL command builders, in argument order.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String appendToString(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
