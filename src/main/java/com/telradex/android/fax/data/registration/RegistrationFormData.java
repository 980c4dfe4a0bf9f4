/*
 * Abstract ActiveRecord for a provider registration form: login credentials, name and address,
 * contact data, coupon and license key, a JSON text, a key pair, three acceptance flags and a send
 * date. The constructor sets neither tableName nor tableVersion, so each subclass must set them
 * before performTableInstallation builds the table from tableName. Subclasses also supply the
 * label, provider, type id and the conditions and privacy URLs. getRegistrationForm passes a type
 * and id to the FaxFacade factory to obtain an instance.
 */
package com.telradex.android.fax.data.registration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public abstract class RegistrationFormData extends ActiveRecord {

	private static final FxLog log = LogFactory.getLogger(RegistrationFormData.class);

	/**
	 * internal id
	 */
	@PrimaryKey(name = "_ID")
	public long id;

	@Column(name = "PROVIDER", sqlType = "VARCHAR(24) NOT NULL")
	public FaxFacade.Provider provider;

	@Column(name = "USERNAME", sqlType = "VARCHAR(64)")
	public String username;

	/**
	 * Declared at 64 characters, unlike the 128 used by LoginFaxProviderAccount; SQLite enforces
	 * neither length.
	 */
	@Column(name = "PASSWORD", sqlType = "VARCHAR(64)")
	public String password;

	@Column(name = "FIRSTNAME", sqlType = "VARCHAR(128)")
	public String firstname;

	@Column(name = "LASTNAME", sqlType = "VARCHAR(128)")
	public String lastname;

	@Column(name = "ADDRESS1", sqlType = "VARCHAR(128)")
	public String address1;

	@Column(name = "ADDRESS2", sqlType = "VARCHAR(128)")
	public String address2;

	@Column(name = "CITY", sqlType = "VARCHAR(128)")
	public String city;

	@Column(name = "ZIPCODE", sqlType = "VARCHAR(16)")
	public String zipcode;

	@Column(name = "COUNTRY", sqlType = "VARCHAR(128)")
	public String country;

	@Column(name = "PHONENR", sqlType = "VARCHAR(128)")
	public String phonenumber;

	@Column(name = "EMAIL", sqlType = "VARCHAR(128)")
	public String email;

	@Column(name = "COUPON", sqlType = "VARCHAR(128)")
	public String coupon;

	@Column(name = "LICENSEKEY", sqlType = "VARCHAR(128)")
	public String licensekey;

	@Column(name = "JSON", sqlType = "VARCHAR(2000)")
	public String json;

	@Column(name = "PRIVKEY", sqlType = "VARCHAR(2000)")
	public String privKey;

	@Column(name = "PUBKEY", sqlType = "VARCHAR(2000)")
	public String pubKey;

	/**
	 * The acceptance and confirmation flags are single-character strings, and this class assigns
	 * no value to them.
	 */
	@Column(name = "IS_COND_ACC", sqlType = "CHAR(1)")
	public String isConditionsAccepted;

	@Column(name = "IS_PRIV_ACC", sqlType = "CHAR(1)")
	public String isPrivacyAccepted;

	@Column(name = "IS_CONFIRMED", sqlType = "CHAR(1)")
	public String isConfirmed;

	/**
	 * Mapped as DATETIME but held as a String, so the stored text is whatever string the field
	 * contains.
	 */
	@Column(name = "SEND_DATE", sqlType = "DATETIME")
	public String sendDate;

	public RegistrationFormData(Context context) {
		super(context);
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		// The trailing numbers count the columns after _ID; CREATED_ON, number 22, relies on its
		// SQLite default and has no field.
		db.execSQL("CREATE TABLE " + tableName + "(" //
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT" //
				+ ",PROVIDER VARCHAR(24) NOT NULL" // 1 FAX PROVIDER NAME
				+ ",USERNAME VARCHAR(64)" // 2 FAX PROVIDER USER
				+ ",PASSWORD VARCHAR(64)" // 3 FAX PROVIDER PASSWORD
				+ ",FIRSTNAME VARCHAR(128)" // 4
				+ ",LASTNAME VARCHAR(128)" // 5
				+ ",ADDRESS1 VARCHAR(128)" // 6
				+ ",ADDRESS2 VARCHAR(128)" // 7
				+ ",CITY VARCHAR(128)" // 8
				+ ",ZIPCODE VARCHAR(16)" // 9
				+ ",COUNTRY VARCHAR(128)" // 10
				+ ",PHONENR VARCHAR(128)" // 11
				+ ",EMAIL VARCHAR(128)" // 12
				+ ",COUPON VARCHAR(128)" // 13
				+ ",LICENSEKEY VARCHAR(128)" // 14
				+ ",JSON VARCHAR(2000)" // 15
				+ ",PRIVKEY VARCHAR(2000)" // 16
				+ ",PUBKEY VARCHAR(2000)" // 17
				+ ",IS_COND_ACC CHAR(1)" // 18
				+ ",IS_PRIV_ACC CHAR(1)" // 19
				+ ",IS_CONFIRMED CHAR(1)" // 20
				+ ",SEND_DATE DATETIME" // 21
				+ ",CREATED_ON DATETIME DEFAULT CURRENT_TIMESTAMP" // 22
				+ ");");
	}

	/**
	 * Has no steps, so any version change leaves the table unchanged.
	 */
	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected ActiveRecord recordFactory(Cursor c) {
		c.getString(c.getColumnIndex("PROVIDER"));
		return super.recordFactory(c);
	}

	/**
	 * @return label to be displayed
	 */
	public abstract String getLabel();

	/**
	 * @return abstract (fax) provider (id)
	 */
	public abstract FaxFacade.Provider getProvider();

	public abstract int getTypeId();

	public abstract String getConditionsUrl();

	public abstract String getPrivacyPolicyUrl();

	/**
	 * Delegates entirely to the factory; this class keeps no mapping from type to subclass.
	 */
	public static RegistrationFormData getRegistrationForm(int type, long id, Context context) {
		return FaxFacade.getFactory().createRegistrationData(type, id, context);
	}

}
