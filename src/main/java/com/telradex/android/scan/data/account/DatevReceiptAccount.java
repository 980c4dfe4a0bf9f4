/*
 * Scan account for the DATEV provider; it only sets the provider, and recordFactory builds it for
 * matching rows.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class DatevReceiptAccount extends LoginScanProviderAccount {
    public DatevReceiptAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.DATEV;
    }
}
