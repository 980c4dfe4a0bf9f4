/*
 * Credentials editor for login-based scan providers, mapping the username and password fields to a
 * LoginScanProviderAccount. loadAccount sets the layout and then gets the account in one of two
 * ways: it loads a stored record by the "id" extra, or it makes a new account for the provider
 * ordinal in the "provider" extra. It finishes if neither gives an account. Otherwise it binds a
 * FaxFacade to the account, wires the test button and shows the provider's logo and help text.
 */
package com.telradex.android.scan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ScanProviderCredentialsEditorActivity extends FaxProviderCredentialsEditorActivity {
	
	/**
	 * Static logger shared by all instances; it writes through FileLogWriter.
	 */
	private static FxLog logger = LogFactory
			.obtainLogger(ScanProviderCredentialsEditorActivity.class, FileLogWriter.class);

	/**
	 * Both copy methods cast account to LoginScanProviderAccount, so any other account type throws
	 * ClassCastException.
	 */
	@Override
	protected void copyFieldsToAccount() {
		((LoginScanProviderAccount) account).setUsername(getUsernameField().getText().toString());
		((LoginScanProviderAccount) account).setPassword(getPasswordField().getText().toString());
	}

	@Override
	protected void copyAccountToFields() {
		getUsernameField().setText(((LoginScanProviderAccount) account).username);
		getPasswordField().setText(((LoginScanProviderAccount) account).password);
	}

	@Override
	protected void loadAccount() {
		setContentView(Resources2.LayoutRes.fax_provider_credentials_editor);

		Bundle extras = getIntent().getExtras();
		// An "id" extra means an existing record is edited. Without it, a new account is made for
		// the chosen provider.
		if (extras != null && extras.containsKey("id")) {
			LoginScanProviderAccount accountItem = new LoginScanProviderAccount(this);

			long providerId = extras.getLong("id");
			logger.info("provider id=" + providerId + " from extras");
			try {
				// On ActiveRecordException, account keeps its previous value, and the null check
				// below finishes the screen if none was set.
				account = (LoginScanProviderAccount) accountItem.findByPk(providerId);
			} catch (ActiveRecord.ActiveRecordException e) {
				logger.error("Could not find account #" + providerId, e);
			}

			if (account != null) {
				copyAccountToFields();

			} else {
				logger.debug("Account ID #" + providerId + " does not exist.");

			}

		} else {
			// The "provider" extra is an index into FaxFacade.Provider.values(), as
			// ScanProviderSelectionActivity sends it. For example, 0 selects the first enum
			// constant.
			int provider = getIntent().getExtras().getInt("provider");
			logger.info("provider id=" + provider + " from intent");

			account = FaxProviderAccount.getFaxProviderAccount(
					FaxFacade.Provider.values()[provider], this);
		}

		// Returning after finish keeps the facade and button setup from running with no account.
		if (account == null) {
			logger.fatal("NULL account !!!");
			finish();
			return;
		}

		// The facade is chosen by the account's own provider and then bound to that account, so
		// the test dialog checks this account.
		faxFacade = FaxFacade.createFacade(account.getProvider(), this);
		faxFacade.setAccount(account);

		((Button) findViewById(Resources2.IdRes.test)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						copyFieldsToAccount();	// must copy fields to account to enable test
						AccountTestDialog dialog = new AccountTestDialog(ScanProviderCredentialsEditorActivity.this);
						dialog.setFacade(faxFacade);
						dialog.show();
					}
				});

		getLogoView().setImageResource(faxFacade.getTitleResId());
		TextView promoView = (TextView) findViewById(Resources2.IdRes.promoText);
		// When the help URL is null, the promo view keeps its layout text.
		String promo = faxFacade.getHelpUrl();
		if (promo != null) {
			promoView.setText(promo);
		}
	}
}
