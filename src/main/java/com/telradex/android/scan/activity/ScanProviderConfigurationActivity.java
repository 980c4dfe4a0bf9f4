/*
 * Screen listing the saved scan provider accounts, built on the fax provider configuration screen.
 * refreshList refreshes the adapter and shows the message view only when no
 * LoginScanProviderAccount records exist. Menu item 0 opens FileDirectoryWizardActivity to add a
 * provider. createAdapter binds a ProviderAccountAdapter to the fullscreen list: tapping position
 * 1 opens ScanProviderSelectionActivity, and tapping any other row makes that row's account the
 * application's standard account.
 */
package com.telradex.android.scan.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telradex.android.fax.adapter.ActionListItem;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.TelradexScanApplication;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.activity.wizard.FileDirectoryWizardActivity;
import com.telradex.android.scan.adapter.ProviderAccountAdapter;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;

public class ScanProviderConfigurationActivity extends FaxProviderConfigurationActivity {

	@Override
	protected void refreshList() {
		adapter.refresh();

		// if no account then display message
		FaxProviderAccount account = new LoginScanProviderAccount(ScanProviderConfigurationActivity.this);
		getMessageView().setVisibility( account.getCount(null, null) > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem iitem) {
		switch (iitem.getItemId()) {
		// Add a provider via the file directory wizard
		case 0:
		{ 
			Intent intent = new Intent(this, FileDirectoryWizardActivity.class);
			// The wizard receives this screen's own class name under the "callerActivity" extra.
			intent.putExtra("callerActivity", getIntent().getComponent().getClassName());
			startActivity(intent);
		}
		break;
		default:
			// do nothing
			break;
		}
		// The base class still handles every item, including item 0 after the wizard is launched.
		return super.onOptionsItemSelected(iitem);
	}

	@Override
	protected ActionListItem createAdapter() {
		ActionListItem listAdapter = new ProviderAccountAdapter(
				ScanProviderConfigurationActivity.this);
		ListView listView = (ListView) findViewById(Resources2.IdRes.fullscreen_listview);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// Position 1 always opens provider selection. Every other position, including 0,
				// is passed to getAccountAt and treated as an account row.
				switch(position){
				case 1:
					intent.setClass(ScanProviderConfigurationActivity.this, ScanProviderSelectionActivity.class);
					startActivity(intent);
					break;
				default:
					((TelradexScanApplication)getApplication()).setStandardAccount(getAccountAt(position));
					// Redraws the rows after the standard account has changed.
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
		});

		// Long-press on a row opens the activity's context menu.
		registerForContextMenu(listView);
		return listAdapter;
	}
}
