/*
 * Sends faxes through sipgate's XML-RPC interface, using a cached XmlRpcClient whose URL embeds
 * the account credentials. The client is dropped whenever the account changes or credentials are
 * rechecked, so the next call builds it again with current details. Login identifies the client
 * with ClientIdentify, and credit comes from BalanceGet. Sending base64-encodes the document and
 * starts a fax session to a SIP URI with SessionInitiate. parseStatus maps the status code in each
 * reply onto a FaxResult.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.util.Base64;
import com.telradex.android.util.FileUtils;
import com.telradex.android.data.Money;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.xmlrpc.XmlRpcClient;
import com.telradex.android.xmlrpc.XmlRpcException;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Minimal API Client for Sipgate
 */
public class SipgateProvider extends XmlFaxProvider {

	private static FxLog logger = LogFactory.obtainLogger(SipgateProvider.class, FileLogWriter.class);
	/**
	 * Built lazily by getRpcClient. Null means it will be rebuilt with the current account on next
	 * use.
	 */
	private XmlRpcClient xmlRpcClient;

	/**
	 * An XML-RPC URL that replaces the sipgate hosts, from the "SipgateProvider.url" entry in
	 * debug.properties; null when there is none.
	 */
	private String debugUrl;

	public SipgateProvider(Context context) {
		super(context);
		debugUrl = new ExternalStorage(context).loadProperties("debug.properties").getProperty("SipgateProvider.url");
	}

	@Override
	public int getTitleResId() {
		return AppResources.DrawableIds.sipgate_logo;
	}

