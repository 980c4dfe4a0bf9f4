/*
 * Common base for fax provider accounts stored through ActiveRecord: each subclass supplies its
 * table, label, provider and numeric type id, and may swap the credentials editor. isDefault
 * compares an account with the standard account that the application object keeps, and the static
 * lookups hand account creation to the factory obtained from FaxFacade.
 */
package com.telradex.android.fax.data.account;

import android.content.Context;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * FAX-provider account
 */
public abstract class FaxProviderAccount extends ActiveRecord {

	/**
	 * Ordinals line up with the int constants below: NONE is 0, then LOGIN_FAX_PROVIDER_ACCOUNT 1,
	 * EMAIL_FAX_ACCOUNT 2 and LOGIN_SCAN_PROVIDER_ACCOUNT 3.
	 */
	public enum ProviderType {
		NONE, LOGIN_FAX_PROVIDER_ACCOUNT, EMAIL_FAX_ACCOUNT, LOGIN_SCAN_PROVIDER_ACCOUNT
	}

	private static final FxLog log = LogFactory.getLogger(FaxProviderAccount.class);

	/**
	 * internal id
	 */
	@PrimaryKey(name = "_ID")
	public long id;

	public static final int LOGIN_FAX_PROVIDER_ACCOUNT = 1;

	public static final int EMAIL_FAX_ACCOUNT = 2;

	public static final int LOGIN_SCAN_PROVIDER_ACCOUNT = 3;

	public FaxProviderAccount(Context context) {
		super(context);
	}

	/**
	 * Both checks are needed because ids come from separate tables: with standard class
	 * LoginFaxProviderAccount and id 5, an InterfaxAccount with id 5 is default because isInstance
	 * accepts subclasses, while an EmailFaxAccount with id 5 is not.
	 */
	public boolean isDefault() {
		return getStandardFaxProviderAccountClass().isInstance(this) //
				&& getStandardFaxProviderAccountId() == id;
	}

	public long getStandardFaxProviderAccountId() {
		// The application context must be a TelradexFaxApplication, or this cast throws
		// ClassCastException.
		return ((TelradexFaxApplication) context.getApplicationContext()).getStandardAccountId();
	}

	public Class<? extends FaxProviderAccount> getStandardFaxProviderAccountClass() {
		return ((TelradexFaxApplication) context.getApplicationContext()).getStandardAccountClass();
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

	public static FaxProviderAccount getFaxProviderAccount(FaxFacade.Provider provider,
			Context context) {
		return FaxFacade.getFactory().createProviderAccount(provider, context);
	}

	public static FaxProviderAccount getFaxProviderAccount(int type, long id, Context context) {
		return FaxFacade.getFactory().createAccount(type, id, context);
	}

	public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
		return FaxProviderCredentialsEditorActivity.class;
	}
}
