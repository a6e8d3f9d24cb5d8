package com.common.sdk.command.cpcl;

import format.TextFormatter;

public abstract class CommandFormat {
    public static String formatCount(String formatStr,int count){
        return TextFormatter.format(count, formatStr);
    }
}
