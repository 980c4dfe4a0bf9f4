/*
 * Login account whose provider is fixed to PAMFAX, so its rows share FAX_PROVIDER_ACCOUNT with the
 * other login providers.
 */
package com.telradex.android.fax.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

/**
 * FAX-provider account
 */
public class PamFaxAccount extends LoginFaxProviderAccount {

	public PamFaxAccount(Context context) {
		super(context);
		this.provider = FaxFacade.Provider.PAMFAX;
	}
}
