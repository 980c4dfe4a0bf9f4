/*
 * Base screen for the fax app's activities. After the parent's setup it names the preferences
 * screen as the launch target and the fax help screen as the help target. It supplies the main
 * menu and sends the accounts item to the provider configuration screen that the application
 * object names. All other menu items go to the parent.
 */
package com.telradex.android.fax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.telradex.android.app.DbBaseActivity;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.settings.MainPreferenceActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class FaxBaseActivity extends DbBaseActivity {
	static private FxLog logger = LogFactory.obtainLogger(FaxBaseActivity.class, FileLogWriter.class);
	public FaxBaseActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLaunchActivity(MainPreferenceActivity.class);
		setHelpActivity(FaxHelpActivity.class);
	}

	public TelradexFaxApplication getFaxApplication() {
		// The cast has no check, so it holds only when TelradexFaxApplication is the app's
		// application class.
		return (TelradexFaxApplication)getApplication();
	}
	
	@Override
	protected int getMenuResource() {
		return ResMenu.main_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (logger.isDebugEnabled()) {
			logger.trace("onOptionsItemSelected itemId="+itemId);
		}
		if(itemId==ResId.accounts) {
			// openAccounts always returns true, which marks the item as handled.
			return openAccounts();
		}else {
			return super.onOptionsItemSelected(item);
		}
	}

	protected boolean openAccounts() {
		if (logger.isDebugEnabled()) {
			logger.trace("->accounts");
		}
		Intent intent = new Intent();
		intent.setClass(this, getFaxApplication().getProviderConfigurationActivity());
		startActivity(intent);
		return true;
	}


}
