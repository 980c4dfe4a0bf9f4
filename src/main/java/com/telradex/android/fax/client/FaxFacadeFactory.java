/*
 * Abstract factory that FaxFacade.createFacade delegates to for building the concrete facade of a
 * provider, and that also supplies the editor activity class, registration form data and provider
 * accounts looked up by type and id.
 */
package com.telradex.android.fax.client;

import android.content.Context;

import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.registration.RegistrationFormData;

public abstract class FaxFacadeFactory {

    public abstract FaxFacade createFacade(FaxFacade.Provider provider, Context context);

    public abstract Class<? extends FaxEditorActivity> getEditorClass();

    public abstract RegistrationFormData createRegistrationData(int type,
            long id, Context context);

    public abstract FaxProviderAccount createAccount(int type, long id,
            Context context);

    public abstract FaxProviderAccount createProviderAccount(FaxFacade.Provider provider,
            Context context);

}
