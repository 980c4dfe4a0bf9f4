/*
 * Follows the scheme of AppResources: each field copies the same-named constant of R, here for a
 * drawable, a string and a styleable of the widgets.
 */
package com.telradex.android.widget;

/** Resource identifiers of the widgets. */
public final class WidgetResources
{
    public static final class DrawableRes {
        public static final int icon_notification_old = R.drawable.icon_notification_old;
    }

    public static final class StringRes {
        public static final int title_app_update = R.string.title_app_update;
    }

    public static final class StyleableRes {
        /**
         * The array holds the attribute ids passed to obtainStyledAttributes. The two int fields
         * are indexes into the TypedArray that call returns, not attribute ids.
         */
        public static final int[] PrefixEditText = R.styleable.PrefixEditText;
        public static final int PrefixEditText_prefix = R.styleable.PrefixEditText_prefix;
        public static final int PrefixEditText_prefixColor = R.styleable.PrefixEditText_prefixColor;
    }
}
