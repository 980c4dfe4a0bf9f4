package com.telradex.android.fax.data.account;

import android.content.Context;

import com.telradex.android.fax.client.FaxFacade;

public class TelradexFaxAccount extends LoginFaxProviderAccount {

	public TelradexFaxAccount(Context context) {
		super(context);
		// Sets the PROVIDER value that recordFactory maps back to InterfaxAccount's sibling
		// TelradexFaxAccount.
		this.provider = FaxFacade.Provider.TELRADEX;
	}
}
