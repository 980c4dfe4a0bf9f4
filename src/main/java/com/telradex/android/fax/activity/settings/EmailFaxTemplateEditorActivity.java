/*
 * Edits the receiver, subject and body of an email fax account as hooks of
 * FaxProviderCredentialsEditorActivity. loadAccount sets the layout, then either loads the account
 * whose "id" came in the intent extras or takes the email provider account, and it attaches a
 * watcher to the receiver field. copyAccountToFields and copyFieldsToAccount move the three values
 * between the account and the text fields, and updateOkayButtonState allows OK only while an
 * account exists and the receiver is filled in.
 */
package com.telradex.android.fax.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.FileLogWriter;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;

public class EmailFaxTemplateEditorActivity extends FaxProviderCredentialsEditorActivity {
    private static FxLog LOG = LogFactory.obtainLogger(EmailFaxTemplateEditorActivity.class, FileLogWriter.class);
	protected EditText receiverField;
	protected EditText subjectField;
	protected EditText bodyField;
	protected String getFolderName() {
		return "email_fax";
	}

	/**
	 * Each field getter looks up its view once and caches it; all of them need the layout set by
	 * loadAccount first.
	 */
	protected EditText getReceiverField(){
		if (receiverField==null) {
			receiverField = (EditText) findViewById(ResId.receiver);
		}
		return receiverField;
	}
	protected EditText getSubjectField(){
		if (subjectField==null) {
			subjectField = (EditText) findViewById(ResId.subject);
		}
		return subjectField;
	}
	protected EditText getBodyField(){
		if (bodyField==null) {
			bodyField = (EditText) findViewById(ResId.body);
		}
		return bodyField;
	}

	@Override
	protected void copyAccountToFields() {
		getReceiverField().setText(((EmailFaxAccount) account).receiver);
		getSubjectField().setText(((EmailFaxAccount) account).subject);
		getBodyField().setText(((EmailFaxAccount) account).body);
	}

	@Override
	protected void copyFieldsToAccount() {
		((EmailFaxAccount) account).receiver = getReceiverField().getText()
				.toString();
		((EmailFaxAccount) account).subject = getSubjectField().getText()
				.toString();
		((EmailFaxAccount) account).body = getBodyField().getText()
				.toString();
	}

	@Override
	protected void loadAccount() {
		// Must come before any field getter, since they find their views in this layout.
		setContentView(ResLayout.email_fax_template_editor);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("id")) {
			EmailFaxAccount sample = new EmailFaxAccount(this);

			long id = extras.getLong("id");
			try{
				// If findByPk throws, the error is only logged and account keeps its earlier
				// value, so a null there leads to the error message instead of filled fields.
				account = (EmailFaxAccount) sample.findByPk(id);
			}catch(ActiveRecord.ActiveRecordException e){
				Log.d("SampleApp", "Error", e);
			}

			if (account != null) {
				copyAccountToFields();
			} else {
				getDialogHelper().showError("Account ID #" + id + " does not exist.");
				Log.d("SampleApp", "Error: Account ID #" + id + " does not exist.");
			}
		} else {
			// Without an "id" extra the account is taken from the email provider, and this method
			// does not copy it into the fields.
			account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.EMAIL, this);
		}

		TextWatcher fieldWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateOkayButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		// Only the receiver field is watched because only its length decides whether OK is
		// enabled; subject and body may stay empty.
		getReceiverField().addTextChangedListener(fieldWatcher);
	}

	@Override
	protected void updateOkayButtonState() {
		getOkayButton().setEnabled(
				account != null && getReceiverField().length() > 0);
	}

}
