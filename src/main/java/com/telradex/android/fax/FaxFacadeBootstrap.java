/*
 * Installs the app's FaxFacadeFactory into the static factory field inherited from FaxFacade. The
 * factory maps each Provider value to its facade class and its account class, and rebuilds stored
 * accounts from a numeric type code and a primary key. installFactory must run before facades are
 * created through that factory, and the application's onCreate calls it at startup. The class
 * itself only carries this static setup.
 */
package com.telradex.android.fax;

import android.content.Context;

import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.client.EmailFaxFacade;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.client.FaxFacadeFactory;
import com.telradex.android.fax.client.FaxGatewayFacade;
import com.telradex.android.fax.client.InterFaxProvider;
import com.telradex.android.fax.client.PamFaxProvider;
import com.telradex.android.fax.client.SipgateProvider;
import com.telradex.android.fax.client.WebDeFaxProvider;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.TelradexFaxAccount;
import com.telradex.android.fax.data.account.InterfaxAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.fax.data.account.PamFaxAccount;
import com.telradex.android.fax.data.account.SipgateAccount;
import com.telradex.android.fax.data.account.WebDeAccount;
import com.telradex.android.fax.data.registration.RegistrationFormData;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public abstract class FaxFacadeBootstrap extends FaxFacade {
	private static FxLog logger = LogFactory.obtainLogger(
			FaxFacadeBootstrap.class, FileLogWriter.class);

	static void installFactory() {

		// Each call replaces any factory installed before with a new anonymous instance.
		factory = new FaxFacadeFactory() {

			@Override
			public FaxFacade createFacade(Provider prov, Context ctx) {
				FaxFacade res = null;

				logger.info("FAX provider:" + prov);

				// A Provider value without a case here leaves res null, and that null is returned
				// to the caller.
				switch (prov) {

				case WEB_DE:
					res = new WebDeFaxProvider(ctx);
					break;
				case PAMFAX:
					res = new PamFaxProvider(ctx);
					break;
				case INTERFAX:
					res = new InterFaxProvider(ctx);
					break;
				case SIPGATE:
					res = new SipgateProvider(ctx);
					break;
				case TELRADEX:
					res = new FaxGatewayFacade(ctx);
					break;
				case EMAIL:
					res = new EmailFaxFacade(ctx);
					break;
				}
				return res;
			}

			@Override
			public FaxProviderAccount createProviderAccount(Provider prov,
					Context ctx) {
				FaxProviderAccount res = null;
				// As with facades, a Provider value without a case yields a null account.
				switch (prov) {

				case WEB_DE:
					res = new WebDeAccount(ctx);
					break;
				case PAMFAX:
					res = new PamFaxAccount(ctx);
					break;
				case INTERFAX:
					res = new InterfaxAccount(ctx);
					break;
				case SIPGATE:
					res = new SipgateAccount(ctx);
					break;

				case TELRADEX:
					res = new TelradexFaxAccount(ctx);
					break;

				case EMAIL:
					res = new EmailFaxAccount(ctx);
					break;
				}
				return res;
			}
			@Override
			public Class<? extends FaxEditorActivity> getEditorClass() {
				return FaxEditorActivity.class;
			}

			@Override
			public RegistrationFormData createRegistrationData(
					int accountClass, long registrationId, Context ctx) {
				// TODO: implement
				RegistrationFormData res = null;
				// Every accountClass reaches the default branch, so this logs a fatal message and
				// returns null.
				switch (accountClass) {
				default:
					logger.fatal("Unknown FaxProviderAccount type "
							+ accountClass);
				}
				return res;
			}

			@Override
			public FaxProviderAccount createAccount(int type, long accountId,
					Context ctx) {
				FaxProviderAccount acc = null;
				// These codes match the standard_acc_class values that the application writes: 1
				// for a LoginFaxProviderAccount, 2 for an EmailFaxAccount.
				switch (type) {
				case 1:
					acc = new LoginFaxProviderAccount(ctx);
					break;
				case 2:
					acc = new EmailFaxAccount(ctx);
					break;
				default:
					logger.fatal("Unknown FaxProviderAccount type " + type);
				}
				// findByPk is called on an empty instance of the chosen type to load the row with
				// accountId, and its result is cast back to FaxProviderAccount.
				return (FaxProviderAccount) acc.findByPk(accountId);
			}

		};
	}

	/**
	 * this class cannot be instantiated
	 */
	protected FaxFacadeBootstrap() {
		// FaxFacade's constructor receives null here because this class only carries static setup.
		super(null);
	}
}
