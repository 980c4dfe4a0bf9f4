/*
 * Intent-based scan account whose getMailer points at the package and activity class named below;
 * the constructor replaces the parent's SCAN2EMAIL provider with WEB_DE.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class WebDeOnlineSpeicherAccount extends AbstractScan2IntentAccount {
    public WebDeOnlineSpeicherAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.WEB_DE;
    }

    @Override
    public String getIntentPackage() {
        return "com.unitedinternet.portal.android.onlinestorage.webde";
    }

    @Override
    public String getIntentClass() {
        return "com.unitedinternet.portal.android.onlinestorage.activity.SmartDriveActivity";
    }
}
