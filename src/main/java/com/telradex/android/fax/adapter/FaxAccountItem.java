/*
 * A list row that shows one fax provider account with a label, a provider icon and a radio-style
 * marker for whether it is the default account. createView inflates the row layout and bindView
 * fills it from the fields, so the account must be set before binding.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.widget.ListViewItem;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class FaxAccountItem extends ListViewItem {
    private static FxLog log = LogFactory.getLogger(FaxAccountItem.class);
    /**
     * Used only when icon is null; otherwise the drawable wins.
     */
    public int iconResId;
    public Drawable icon;
    /**
     * Must be non-null by the time bindView runs, since its label and default flag are read there.
     */
    public FaxProviderAccount account;

    public FaxAccountItem() {
    }

    public FaxAccountItem(int iconResId, FaxProviderAccount account) {
        super();
        this.iconResId = iconResId;
        this.account = account;
    }

    public FaxAccountItem(Drawable icon, FaxProviderAccount account) {
        super();
        this.icon = icon;
        this.account = account;
    }

    @Override
    public View createView(Activity activity, ViewGroup parent) {
        return activity.getLayoutInflater().inflate(AppResources.ResLayout.fax_provider_account_listviewitem, parent, false);
    }

    @Override
    public void bindView(View convertView) {
        TextView textView = (TextView) convertView.findViewById(AppResources.ResId.label);
        textView.setText(account.getLabel());

        ImageView imageView = (ImageView) convertView.findViewById(AppResources.ResId.icon);
        // A drawable passed to the second constructor takes priority over a resource id from the
        // first.
        if (icon != null) {
            imageView.setImageDrawable(icon);
        } else {
            imageView.setImageResource(iconResId);
        }

        imageView = (ImageView) convertView.findViewById(AppResources.ResId.selection);
        // The radio button drawable is set first so the checked or empty state set below has a
        // state list to select from.
        imageView.setImageResource(android.R.drawable.btn_radio);
        if (account.isDefault()) {
            // Passing false keeps the drawable's other state flags instead of merging in the
            // view's own state.
            imageView.setImageState(new int[]{android.R.attr.state_checked}, false);
        } else {
            imageView.setImageState(new int[]{android.R.attr.state_empty}, false);
        }
    }
}
