package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.json.JsonMapperHolder;
import com.telradex.android.net.UrlEncoder;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.account.TelradexTimesheetAccount;
import com.telradex.android.scan.data.account.ImeiPojo;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/** timesheet provider; the account path may replace the first server URL
  */

public class TimesheetProvider extends TelradexScanFaxProvider {
	private static FxLog log = LogFactory.obtainLogger(TimesheetProvider.class, FileLogWriter.class);
	private static boolean useLocalServer = false;
	/**
	 * Public, static and mutable: shared by every instance and later constructors, so setAccount
	 * leaves it untouched. With useLocalServer false the first two entries are identical.
	 */
	public static String[] servers = {
		useLocalServer ? "http://192.168.7.73:8080/scanserver" : "https://scan.scanco.example/scanserver",
		"https://scan.scanco.example/scanserver",
		"https://faxgw01.scanco.example/scanserver",
		"https://faxgw02.scanco.example/scanserver"
	};
	
	public TimesheetProvider(Context context) throws MalformedURLException {
		super(context, servers);
	}
	
	/**
	 * super.setAccount runs first. The cast throws ClassCastException for any account that is not
	 * a TelradexTimesheetAccount.
	 */
	@Override
	public void setAccount(FaxProviderAccount clientAccount) {
		super.setAccount(clientAccount);
		
		TelradexTimesheetAccount account = (TelradexTimesheetAccount) clientAccount;
		// A null path leaves the configured base unchanged.
		if (account.path != null) {
			try {
				// Parsed only to validate; on MalformedURLException the base stays unchanged.
				new URL(account.path);
				configureBase(account.path);
			} catch (MalformedURLException e) {
				// stick with defaults, register a log message
				log.warn("unable to re-set server URL", e);
			}
		}
	}
	
	/**
	 * Prefixes the mandant when one is set: mandant "100" with username "user1" gives "100/user1".
	 * Without a mandant only the username is used.
	 */
	@Override
	protected String getLoginName(LoginFaxProviderAccount account) {
		TelradexTimesheetAccount acc = (TelradexTimesheetAccount) account;
		
		String result = acc.getMandant();
		if (result == null) return acc.username; else return result + "/" + acc.username;
	}

	/**
	 * Numbers are URL-encoded before use, unlike the Fastbill provider, which sends them
	 * unchanged.
	 */
	@Override
	protected String formatNumber(String number) {
		return UrlEncoder.encode(number);
	}
	
	/**
	 * Serialises an ImeiPojo carrying only the imei. If Jackson fails, "{}" is returned instead of
	 * an exception propagating.
	 */
	@Override
	protected String localize(Context context, String imei) {
		ImeiPojo params = new ImeiPojo();
		params.imei = imei;

		try {
			return new JsonMapperHolder().getMapper().writeValueAsString(params);
		} catch (JsonProcessingException e) {
			return "{}";
		}
	}
	
	/**
	 * Only delegates; the base class decides.
	 */
	@Override
	public boolean requiresAccount() {
		return super.requiresAccount();
    }

	@Override
	public Intent createShareIntent() {
		Locale locale = Locale.getDefault();

		if (locale.getLanguage().equalsIgnoreCase("de")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://timesheet.scanco.example/register_de.jsp"));
		} else {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://timesheet.scanco.example/register.jsp?lang="+locale.getLanguage()));
		}
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	/**
	 * A fixed text, not a localised string resource.
	 */
	@Override
	public String getName() {
		return "ScanCo Timesheet Cloud";
	}

	@Override
	public int getTitleResId() {
		return Resources2.DrawableResources.logo_timesheet;
	}

	@Override
	public int getIconResId() {
		return Resources2.DrawableResources.logo_timesheet_32;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public String getProviderName() {
		return FaxFacade.Provider.TELRADEX_TIMESHEET.name();
	}
}
