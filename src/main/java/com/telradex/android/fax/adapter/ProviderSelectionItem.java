/*
 * A provider choice row that keeps the provider it stands for, so a click handler can read it back
 * through getProvider. It uses its own layout and binds the label and icon it got from the base
 * item into that layout's views.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.widget.MenuListItem;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ProviderSelectionItem extends MenuListItem {
    private static FxLog log = LogFactory.getLogger(ProviderSelectionItem.class);
    private FaxFacade.Provider provider;

    public ProviderSelectionItem(FaxFacade.Provider provider, int iconResId, CharSequence label) {
        super(iconResId, label);
        this.provider = provider;
    }

    public FaxFacade.Provider getProvider() {
        return provider;
    }

	@Override
	public View createView(Activity activity, ViewGroup parent) {
		return activity.getLayoutInflater().inflate(AppResources.ResLayout.fax_provider_selection_listviewitem, parent, false);
	}
	
	@Override
	public void bindView(View convertView) {
		// The label and icon ids here belong to the selection layout, so the base item's binding
		// cannot be used.
		TextView textView = (TextView)convertView.findViewById(AppResources.ResId.fax_provider_selection_listviewitem_label);
		textView.setText(label);
		
		ImageView imageView = (ImageView)convertView.findViewById(AppResources.ResId.fax_provider_selection_listviewitem_icon);
		imageView.setImageResource(iconResId);
	}
}
