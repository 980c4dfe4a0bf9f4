/*
 * Stores one email-based fax account as a row of EMAIL_FAX_ACCOUNT, holding the fax receiver
 * address with an optional subject and body. The receiver doubles as the display label, the
 * provider is always EMAIL, and the template editor replaces the base credentials editor.
 */
package com.telradex.android.fax.data.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.fax.activity.settings.EmailFaxTemplateEditorActivity;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;

/**
 * FAX-provider account
 */
public class EmailFaxAccount extends FaxProviderAccount {

	/**
	 * FAX EMAIL
	 */
	@Column(name = "RECEIVER", sqlType = "VARCHAR(128) NOT NULL")
	public String receiver;

	@Column(name = "SUBJECT", sqlType = "VARCHAR(128)")
	public String subject;

	@Column(name = "BODY", sqlType = "VARCHAR(1024)")
	public String body;

	public EmailFaxAccount(Context context) {
		super(context);
		tableName = "EMAIL_FAX_ACCOUNT";
		// Starts at schema version 1, and performTableUpgrade below has no steps, so a version
		// change leaves the table as it is.
		tableVersion = 1;
	}

	@Override
	public String getLabel() {
		return receiver;
	}

	@Override
	public FaxFacade.Provider getProvider() {
		return FaxFacade.Provider.EMAIL;
	}

	@Override
	public int getTypeId() {
		return FaxProviderAccount.EMAIL_FAX_ACCOUNT;
	}

	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		// CREATED_ON is filled by SQLite's default and has no field here; the other columns mirror
		// the @Column annotations and must be changed together with them.
		db.execSQL("CREATE TABLE " + tableName + "(" //
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT" //
				+ ",RECEIVER VARCHAR(128) NOT NULL" // email
				+ ",SUBJECT VARCHAR(128)" // subject
				+ ",BODY VARCHAR(1024)" // body
				+ ",CREATED_ON DATETIME DEFAULT CURRENT_TIMESTAMP" + ");");
	}

	@Override
	public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
		return EmailFaxTemplateEditorActivity.class;
	}
}
