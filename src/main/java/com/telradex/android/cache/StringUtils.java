package com.telradex.android.cache;

public final class StringUtils {

    /**
     * Nullsafe String utility method to return either a value or an empty String
     *
     */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns {@code null} if provided parameter is either {@code null} or
     * {@code String#trim().isEmpty()}, otherwise the parameter itself.
     *
     */
    public static String emptyToNull(String s) {
        String result;

        if (s == null) {
            result = null;
        }
        else {
            // Whitespace-only strings also become null. Any other string comes back untrimmed, so
            // "  a " stays "  a ".
            if (s.trim().isEmpty()) {
                result = null;
            }
            else {
                result = s;
            }
        }

        return result;
    }

}
