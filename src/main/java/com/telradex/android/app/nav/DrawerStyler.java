/*
 * Turns the action bar's home button on or off to match drawerIndicator, and does nothing when the
 * activity has no action bar.
 */
package com.telradex.android.app.nav;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Styles the action bar of a drawer activity: its home icon opens and closes the drawer.
 */
public class DrawerStyler {

    public static void apply(Activity activity, boolean drawerIndicator) {
        ActionBar actionBar = activity.getActionBar();
        // activities without a framework action bar (no title window) open the drawer by swipe
        if (actionBar != null) {
            // The indicator is shown and made clickable from the same flag, so the icon never
            // appears without responding to taps or the other way round.
            actionBar.setDisplayHomeAsUpEnabled(drawerIndicator);
            actionBar.setHomeButtonEnabled(drawerIndicator);
        }
    }
}
