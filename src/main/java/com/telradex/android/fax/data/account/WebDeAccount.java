/*
 * Login account fixed to the WEB_DE provider, whose username setter appends the @web.de domain
 * when it is missing.
 */
package com.telradex.android.fax.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

/**
 * FAX-provider account
 */
public class WebDeAccount extends LoginFaxProviderAccount {

	public WebDeAccount(Context context) {
		super(context);
		this.provider = FaxFacade.Provider.WEB_DE;
	}

	@Override
	public void setUsername(String username) {
		if (!username.endsWith("@web.de")) {
			username = username + "@web.de";
		}
		super.setUsername(username);
	}
}
