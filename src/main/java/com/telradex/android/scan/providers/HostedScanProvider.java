package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/** provider for the hosted scan servers; the account path may replace the first server URL
  */

public class HostedScanProvider extends TelradexScanFaxProvider {
	private static FxLog log = LogFactory.obtainLogger(HostedScanProvider.class, FileLogWriter.class);
	private static boolean useLocalServer = false;
	/**
	 * Public, static and mutable: shared by every instance and every later constructor, so
	 * setAccount leaves it untouched. With useLocalServer false the first two
	 * entries are identical.
	 */
	public static String[] servers = {
		useLocalServer ? "http://192.168.7.73:8080/scanserver" : "https://scan.scanco.example/scanserver",
		"https://scan.scanco.example/scanserver",
		"https://faxgw01.scanco.example/scanserver",
		"https://faxgw02.scanco.example/scanserver"
	};
	
	
	public HostedScanProvider(Context context) throws MalformedURLException {
		super(context, servers);
	}
	
	/**
	 * super.setAccount runs first. The cast then throws ClassCastException for any account that is
	 * not a LoginScanProviderAccount.
	 */
	@Override
	public void setAccount(FaxProviderAccount clientAccount) {
		super.setAccount(clientAccount);
		
		LoginScanProviderAccount account = (LoginScanProviderAccount) clientAccount;
		// A null path leaves the configured base unchanged.
		if (account.path != null) {
			try {
				// Parsed only to validate; a malformed path leaves the configured base unchanged.
				new URL(account.path);
				configureBase(account.path);
			} catch (MalformedURLException e) {
				// stick with defaults, register a log message
				log.warn("unable to re-set server URL", e);
			}
		}
	}

	@Override
	public Intent createShareIntent() {
		// German locales get register_de.jsp; any other language gets register.jsp?lang= with its
		// code.
		Locale locale = Locale.getDefault();

		if (locale.getLanguage().equalsIgnoreCase("de")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://timesheet.scanco.example/FaxProxy/register_de.jsp"));
		} else {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://timesheet.scanco.example/FaxProxy/register.jsp?lang="+locale.getLanguage()));
		}
    }

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return context.getResources().getString(Resources2.StringRes.telradex);
	}

	@Override
	public int getTitleResId() {
		return Resources2.DrawableResources.telradex_logo;
	}

	@Override
	public int getIconResId() {
		return Resources2.DrawableResources.logo32;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public String getProviderName() {
		return FaxFacade.Provider.TELRADEX.name();
	}
	
}
