package com.telradex.android.scan.activity;

import android.os.Bundle;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.account.StorageAccessFrameworkAccount;

/**
 * Editor without fields for the Storage Access Framework account: OK saves the account.
 */
public class StorageAccessFrameworkTemplateEditorActivity extends
FaxProviderCredentialsEditorActivity {


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected void loadAccount() {
		// The account has no fields to fill: it is loaded by its "id" extra or made for SCAN2SAF.
		setContentView(Resources2.LayoutRes.activity_storage_access_framework_template_editor);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("id")) {
			account = (FaxProviderAccount) new StorageAccessFrameworkAccount(this).findByPk(extras.getLong("id"));
		} else {
			account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.SCAN2SAF, this);
		}
	}

	@Override
	protected void copyFieldsToAccount() {
		// nothing to copy: the user picks the location when a scan is saved
	}
}
