/*
 * Scan account that saves through the Storage Access Framework; it is edited in its own template
 * editor activity and shows a fixed, localized label.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.activity.StorageAccessFrameworkTemplateEditorActivity;

public class StorageAccessFrameworkAccount extends LoginScanProviderAccount {
    public StorageAccessFrameworkAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.SCAN2SAF;
    }

    @Override
    public String getLabel() {
        // The label ignores username, path and tags, so every such account shows the same device
        // storage text.
        return getContext().getString(Resources2.string.device_storage);
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return StorageAccessFrameworkTemplateEditorActivity.class;
    }
}
