/*
 * Credentials editor for timesheet accounts that adds a mandant field to the enterprise editor.
 * The copy methods first call the base versions and then handle mandant, so they require a
 * TelradexTimesheetAccount. loadAccount follows the same steps as the login editor with a
 * timesheet layout. In addition, the test button rebinds the facade to the edited account and
 * opens the enterprise ConnectionTestDialog, and the fields are filled once more at the end for
 * new accounts.
 */
package com.telradex.android.scan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.account.TelradexTimesheetAccount;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class TimesheetProviderCredentialsEditorActivity extends ScanEnterpriseProviderCredentialsEditorActivity {
	
	private static FxLog logger = LogFactory
			.obtainLogger(TimesheetProviderCredentialsEditorActivity.class, FileLogWriter.class);

	/**
	 * Cached by getMandantField; null until the first lookup.
	 */
	protected EditText mandantField;
	
	@Override
	protected void copyFieldsToAccount() {
		// Base fields are written first, then mandant. The account must be a
		// TelradexTimesheetAccount, or the cast throws ClassCastException.
		super.copyFieldsToAccount();
		((TelradexTimesheetAccount) account).setMandant(getMandantField().getText().toString());
	}

	@Override
	protected void copyAccountToFields() {
		super.copyAccountToFields();
		
		// The cast fails with ClassCastException unless the loaded record is a
		// TelradexTimesheetAccount.
		String m = ((TelradexTimesheetAccount) account).getMandant();
		getMandantField().setText(m);
	}
	
	/**
	 * Looks the field up lazily. It only finds the field after loadAccount has set the timesheet
	 * layout, because findViewById returns null before setContentView.
	 */
	protected EditText getMandantField() {
		if (mandantField == null) {
			mandantField = (EditText) findViewById(Resources2.IdRes.mandant);
		}
		return mandantField;
	}
	

	
	@Override
	protected void loadAccount() {
		setContentView(Resources2.LayoutRes.timesheet_provider_credentials_editor);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("id")) {
			// The record is looked up through LoginScanProviderAccount, but copyAccountToFields
			// still casts it to TelradexTimesheetAccount.
			LoginScanProviderAccount accountItem = new LoginScanProviderAccount(this);

			long providerId = extras.getLong("id");
			logger.info("provider id=" + providerId + " from extras");
			try {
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
			// An index into FaxFacade.Provider.values(), as sent by the selection screen.
			int provider = getIntent().getExtras().getInt("provider");
			logger.info("provider id=" + provider + " from intent");

			account = FaxProviderAccount.getFaxProviderAccount(
					FaxFacade.Provider.values()[provider], this);
		}

		// Finishing and returning here keeps the facade setup from running with no account.
		if (account == null) {
			logger.fatal("NULL account !!!");
			finish();
			return;
		}

		faxFacade = FaxFacade.createFacade(account.getProvider(), this);
		faxFacade.setAccount(account);

		((Button) findViewById(Resources2.IdRes.test)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						copyFieldsToAccount();	// must copy fields to account to enable test
						faxFacade.setAccount(account);	// and the typed server to the facade
						// The dialog class is nested in the enterprise editor and gets the facade
						// that was just rebound.
						ScanEnterpriseProviderCredentialsEditorActivity.ConnectionTestDialog dialog = new ScanEnterpriseProviderCredentialsEditorActivity.ConnectionTestDialog(TimesheetProviderCredentialsEditorActivity.this);
						dialog.setFacade(faxFacade);
						dialog.show();
					}
				});

		getLogoView().setImageResource(faxFacade.getTitleResId());
		TextView promoView = (TextView) findViewById(Resources2.IdRes.promoText);
		String promo = faxFacade.getHelpUrl();
		if (promo != null) {
			promoView.setText(promo);
		}

		// This covers new accounts too, so their defaults appear in the fields. For an existing
		// record it repeats the copy made right after loading.
		copyAccountToFields();
	}
}
