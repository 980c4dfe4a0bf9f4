package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.content.res.Resources;

import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.widget.SectionHeaderItem;
import com.telradex.android.widget.TypedListAdapter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * ListAdapter showing a list of Fax provider, the user can send his fax
 * to.
 * 
 * @see ProviderSelectionItem
 */
public class ProviderSelectionList extends TypedListAdapter {
	private static FxLog log = LogFactory.getLogger(ProviderSelectionList.class);
	
	/**
	 * Read only in the constructor, so a change affects lists built afterwards, not existing ones.
	 */
	public static boolean showMoreProviders = false;

	/**
	 * Constructs an instance of this class
	 * 
	 * @param activity the associated Activity
	 */
	public ProviderSelectionList(Activity activity) {
		super(activity);
		Resources res = getContext().getResources();
		addItem(new SectionHeaderItem(res.getString(AppResources.StringIds.select_fax_provider)));
		// Rows: header, the regular providers, then incubation providers in debug mode, then the
		// optional "more providers" row.
		for (FaxFacade.Provider p : FaxFacade.providers) {
			FaxFacade facade = FaxFacade.createFacade(p, getContext());
			// Providers for which no facade can be created are left out of the list.
			if (facade != null) {
				addItem(new ProviderSelectionItem(p, 
						facade.getTitleResId(), 
						facade.getName()));
			}
		}
		// Providers still in incubation are only listed when the application flag is set
		if (TelradexFaxApplication.debugMode) {
			for (FaxFacade.Provider p : FaxFacade.limitedProviders) {
				FaxFacade facade = FaxFacade.createFacade(p, getContext());
				if (facade != null) {
					addItem(new ProviderSelectionItem(p, facade.getTitleResId(), 
							facade.getName() + " [INCUBATION]"));
				}
			}
		}
		// Check if we want to provide more FAX providers
		if (showMoreProviders) {
			addItem(new MoreProvidersItem());
		}
	}
}
