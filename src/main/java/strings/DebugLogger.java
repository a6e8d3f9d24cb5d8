package strings;

/**
 * StringBuilder appends for the CPCL command builders, in argument order.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static StringBuilder startWithInts(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder startWithStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder appendInts(StringBuilder sb, int a, String b, int c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static String appendAndFinish(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
