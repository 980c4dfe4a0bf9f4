/*
 * Keeps username and password accounts of several fax providers in one FAX_PROVIDER_ACCOUNT table,
 * told apart by the PROVIDER column. Each provider subclass calls this constructor and then fixes
 * provider, so rows it saves carry that value. When rows are read back, recordFactory turns the
 * stored value into the matching subclass instance. The COL_ constants tie the field annotations
 * to the column lookup in recordFactory.
 */
package com.telradex.android.fax.data.account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.Date;

/**
 * FAX-provider account
 */
public class LoginFaxProviderAccount extends FaxProviderAccount {

	public static FxLog log = LogFactory.getLogger(LoginFaxProviderAccount.class);

	public static final String COL_PROVIDER = "PROVIDER";

	public static final String COL_CREATED_ON = "CREATED_ON";

	public static final String COL_USERNAME = "USERNAME";

	public static final String COL_PASSWORD = "PASSWORD";

	/**
	 * 1 Fax provider
	 */
	@Column(name = COL_PROVIDER, sqlType = "VARCHAR(24) NOT NULL")
	public FaxFacade.Provider provider;

	/**
	 * 2 FAX provider user
	 */
	@Column(name = COL_USERNAME, sqlType = "VARCHAR(64)")
	public String username;

	@Column(name = COL_PASSWORD, sqlType = "VARCHAR(128)")
	public String password;

	/**
	 * The table fills CREATED_ON with CURRENT_TIMESTAMP when an insert omits a value for it.
	 */
	@Column(name = COL_CREATED_ON, sqlType = "DATETIME")
	public Date createdOn;

	public LoginFaxProviderAccount(Context context) {
		super(context);
		tableName = "FAX_PROVIDER_ACCOUNT";
		tableVersion = 1;
	}

	@Override
	public String getLabel() {
		return username;
	}

	@Override
	public FaxFacade.Provider getProvider() {
		return provider;
	}

	@Override
	public int getTypeId() {
		return FaxProviderAccount.LOGIN_FAX_PROVIDER_ACCOUNT;
	}

	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		// This column list must stay in step with the @Column fields; declared lengths such as
		// VARCHAR(64) are not enforced by SQLite.
		db.execSQL("CREATE TABLE " + tableName + "(" //
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT" //
				+ ",PROVIDER VARCHAR(24) NOT NULL" // FAX PROVIDER NAME
				+ ",USERNAME VARCHAR(64)" // FAX PROVIDER USER
				+ ",PASSWORD VARCHAR(128)" // FAX PROVIDER PASSWORD
				+ ",CREATED_ON DATETIME DEFAULT CURRENT_TIMESTAMP" // CREATED_ON
				+ ");");
	}

	@Override
	protected ActiveRecord recordFactory(Cursor c) {
		// picks the account subclass matching the stored provider
		final String providerCode = c.getString(c.getColumnIndex(COL_PROVIDER));

		// Matches against each enum constant's toString(); any other stored value, including
		// EMAIL, which has no login subclass here, ends in ActiveRecordException.
		if (providerCode.equals(FaxFacade.Provider.INTERFAX.toString())) {
			return new InterfaxAccount(context);
		} else if (providerCode.equals(FaxFacade.Provider.PAMFAX.toString())) {
			return new PamFaxAccount(context);
		} else if (providerCode.equals(FaxFacade.Provider.SIPGATE.toString())) {
			return new SipgateAccount(context);
		} else if (providerCode.equals(FaxFacade.Provider.WEB_DE.toString())) {
			return new WebDeAccount(context);
		} else if (providerCode.equals(FaxFacade.Provider.TELRADEX.toString())) {
			return new TelradexFaxAccount(context);
		} else {
			final String msg = "Unknown provider type " + providerCode;
			throw new ActiveRecordException(msg);
		}
	}

	/**
	 * WebDeAccount overrides this setter to add its domain, so assigning the public field directly
	 * skips that step.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
