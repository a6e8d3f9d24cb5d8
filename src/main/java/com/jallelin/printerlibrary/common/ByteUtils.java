/*
 * Builds an uppercase hex string, two characters per byte, from the first length bytes.
 */
package com.jallelin.printerlibrary.common;

public class ByteUtils {
    public static String Bytes2HexString(byte[] b,int length) {
        String ret = "";
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns byte -1 into 255 ("ff"), and the padding turns 10's "a" into
            // "0a".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
