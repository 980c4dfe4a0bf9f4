/*
 * Intent-based scan account that targets the Dropbox app's send activity; getMailer combines the
 * two names returned here, and the constructor replaces the parent's SCAN2EMAIL provider with
 * DROPBOX.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class DropboxAccount extends AbstractScan2IntentAccount {
    public DropboxAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.DROPBOX;
    }

    @Override
    public String getIntentPackage() {
        return "com.dropbox.android";
    }

    @Override
    public String getIntentClass() {
        return "com.dropbox.android.activity.DropboxSendTo";
    }
}
