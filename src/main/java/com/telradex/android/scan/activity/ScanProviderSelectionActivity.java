/*
 * Lists the providers a new account can be created for, using ProviderSelectionList as the
 * adapter. Tapping a provider item asks the ScanFacade factory to make an account for that
 * provider. It then opens that account's credentials editor with the provider's ordinal and waits
 * for a result under REQUEST_PROVIDER. Tapping the "more providers" item opens the store page, and
 * any other item type is ignored.
 */
package com.telradex.android.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.adapter.MoreProvidersItem;
import com.telradex.android.fax.adapter.ProviderSelectionItem;
import com.telradex.android.fax.adapter.ProviderSelectionList;
import com.telradex.android.fax.activity.settings.FaxProviderSelectionActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.providers.ScanFacade;
import com.telradex.android.widget.ListViewItem;

/**
 * Lists the providers that can be selected for a new account
 * 
 */
public class ScanProviderSelectionActivity extends
		FaxProviderSelectionActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Resources2.LayoutRes.fax_provider_selection_activity);

		final ListView listView = (ListView) findViewById(Resources2.IdRes.fullscreen_listview);
		listView.setAdapter(new ProviderSelectionList(this));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int pos, final long id) {

				Intent intent = new Intent();
				// Items are typed by their class, so a row's position carries no meaning here.
				ListViewItem item = (ListViewItem) listView.getItemAtPosition(pos);

				if (item instanceof ProviderSelectionItem) {
					ProviderSelectionItem selection = (ProviderSelectionItem) item;
					ScanProviderSelectionActivity context = ScanProviderSelectionActivity.this;
					FaxFacade.Provider provider = selection.getProvider();
					// The editor class comes from the account the scan facade factory makes per
					// provider, so providers may use different editors.
					Class<?> credentialEditor = ScanFacade.getFactory()
							.createProviderAccount(provider, context).getCredentialsEditorActivity();
					intent.setClass(context, credentialEditor);
					// Editors decode this ordinal through FaxFacade.Provider.values(), so sender
					// and receiver depend on the same enum order.
					intent.putExtra("provider", provider.ordinal());
					// The editor's result comes back with the REQUEST_PROVIDER request code.
					startActivityForResult(intent, REQUEST_PROVIDER);
				} else if (item instanceof MoreProvidersItem) {
					TelradexFaxApplication app = (TelradexFaxApplication) getApplication();
					app.openStorePage();
				}
			}
		});
	}
}
