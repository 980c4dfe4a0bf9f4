package com.telradex.android.scan.activity;

import android.os.Bundle;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.resources.Resources2;

/**
 * Editor that only installs its layout.
 */
public class StorageAccessFrameworkTemplateEditorActivity extends
FaxProviderCredentialsEditorActivity {


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected void loadAccount() {
		// No account is loaded and no fields are filled here.
		setContentView(Resources2.LayoutRes.activity_storage_access_framework_template_editor);

	}
}
