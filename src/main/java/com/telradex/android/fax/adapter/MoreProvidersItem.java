/*
 * A list row with a fixed layout that offers more providers; it has no fields, so bindView has
 * nothing to fill.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telradex.android.fax.AppResources;
import com.telradex.android.widget.ListViewItem;

public class MoreProvidersItem extends ListViewItem {
    public MoreProvidersItem() {
    }

    @Override
    public View createView(Activity activity, ViewGroup container) {
        return activity.getLayoutInflater().inflate(AppResources.ResLayout.more_providers_listview_item, container, false);
    }

    @Override
    public void bindView(View view) {
    }
}
