// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.util.internal): regular expression matching.
package com.zebra.sdk.util.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    /** The whole first match and each of its groups, or an empty list when nothing matches. */
    public static List<String> getMatches(String pattern, String text) {
        List<String> matches = new ArrayList<>();
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        if (matcher.find()) {
            for (int group = 0; group <= matcher.groupCount(); group++) {
                matches.add(matcher.group(group));
            }
        }
        return matches;
    }
}
