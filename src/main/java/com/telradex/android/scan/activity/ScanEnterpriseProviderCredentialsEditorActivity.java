/*
 * Edits a login-based scan provider account: username, password, and a server value kept in the
 * account's path field. loadAccount loads the account from the "id" extra, or from the provider
 * index in the "provider" extra, and finishes when none is found. It then builds a FaxFacade for
 * that provider to set the logo, help text and connection test. The test copies the inputs into
 * the account and runs ConnectionTestDialog, which treats the facade as a ScanFacade and calls
 * updateForms. On a successful login, updateForms refreshes the forms and records the time in
 * shared preferences.
 */
package com.telradex.android.scan.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telradex.android.scan.R2;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.providers.ScanFacade;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.net.SocketTimeoutException;

public class ScanEnterpriseProviderCredentialsEditorActivity extends FaxProviderCredentialsEditorActivity {

    private static FxLog log = LogFactory.obtainLogger(ScanEnterpriseProviderCredentialsEditorActivity.class, FileLogWriter.class);

    private EditText urlInput;

    /**
     * Looks the url view up once and caches it; returns null if called before the layout is set.
     */
    protected EditText getUrlInput() {
        if (urlInput == null) {
            urlInput = (EditText) findViewById(R2.id.url);
        }
        return urlInput;
    }

    /**
     * The url input is stored in path, and copyAccountToFields reads it back from the same field.
     */
    @Override
    protected void copyFieldsToAccount() {
        ((LoginScanProviderAccount) account).setUsername(getUsernameField().getText().toString());
        ((LoginScanProviderAccount) account).setPassword(getPasswordField().getText().toString());
        ((LoginScanProviderAccount) account).path = getUrlInput().getText().toString();
    }

    @Override
    protected void copyAccountToFields() {
        getUsernameField().setText(((LoginScanProviderAccount) account).username);
        getPasswordField().setText(((LoginScanProviderAccount) account).password);
        getUrlInput().setText(((LoginScanProviderAccount) account).path);
    }

    @Override
    protected void loadAccount() {

        setContentView(R2.layout.scan_enterprise_provider_credentials_editor);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("id")) {
            LoginScanProviderAccount lookup = new LoginScanProviderAccount(this);
            long account_id = extras.getLong("id");
            log.info("provider id=" + account_id + " from extras");
            try {
                account = (LoginScanProviderAccount) lookup.findByPk(account_id);
            } catch (ActiveRecord.ActiveRecordException e) {
                log.error("Could not find account #" + account_id, e);
            }
            if (account != null) {
                copyAccountToFields();
            } else {
                log.debug("Account ID #" + account_id + " does not exist.");
            }
        } else {
            // provider is an ordinal into FaxFacade.Provider.values(), so 0 selects the first
            // constant; this branch requires the extras to be present.
            int provider = getIntent().getExtras().getInt("provider");
            log.info("provider id=" + provider + " from intent");
            account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.values()[provider], this);
        }

        // Either branch can leave account null, and all setup below uses it, so the activity
        // closes instead of continuing.
        if (account == null) {
            log.fatal("NULL account !!!");
            finish();
            return;
        }

        // The facade takes its server from the account's path here, so the test sets the account again.
        faxFacade = FaxFacade.createFacade(account.getProvider(), this);
        faxFacade.setAccount(account);

        final Button testButton = (Button) findViewById(R2.id.test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This copies the current inputs into the account and the typed server into the facade.
                copyFieldsToAccount();
                faxFacade.setAccount(account);
                ConnectionTestDialog t = new ConnectionTestDialog(ScanEnterpriseProviderCredentialsEditorActivity.this);
                t.setFacade(faxFacade);
                t.show();
            }
        });
        getLogoView().setImageResource(faxFacade.getIconResId());

        TextView promoText = (TextView) findViewById(R2.id.promoText);
        String helpUrl = faxFacade.getHelpUrl();
        // With no help URL, the promo text keeps its layout content.
        if (helpUrl != null) {
            promoText.setText(helpUrl);
        }

        // Runs for both branches, so an account obtained from the provider extra also shows its
        // stored values.
        copyAccountToFields();
    }

    /**
     * Synchronized on this activity, so two tests started from it never log in and refresh at the
     * same time. Returns true only when login gives a successful result and updateForms does not
     * throw. The time is saved under "timeOfUpdate." plus the provider name, for example
     * "timeOfUpdate.X", and commit writes it before returning.
     */
    protected synchronized boolean updateForms(Context context, ScanFacade scanFacade) {
        boolean updated = false;
        log.warn("update forms");
        String providerName = scanFacade.getName();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "timeOfUpdate." + providerName;

        try {
            FaxFacade.FaxResult result;
            if ((result = scanFacade.login()) != null && result.success) {
                scanFacade.updateForms();

                // set the last-updated timestamp
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong(key, System.currentTimeMillis());
                ed.commit();
                log.info("forms updated");
                updated = true;
            }
        } catch (SocketTimeoutException e) {
            log.info("unable to login for updating forms (network offline)", e);
        } catch (Exception e) {
            log.error("unable to login for updating forms", e);
        }
        return updated;
    }

    public class ConnectionTestDialog extends FaxProviderCredentialsEditorActivity.AccountTestDialog {

        /**
         * The activity passed to the constructor, used by updateForms to reach its default shared
         * preferences.
         */
        private Context context;

        public ConnectionTestDialog(Context context) {
            super(context);
            this.context = context;

        }

        @Override
        protected boolean testFacade(FaxFacade managerTest) {
            boolean success = false;
            try {
                ScanFacade file = (ScanFacade) managerTest;
                success = updateForms(context, file);
                log.info("forms updated");
            } catch (Exception e) {
                log.info("forms failed", e);
            }
            return success;
        }

    }

}
