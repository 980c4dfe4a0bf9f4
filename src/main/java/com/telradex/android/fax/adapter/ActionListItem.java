/*
 * Base for adapters whose item list can be rebuilt on demand through refresh, which each subclass
 * implements.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;

import com.telradex.android.widget.TypedListAdapter;

public abstract class ActionListItem extends TypedListAdapter {
    public ActionListItem(Activity activity) {
        super(activity);
    }
    
    public abstract void refresh();
}
