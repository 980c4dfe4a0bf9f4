/*
 * Re-exports four string resource ids from R under StringRes, so callers use them through this
 * class instead of R.
 */
package com.telradex.android.resources;

/** Resource identifiers shared by the app frame. */
public final class CommonResources
{
    public static final class StringRes {
        public static final int buy_app = R.string.buy_app;
        public static final int exit = R.string.exit;
        public static final int not_licensed_message = R.string.not_licensed_message;
        public static final int not_licensed_title = R.string.not_licensed_title;
    }
}
