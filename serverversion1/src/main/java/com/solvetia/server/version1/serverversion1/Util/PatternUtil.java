package com.solvetia.server.version1.serverversion1.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * Static checks of request fields and small conversions shared by the services.
 */
public class PatternUtil {
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9]*$");

    public static boolean validate(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean containsOnlyAlphaNumeric(String str) {
        return ALPHANUMERIC_PATTERN.matcher(str).matches();
    }

    /**
     * True for a string of at least 2 characters; false for null.
     */
    public static boolean isStrLengthAtLeast2(String str) {
        return str != null && str.length() >= 2;
    }

    /**
     * "a|b" gives {0=a, 1=b}; null gives an empty map.
     */
    public static Map<Integer, String> getMapFromPipedString(String pipedString) {
        Map<Integer, String> map = new HashMap<>();
        if (pipedString != null) {
            int i = 0;
            for (String part : pipedString.split("\\|")) {
                map.put(i++, part);
            }
        }
        return map;
    }

    /**
     * Two digits, 10 to 99, so that it is read back as 2 characters with no leading zero.
     */
    public static String getRandomNo() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(10, 100));
    }

    public static int getIntForBool(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean isY_or_YES_or_1_or_TRUE_INT(int value) {
        return value == 1;
    }
}
