/*
 * Scan provider for a remote gateway reached through ScanClient. Only requiresAccount and
 * createShareIntent do real work; sending, login and the form methods return null. The first
 * constructor call builds a static base URL from defaults that a debug.properties file in external
 * storage can override, and later instances reuse that URL. requiresAccount logs in with the
 * account's username, password and the device id, and returns whether the reply starts with "ok:".
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.client.FaxFacade.FaxResult;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.scan.R;
import com.telradex.android.scan.client.ScanClient;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

public class TelekomCloudProvider extends BaseScanProvider {

	// DEFAULTS -----------------------------------------------------
	private static int port = 444;
	/**
	 * These statics are read when baseUrl is first built. host and port are also passed to
	 * ScanClient on every construction. Values loaded from debug.properties replace them for the
	 * rest of the process.
	 */
	private static String host = "faxgw01.vendor.example";
	private static String serverProtocol = "http";
	private static String webappName = "FaxProxy";
	// --------------------------------------------------------------
	private static String baseUrl = null;
	
	private static FxLog logger = LogFactory.obtainLogger(TelekomCloudProvider.class,
			FileLogWriter.class);

	private static String accountType = "paypal";
	/**
	 * Null until the first constructor run, then either the loaded properties or an empty
	 * Properties object. Because of this, debug.properties is read at most once per process.
	 */
	private static Properties configProperties = null;
	String[] servers = { "http://192.168.2.157:8080/scanserver",
			"203.0.113.184", "www.vendor.example","tiz.vendor.example","faxgw01.vendor.example", "faxgw02.vendor.example", "ofz.vendor.example" };

	ScanClient service;

	private String deviceId;
	private Currency currency = Currency.getInstance("EUR");
	private Properties params = new Properties();

	public TelekomCloudProvider(Context context) {
		super(context);
		if (baseUrl==null && configProperties == null) {
			ExternalStorage ext = new ExternalStorage(context);
			configProperties = ext.loadProperties("debug.properties");
			if(configProperties != null && configProperties.size()>0){
				// A missing key keeps the current default. A non-numeric port value makes
				// Integer.parseInt throw NumberFormatException out of the constructor.
				port = Integer.parseInt(configProperties.getProperty("port",""+port));
				host = configProperties.getProperty("server",host);
				serverProtocol = configProperties.getProperty("protocol",serverProtocol);
				webappName = configProperties.getProperty("webapp",webappName);
			}else{
				configProperties = new Properties();
			}
		}
		if(baseUrl==null){
			// Concatenates protocol, "://", host, ":", port, "/", webapp and a trailing "/". With
			// the defaults this gives port 444 and the path /FaxProxy/.
			baseUrl = serverProtocol+"://"+host+":"+port+"/"+webappName+"/";
			logger.debug("base:"+baseUrl);
		}
		service = new ScanClient(context, accountType, baseUrl, host, port
				, "YOUR_USERNAME", "YOUR_PASSWORD");
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// getDeviceId needs the phone-state permission. The id is sent with every login in
		// requiresAccount.
		deviceId = telephonyManager.getDeviceId();
		
	}

	@Override
	public String getProviderName() {
		return FaxFacade.Provider.TELEKOM_CLOUD.name();
	}


	@Override
	protected FaxResult sendForms(StructuredForms form) {
		return null;
	}

	@Override
	protected FaxResult fetchFormsResult() {
		return null;
	}

	@Override
	protected FaxResult getFormPageResult(String lang) {
		return null;
	}

	@Override
	protected FaxResult loginInternal() {
		return null;
	}


	@Override
	protected void logoutInternal() {
	}

	@Override
	protected FaxResult sendFax(File file, Fax fax, Receiver receiver,
			String format, int quality) {
		return null;
	}

	@Override
	public Intent createShareIntent() {
		Locale locale = Locale.getDefault();
		Intent intent = null;
		// Only the language part is compared, so any "de" locale, whatever its country, gets the
		// German page. Every other language is passed as the lang query parameter.
		if(locale.getLanguage().equalsIgnoreCase("de")){
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://faxgw01.vendor.example:444/FaxProxy/register_de.jsp"));
		}else{
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://faxgw01.vendor.example:444/FaxProxy/register.jsp?lang="+locale.getLanguage()));
		}
		return intent;
	}

	@Override
	public boolean requiresAccount() {
		// The cast is outside the try, so a non-login account type throws ClassCastException to
		// the caller. A null account instead fails inside the try, is logged, and returns false.
		LoginFaxProviderAccount faxaccount = (LoginFaxProviderAccount) account;
		FaxResult result = new FaxResult(context);
		result.success = true;
		boolean signedin = false;
		try {
			// Login counts only when the reply starts with "ok:". result stays local, and only its
			// success value comes back through signedin.
			result.success = service.login(accountType, faxaccount.username,
					faxaccount.password, deviceId).startsWith("ok:");
			logger.info("logged in to ACME fax service result="
					+ result.success);
			signedin = result.success;
		} catch (Exception ex) {
			logger.warn("exception while sending fax to ACME", ex);
		}
		return signedin;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public String getName() {
		// The display name comes from a string resource, so it follows the device language.
		return context.getResources().getString(
				R.string.provider_telekom_cloud);
	}

	@Override
	public boolean isMultiReceiver() {
		return false;
	}

	@Override
	public boolean supportsSecureUpload() {
		return false;
	}

	@Override
	protected FaxResult getFormFieldResult(String lang, String formtype) {
		return null;
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@Override
	public int getIconResId() {
		return R.drawable.logo_telekomcloud_32;
	}

	@Override
	public int getTitleResId() {
		return R.drawable.logo_telekomcloud;
	}

}
