package util;

/**
 * Error messages for codes without a text of their own.
 */
public final class ErrorText {

    private ErrorText() {
    }

    /** The prefix followed by the code, e.g. "未知错误: 7". */
    public static String describe(int code, String prefix) {
        return prefix + code;
    }
}
