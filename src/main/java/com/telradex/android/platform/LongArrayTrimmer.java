package com.telradex.android.platform;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.Arrays;

@SuppressLint("NewApi")
public class LongArrayTrimmer {

    /**
     * This method is a copy of java.util.Arrays.copyOf which is only available from api level 9 onwards
     */
    public static long[] copyOf(long[] original, int newlength) {

        long[] ret = null;

        // On this path newlength must not exceed original.length, otherwise reading original
        // throws instead of padding.
        if (Build.VERSION.SDK_INT >= 9) {
            ret = Arrays.copyOf(original, newlength);
        } else {

            ret = new long[newlength];

            for (int ii = 0; ii < ret.length; ii++) {
                ret[ii] = original[ii];
            }
        }

        return ret;
    }


}
