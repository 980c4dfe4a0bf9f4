/*
 * Scan account for the TELEKOM_CLOUD provider; it only sets the provider on its parent.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class TelekomCloudAccount extends LoginScanProviderAccount {
    public TelekomCloudAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.TELEKOM_CLOUD;
    }
}
