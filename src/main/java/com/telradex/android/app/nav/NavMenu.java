/*
 * Assembles the navigation entries: build stores the context in a static field, which defaultItems
 * needs to fetch strings, then concat joins an empty group ahead of the help and support items.
 */
package com.telradex.android.app.nav;

import android.content.Context;

import com.telradex.android.app.HelpActivity;
import com.telradex.android.app.SupportRequestActivity;
import com.telradex.android.widget.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavMenu {
    /**
     * Set on every build call and read by defaultItems, so defaultItems must only run after it is
     * set.
     */
    private static Context appContext;

    public static NavEntry[] build(Context context) {
        appContext = context;
        NavEntry [] defaultItems = defaultItems();
        NavEntry [] emptyItems = emptyItems();

        return concat(emptyItems, defaultItems);
    }

    /**
     * Keeps input order, skips null arrays and returns a new array; with no arguments the result
     * is empty.
     */
    public static NavEntry[] concat(NavEntry[]...arrays) {
        List<NavEntry> items = new ArrayList<NavEntry>();
        for(NavEntry[] array : arrays) {
            if(array != null)
                items.addAll(Arrays.asList(array));
        }
        return items.toArray(new NavEntry[items.size()]);
    }

    private static NavEntry[] defaultItems() {
        return new NavEntry[] {
                NavItem.create(HelpActivity.class, appContext.getString(AppResources.StringRes.help), "", appContext),
                NavItem.create(SupportRequestActivity.class, appContext.getString(AppResources.StringRes.support), "", appContext)
        };
    }

    private static NavEntry[] emptyItems() {
        return new NavEntry[] {};
    }
}
