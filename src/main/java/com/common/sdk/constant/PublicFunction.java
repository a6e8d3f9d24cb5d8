package com.common.sdk.constant;

import java.nio.charset.Charset;

/**
 * Maps a printer code page to the Java charset that encodes text for it.
 */
public final class PublicFunction {

    private PublicFunction() {
    }

    /**
     * "437" gives cp437, "1252" windows-1252, a charset name itself; anything else, such as
     * "Default,Chinese Simplified", GBK.
     */
    public static String getLanguageEncode(String pageCode) {
        String charset = pageCode;
        if (pageCode.matches("\\d{3}")) {
            charset = "cp" + pageCode;
        } else if (pageCode.matches("\\d{4}")) {
            charset = "windows-" + pageCode;
        }
        try {
            return Charset.isSupported(charset) ? charset : "GBK";
        } catch (IllegalArgumentException e) {
            return "GBK";
        }
    }
}
