/*
 * Scan account for the FASTBILL provider; apart from setting the provider it keeps every behaviour
 * of its parent.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class FastBillReceiptAccount extends LoginScanProviderAccount {
    public FastBillReceiptAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.FASTBILL;
    }
}