	@Override
	public int getIconResId() {
		return AppResources.DrawableIds.sipgate_logo_small;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public Intent createShareIntent() {
		return new Intent(Intent.ACTION_VIEW,
		    Uri.parse("https://secure.sipgate.de/user/products.php"));
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return "sipgate";
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		return Fax.DocumentFormat.PDF;
	}

	@Override
	public void setAccount(FaxProviderAccount account) {
		super.setAccount(account);
		// The cached client's URL holds the previous account's credentials, so it must be rebuilt.
		xmlRpcClient = null;
	}

	@Override
	public boolean requiresAccount() {
		// Dropping the client makes the check use the currently stored credentials.
		xmlRpcClient = null;
		FaxFacade.FaxResult result = verifyCredentials();
		return result.success;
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
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	public Money createFaxStatus(Fax fax) {
		// No price lookup is made, so the estimate is an empty Money.
		return new Money();
	}

	@Override
	public Money createStatus() {
		Money credit;
		try {
			// The CurrentBalance map supplies TotalIncludingVat as the amount and Currency as the
			// ISO code. An XML-RPC failure yields an empty Money instead of an exception.
			HashMap<String, Object> balanceResult = (HashMap<String, Object>) getRpcClient().execute("samurai.BalanceGet");
			double creditAmount = ((Double) ((HashMap<String, Object>) balanceResult.get("CurrentBalance")).get("TotalIncludingVat"));
			String currency = (String) ((HashMap<String, Object>) balanceResult.get("CurrentBalance")).get("Currency");
			credit = new Money(Currency.getInstance(currency), creditAmount);
		} catch (XmlRpcException e) {
			logger.warn("Could not interpret XMLRPC response.", e);
			credit = new Money();
		}
		return credit;
	}

	@Override
	public synchronized void release() {
		super.release();
		if (xmlRpcClient != null) {
			xmlRpcClient.release();
		}
	}

	@Override
	protected FaxFacade.FaxResult sendFax(File task, Fax fax, Receiver receiver, String subject, int pagesCount) throws FaxFacade.FaxJobException, IOException {
		FaxFacade.FaxResult result = null;
		if (receiver.contactMethod == Receiver.ContactMethod.FAX) {
			// The whole file is read into memory and base64-encoded as the session content.
			// Receivers that do not use the FAX contact method get a null result.
			String content = String.valueOf(Base64.encode(FileUtils.readBytes(task)));
			result = initiateSession(null, "sip:" + receiver.getFormattedPhoneNumber().substring(1) + "@sipgate.net", "fax", content, null);
		}
		return result;
	}

	@Override
	protected FaxFacade.FaxResult loginInternal() {
		return verifyCredentials();
	}

	@Override
	protected void logoutInternal() {
	}

	protected FaxFacade.FaxResult parseStatus(HashMap<String, Object> sessionResult) {
		final Integer statusCode = (Integer) sessionResult.get("StatusCode");
		final FaxFacade.FaxResult result = new FaxFacade.FaxResult(context);
		// Only status 200 counts as success. The default branch also handles 200, so a success
		// carries errorType OTHER and the server's status string.
		result.success = statusCode == 200;
		switch (statusCode) {
			case 401: {
				result.errorType = FaxFacade.FaxResult.ErrorType.UNKNOWN_USER;
				break;
			}
			case 508: {
				result.errorType = FaxFacade.FaxResult.ErrorType.ILLEGAL_NUMBER_FORMAT;
				break;
			}
			default: {
				result.errorType = FaxFacade.FaxResult.ErrorType.OTHER;
				result.message = (String) sessionResult.get("StatusString");
				break;
			}
		}
		return result;
	}

	private XmlRpcClient getRpcClient() {
		if (xmlRpcClient == null) {
			final LoginFaxProviderAccount account = (LoginFaxProviderAccount) this.account;
			String credentials = URLEncoder.encode(account.username) + ":" + URLEncoder.encode(account.password) + "@";
			String serverUrl = "https://" + credentials;
			if (account.username.contains("@")) {
				serverUrl += "api";
			} else {
				serverUrl += "samurai";
			}
			serverUrl += ".sipgate.net:443/RPC2";
			if (debugUrl != null) {
				serverUrl = debugUrl.replaceFirst("://", "://" + credentials);
			}
			xmlRpcClient = new XmlRpcClient(serverUrl);
		}
		return xmlRpcClient;
	}

	private FaxFacade.FaxResult verifyCredentials() {
		final HashMap<String, String> sessionParams = new HashMap<String, String>();
		sessionParams.put("ClientName", "Examplesoft Fax for Android");
		try {
			// If the package lookup fails, ClientVersion is simply left out.
			sessionParams.put("ClientVersion", String.valueOf(context.getPackageManager().
			    getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
		}
		sessionParams.put("ClientVendor", "Examplesoft GmbH");
		try {
			HashMap<String, Object> sessionResult =
					(HashMap<String, Object>) getRpcClient().execute("samurai.ClientIdentify", sessionParams);
			logger.info("Account credentials valid.");
			return parseStatus(sessionResult);
		} catch (XmlRpcException e) {
			logger.warn("Server error", e);
			FaxFacade.FaxResult result = new FaxFacade.FaxResult(context);
			result.success = false;
			result.errorType = FaxFacade.FaxResult.ErrorType.OTHER;
			return result;
		}
	}

	private FaxFacade.FaxResult initiateSession(String localUri, String remoteUri, String tos, String content, Date schedule) throws FaxFacade.FaxJobException {
		// Optional parameters are added only when they are non-null. The schedule is formatted
		// with a numeric zone offset such as +0100. Server errors are rethrown as FaxJobException.
		final HashMap<String, Object> sessionParams = new HashMap<String, Object>();
		if (localUri != null) {
			sessionParams.put("LocalUri", localUri);
		}
		sessionParams.put("RemoteUri", remoteUri);
		sessionParams.put("TOS", tos);
		if (content != null) {
			sessionParams.put("Content", content);
		}
		if (schedule != null) {
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			sessionParams.put("Schedule", dateFormat.format(schedule));
		}

		try {
			final HashMap<String, Object> sessionResult =
					(HashMap<String, Object>) getRpcClient().execute("samurai.SessionInitiate", sessionParams);
			return parseStatus(sessionResult);
		} catch (XmlRpcException e) {
			logger.warn("Server response error.", e);
			throw new FaxFacade.FaxJobException("Server error", e);
		}
	}


}
