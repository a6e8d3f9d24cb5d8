/*
 * Appends a count's decimal digits directly after a prefix, so ("PAGE", 3) gives "PAGE3".
 */
package com.common.sdk.command.cpcl;

public abstract class CommandFormat {
    public static String formatCount(String formatStr,int count){
        return formatStr + count;
    }
}
