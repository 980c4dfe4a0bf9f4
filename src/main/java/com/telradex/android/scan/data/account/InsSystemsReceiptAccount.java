/*
 * Scan account for the INS provider; recordFactory creates it when a stored row's PROVIDER matches
 * that name.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class InsSystemsReceiptAccount extends LoginScanProviderAccount {
    public InsSystemsReceiptAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.INS;
    }
}
