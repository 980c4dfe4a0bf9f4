/*
 * Scan account that saves to a local directory; path holds the chosen directory, which is shown as
 * the label and set through the directory selector activity.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.scan.activity.Scan2SDCardDirectorySelectorActivity;

public class SDCardAccount extends LoginScanProviderAccount {
    public SDCardAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.SCAN2SDCARD;
    }

    @Override
    public String getLabel() {
        // Returns null until a directory has been chosen.
        return this.path;
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return Scan2SDCardDirectorySelectorActivity.class;
    }
}
