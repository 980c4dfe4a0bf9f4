/*
 * Hosted scan account that defaults its server to an entry of HostedScanProvider.servers, edits it
 * in the enterprise credentials editor, and shows it in the label.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.scan.activity.ScanEnterpriseProviderCredentialsEditorActivity;
import com.telradex.android.scan.providers.HostedScanProvider;

public class TelradexReceiptAccount extends LoginScanProviderAccount {
    public TelradexReceiptAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.TELRADEX;
        // Defaults the path to the second entry of HostedScanProvider.servers, so a new account starts
        // with a server set.
        this.path = HostedScanProvider.servers[1];
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return ScanEnterpriseProviderCredentialsEditorActivity.class;
    }

    @Override
    public String getLabel() {
        // Appends "@" and the server; for example, a parent label "alice" with path "host" gives
        // "alice@host", and nothing is added when path is null.
        return super.getLabel() + (path!=null ? "@"+path : "");
    }
}
