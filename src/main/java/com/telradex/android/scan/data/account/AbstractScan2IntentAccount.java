/*
 * Base for scan accounts that hand a scan to one fixed external Android activity; subclasses
 * supply the target package and class name, and getMailer joins them with a bar into a single
 * string.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.scan.activity.Scan2IntentTemplateEditorActivity;

public abstract class AbstractScan2IntentAccount extends LoginScanProviderAccount {
    public AbstractScan2IntentAccount(Context context) {
        super(context);
        // Subclasses overwrite this provider in their own constructors after this super call.
        this.provider = FaxFacade.Provider.SCAN2EMAIL;
    }

    public abstract String getIntentPackage();

    public abstract String getIntentClass();

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return Scan2IntentTemplateEditorActivity.class;
    }

    public void setMailer(String mailer) {
        this.password = mailer;
    }

    // Mailer is encoded as "package|class" of the target activity
    public String getMailer() {
        return getIntentPackage()+"|"+getIntentClass();
    }
}
