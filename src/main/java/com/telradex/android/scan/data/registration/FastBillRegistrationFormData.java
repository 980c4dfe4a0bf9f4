/*
 * Binds the generic registration form to the FASTBILL provider. The constructor fills the
 * superclass's table name, table version and provider fields, and the overrides supply a label
 * from resources, a fixed type id and one page for both conditions and privacy policy.
 */
package com.telradex.android.scan.data.registration;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.registration.RegistrationFormData;
import com.telradex.android.resources.Resources2;

/**
 * Sign-up form for a FastBill account, as ScanProviderRegistrationEditorActivity edits and saves
 * it. Type id 3, as the activity asks the factory for it.
 */
public class FastBillRegistrationFormData extends RegistrationFormData {

	/** FastBill's sign-up page (the one FastbillProvider opens), which also shows its terms. */
	private static final String SIGNUP_URL = "https://www.fastbill.com/mobil/anmelden.html?kampagne=FNX12";

	public FastBillRegistrationFormData(Context context) {
		super(context);
		// Stored in the shared "REGISTRATION_FORM" table at version 1.
		tableName = "REGISTRATION_FORM";
		tableVersion = 1;
		provider = FaxFacade.Provider.FASTBILL;
	}

	@Override
	public String getLabel() {
		return context.getString(Resources2.StringRes.provider_fastbill);
	}

	@Override
	public FaxFacade.Provider getProvider() {
		return FaxFacade.Provider.FASTBILL;
	}

	@Override
	public int getTypeId() {
		return 3;
	}

	@Override
	public String getConditionsUrl() {
		return SIGNUP_URL;
	}

	@Override
	public String getPrivacyPolicyUrl() {
		// Points to the same sign-up page as getConditionsUrl.
		return SIGNUP_URL;
	}
}
