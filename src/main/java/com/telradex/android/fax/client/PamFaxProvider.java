/*
 * Sends faxes and reads account data through the PamFax HTTP API, building every request URL with
 * buildUrl so that it carries the API credentials, the session token and the current job uuid.
 * loginInternal verifies the account, keeps the token and credit, and then loads the account
 * currency. Each reply goes through checkResponse, which parses it into responseDocument; the
 * calling method reads that shared document right afterwards, so parsing must happen before
 * inspection. Sending runs in a fixed order: cancel any open job, create a job, upload the file,
 * add fax recipients, poll until the job is ready, then send.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.data.Money;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.net.HttpHelper;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * API Client for PamFax
 */
public class PamFaxProvider extends XmlFaxProvider {

	private static FxLog logger = LogFactory.obtainLogger(PamFaxProvider.class, FileLogWriter.class);
	// The sandbox API is used in debug mode; a "PamFaxProvider.baseUrl" entry in debug.properties
	// replaces either.
	private String apiBaseUrl = TelradexFaxApplication.debugMode ?
			"https://sandbox-api.pamfax.biz/" :
			"https://api.pamfax.biz/";

	/**
	 * Set by loadCurrencyFormat from the culture info reply. While it is null, createStatus
	 * returns null.
	 */
	private Currency currency;
	/**
	 * Taken from the credit attribute of the User element during login.
	 */
	private double credit;
	/**
	 * The most recently parsed reply, written by checkResponse and read by the method that made
	 * the request. A reply with an empty body leaves the previous document in place.
	 */
	private Document responseDocument;
	/**
	 * URL-encoded uuid of the open job, which buildUrl appends to each request. createFaxJob sets
	 * it, and cancelJob, a completed send and logout clear it.
	 */
	private String jobUuid;
	/**
	 * URL-encoded session token from login, which buildUrl appends. Logout clears it.
	 */
	private String userToken;

	public PamFaxProvider(Context context) {
		super(context);
		// The field initializer has already run, so the debug-mode default is the fallback when
		// the property is absent.
		apiBaseUrl = new ExternalStorage(context).loadProperties("debug.properties").getProperty("PamFaxProvider.baseUrl", apiBaseUrl);
	}

	@Override
	public int getTitleResId() {
		return AppResources.DrawableIds.pamfax_logo;
	}

	@Override
	public int getIconResId() {
		return AppResources.DrawableIds.pamfax_logo_small;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public Intent createShareIntent() {
		return new Intent(Intent.ACTION_VIEW,
		    Uri.parse("https://portal.pamfax.biz/PortalLogin/Register?idev_id=YOUR_AFFILIATE_ID"));
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return "PamFax";
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		return Fax.DocumentFormat.PDF;
	}

	@Override
	public boolean requiresAccount() throws FaxFacade.FaxJobException, IOException {
		// A trial login decides the answer, and logout follows so that no session is left open.
		final FaxFacade.FaxResult result = login();
		logout();
		return result.success;
	}

	@Override
	public boolean isMultiReceiver() {
		return true;
	}

	@Override
	public boolean supportsSecureUpload() {
		return true;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	@SneakyThrows
	public Money createFaxStatus(Fax fax) {
		// Each price query is an estimate for the whole fax, made after login. Every receiver that
		// uses the FAX contact method gets one GetPagePrice query, and its price per page times
		// the page count is added to the total. With 3 pages and two receivers at 0.09 per page,
		// the total is 0.54. A failed reply adds nothing. The currency starts as EUR, and any
		// reply that carries a currency attribute overwrites it.
		login();
		final HttpClient client = createHttpClient();
		final String url = buildUrl("NumberInfo/GetPagePrice");

		double totalCredit = 0;
		String currencyCode = "EUR";
		int pages = fax.getPagesCount();
		for (Receiver receiver : fax.getReceivers()) {
			if (receiver.contactMethod != Receiver.ContactMethod.FAX) {
				continue;
			}
			final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url + "&faxnumber=" + URLEncoder.encode(receiver.getFormattedPhoneNumber()));
			final FaxFacade.FaxResult result = checkResponse(client.execute(request));
			releaseRequest(client, request);
			// Thread.interrupted also clears the interrupt flag. An interruption between receivers
			// abandons the estimate and returns null.
			if (Thread.interrupted()) {
				logger.info("queryApproximateCharges: Thread interrupted");
				return null;
			}

			if (result.success) {
				final Node priceNode = findChildElement(responseDocument, "Price");
				if (priceNode == null) {
					throw new FaxFacade.FaxException("Could not find Price tag in response.");
				}
				final Node priceAttr = priceNode.getAttributes().getNamedItem("priceperpage");
				final Node currencyAttr = priceNode.getAttributes().getNamedItem("currency");

				if (priceAttr != null) {
					totalCredit += Double.parseDouble(priceAttr.getNodeValue()) * pages;
				}
				// When several receivers return a currency, the last one wins.
				currencyCode = currencyAttr != null ? currencyAttr.getNodeValue() : currencyCode;
			}

		}
		releaseClient(client);
		return new Money(Currency.getInstance(currencyCode), totalCredit);
	}

	@Override
	public Money createStatus() {
		// Login refreshes both credit and currency. If the culture info lookup did not succeed,
		// currency stays null and the result is null.
		login();
		if (currency != null) {
			return new Money(currency, credit);
		} else {
			return null;
		}
	}

	@Override
	@SneakyThrows
	protected void logoutInternal() {
		final HttpClient client = createHttpClient();
		// The URL is built while the token and uuid are still set, so the logout request still
		// identifies the session.
		String url = buildUrl("Session/Logout");
		// The fields are cleared before the request runs, so the local session state is gone even
		// if the request fails.
		userToken = null;
		jobUuid = null;
		HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		try {
			client.execute(request);
		} catch (ClientProtocolException e) {
			throw new FaxFacade.FaxJobException("Error while closing FaxFacade", e);
		} finally {
			releaseRequest(client, request);
			releaseClient(client);
		}
	}

	@Override
	@SneakyThrows
	protected FaxFacade.FaxResult loginInternal() {
		final HttpClient client = createHttpClient();
		final LoginFaxProviderAccount account = (LoginFaxProviderAccount) this.account;
		// Username and password travel as encoded query parameters on the VerifyUser call.
		final String url = buildUrl("Session/VerifyUser") + "&username=" + URLEncoder.encode(account.username) + "&password=" + URLEncoder.encode(account.password);

		final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		final FaxFacade.FaxResult result = checkResponse(client.execute(request));
		releaseRequest(client, request);
		if (result.success) {
			try {
				Node userTokenNode = findChildElement(responseDocument, "UserToken");
				if (userTokenNode == null) {
					throw new FaxFacade.FaxJobException("Could not retrieve UserToken from XML response");
				}

				Node userTokenAttr = userTokenNode.getAttributes().getNamedItem("token");
				if (userTokenAttr == null) {
					throw new FaxFacade.FaxJobException("Could not retrieve UserToken attribute from XML response");
				}

				// The token is encoded once here so that buildUrl can append it unchanged.
				userToken = URLEncoder.encode(userTokenAttr.getNodeValue());

				Node userNode = findChildElement(responseDocument, "User");
				if (userNode == null) {
					throw new FaxFacade.FaxJobException("Could not retrieve User node from XML response");
				}

				Node creditAttr = userNode.getAttributes().getNamedItem("credit");
				if (creditAttr == null) {
					throw new FaxFacade.FaxJobException("Could not retrieve credit attribute from User node");
				}

				credit = Double.parseDouble(creditAttr.getNodeValue());

			} catch (IllegalStateException e) {
				throw new FaxFacade.FaxException(e);
			}
		}

		// The currency lookup runs whether or not verification succeeded. If that lookup fails, it
		// returns without touching currency.
		loadCurrencyFormat(client);

		releaseClient(client);

		return result;
	}

	@Override
	@SneakyThrows
	protected FaxFacade.FaxResult checkResponse(final HttpResponse response) {
		// After the base check, success is reset to true, so from here only the XML body can mark
		// a failure. The body is parsed only when its length is known and positive. A negative
		// length (unknown) or zero leaves the old document in place. A reply fails if it has an
		// error or Error element, or a type element whose text is error. A code element supplies
		// the message (the message element's text, or else the code itself) and an error type. For
		// example, not_enough_credit maps to CREDITS_EXHAUSTED.
		final FaxFacade.FaxResult result = super.checkResponse(response);
		final HttpEntity entity = response.getEntity();
		result.success = true;
		try {
			if (entity.getContentLength() > 0) {
				responseDocument = parseXml(entity);

				Node typeNode = findChildElement(responseDocument, "type");

				if (findChildElement(responseDocument, "error") != null) {
					result.success = false;
				} else if (findChildElement(responseDocument, "Error") != null) {
					result.success = false;
				}

				if (typeNode != null && typeNode.getFirstChild().getNodeValue().equals("error")) {
					result.success = false;
				}

				Node codeNode = findChildElement(responseDocument, "code");

				if (codeNode != null) {
					Node messageNode = findChildElement(responseDocument, "message");
					String code = codeNode.getFirstChild().getNodeValue();
					if (messageNode != null) {
						result.message = messageNode.getFirstChild().getNodeValue();
					} else {
						result.message = code;
					}

					if (code.equals("403")) {
						result.errorType = FaxFacade.FaxResult.ErrorType.UNKNOWN_USER;
					} else if (code.equals("not_enough_credit")) {
						result.errorType = FaxFacade.FaxResult.ErrorType.CREDITS_EXHAUSTED;
					} else if (code.equals("user_not_found")) {
						result.errorType = FaxFacade.FaxResult.ErrorType.UNKNOWN_USER;
					} else if (code.equals("invalid_recipient")) {
						result.errorType = FaxFacade.FaxResult.ErrorType.ILLEGAL_NUMBER_FORMAT;
					} else {
						result.errorType = FaxFacade.FaxResult.ErrorType.OTHER;
					}
				}
			}
		} catch (IllegalStateException e) {
			throw new FaxFacade.FaxException(e);
		}
		return result;
	}

	@Override
	protected FaxFacade.FaxResult sendFax(File task, Fax fax, Receiver receiver, String subject, int pagesCount) {
		// A single receiver goes through the same path as several receivers.
		ArrayList<Receiver> receivers = new ArrayList<Receiver>();
		receivers.add(receiver);
		return sendToReceivers(task, receivers);
	}

	@Override
	@SneakyThrows
	protected FaxFacade.FaxResult sendToReceivers(File task, List<Receiver> receivers) {
		final HttpClient client = createHttpClient();

		// A leftover uuid means an earlier job was neither sent nor cancelled. buildUrl would
		// attach that uuid to the new Create call, so the old job is cancelled first.
		if (jobUuid != null) {
			// cancel previous
			final FaxFacade.FaxResult result = cancelJob(client);
			if (!result.success) {
				throw new FaxFacade.FaxException("Could not cancel previous fax job.");
			}
		}

		FaxFacade.FaxResult result;
		if (isCancelled()) {
			logger.info("sendCoreMultipleReceivers: Thread interrupted");
			return null;
		}

		result = createFaxJob(client);
		if (!result.success) {
			return result;
		}

		if (isCancelled()) {
			logger.info("sendCoreMultipleReceivers: Thread interrupted");
			return null;
		}

		// The uploaded file is attached to the job created just before, through jobUuid.
		result = addFile(client, task);
		if (isCancelled()) {
			logger.info("sendCoreMultipleReceivers: Thread interrupted");
			return null;
		}
		if (!result.success) {
			releaseClient(client);
			return result;
		}

		// Receivers that do not use the FAX contact method are skipped. The first failed recipient
		// ends the send, leaving the job open for the next send to cancel.
		for (Receiver receiver : receivers) {
			if (receiver.contactMethod != Receiver.ContactMethod.FAX) {
				continue;
			}
			result = addRecipient(client, receiver);
			if (isCancelled()) {
				logger.info("sendCoreMultipleReceivers: Thread interrupted");
				return null;
			}
			if (!result.success) {
				return result;
			}
		}

		// Poll the job state until it is ready to send.
		boolean ready = false;
		// There are up to 20 state checks with a 3 s pause after each one that is not ready, about
		// 60 s in all. Cancelling during polling also ends in the timeout exception below.
		for (int numberOfAttempts = 0; numberOfAttempts < 20; ++numberOfAttempts) {
			ready = isFaxReady(client);
			if (ready || isCancelled()) {
				break;
			}
			logger.info("PamFax GET_STATE try #" + (numberOfAttempts + 1));
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				logger.info("sendCoreMultipleReceivers: Thread interrupted");
				return null;
			}
		}
		if (!ready || isCancelled()) {
			releaseClient(client);
			throw new FaxFacade.FaxException("Timeout error");
		}

		final String url = buildUrl("FaxJob/Send");
		final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		final HttpResponse httpResponse = client.execute(request);
		releaseRequest(client, request);
		releaseClient(client);
		// Clearing the uuid marks the job as finished, so the next send does not try to cancel it.
		jobUuid = null;
		return checkResponse(httpResponse);
	}

	@SneakyThrows
	private void loadCurrencyFormat(HttpClient client) {
		String url = buildUrl("UserInfo/GetCultureInfo");
		HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		FaxFacade.FaxResult result = checkResponse(client.execute(request));
		releaseRequest(client, request);
		if (!result.success) {
			return;
		}
		try {
			Node formatNode = findChildElement(responseDocument, "CurrencyFormat");
			if (formatNode == null) {
				throw new FaxFacade.FaxJobException("Could not retrieve CurrencyFormat from XML response");
			}

			Node formatCodeAttr = formatNode.getAttributes().getNamedItem("Code");
			if (formatCodeAttr == null) {
				throw new FaxFacade.FaxJobException("Could not retrieve Code attribute from XML response");
			}

			currency = Currency.getInstance(formatCodeAttr.getNodeValue());

		} catch (IllegalStateException e) {
			throw new FaxFacade.FaxException(e);
		}
	}

	/**
	 * The URL is built while jobUuid is still set, so the cancel targets that job. The uuid is
	 * then cleared whatever the reply says.
	 */
	private FaxFacade.FaxResult cancelJob(HttpClient client) throws IOException {
		final String url = buildUrl("FaxJob/Cancel");
		final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		final HttpResponse httpResponse = client.execute(request);
		jobUuid = null;
		releaseRequest(client, request);
		return checkResponse(httpResponse);
	}

	@SneakyThrows
	private boolean isFaxReady(HttpClient client) {
		String url = buildUrl("FaxJob/GetFaxState");
		HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		HttpResponse httpResponse = client.execute(request);
		releaseRequest(client, request);
		final FaxFacade.FaxResult result = checkResponse(httpResponse);
		if (!result.success) {
			throw new FaxFacade.FaxJobException(result.message);
		}
		final Node containerNode = findChildElement(responseDocument, "FaxContainer");
		if (containerNode == null) {
			throw new FaxFacade.FaxJobException("Couldn't find FaxContainer node.");
		}
		final Node stateAttr = containerNode.getAttributes().getNamedItem("state");
		if (stateAttr == null) {
			throw new FaxFacade.FaxJobException("Couldn't find state attribute.");
		}
		final String state = stateAttr.getNodeValue();
		return "ready_to_send".equals(state);
	}

	private String buildUrl(String method) {
		// Joins the base URL, the method path and a fixed query of API key, secret and XML output
		// format. It then adds the token and uuid when they are set. With both set, FaxJob/Send
		// becomes base + FaxJob/Send?…&usertoken=T&uuid=U.
		String url = apiBaseUrl + method +
			"?apikey=YOUR_API_KEY&apisecret=YOUR_API_SECRET&apioutputformat=API_FORMAT_XML";
		if (userToken != null) {
			url = url + "&usertoken=" + userToken;
		}
		if (jobUuid != null) {
			url = url + "&uuid=" + jobUuid;
		}
		return url;
	}

	@SneakyThrows
	private FaxFacade.FaxResult createFaxJob(HttpClient client) {
		String url = buildUrl("FaxJob/Create");
		url += "&user_ip=null&user_agent=Android&origin=Android";
		final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		final HttpResponse response = client.execute(request);
		releaseRequest(client, request);

		final FaxFacade.FaxResult result = checkResponse(response);
		if (!result.success) {
			return result;
		}

		final Node containerNode = findChildElement(responseDocument, "FaxContainer");
		if (containerNode == null) {
			throw new FaxFacade.FaxJobException("Could not find FaxContainer node in response.");
		}
		final Node uuidAttr = containerNode.getAttributes().getNamedItem("uuid");
		if (uuidAttr == null) {
			throw new FaxFacade.FaxJobException("Response does not contain uuid");
		}
		jobUuid = URLEncoder.encode(uuidAttr.getNodeValue());
		return result;
	}

	private FaxFacade.FaxResult addFile(HttpClient client, File task) throws IOException {
		// The file name goes in the query, and the content is sent as the multipart part named
		// file.
		String url = buildUrl("FaxJob/AddFile");
		url += "&filename=" + URLEncoder.encode(task.getName());

		final HttpPost post = (HttpPost) createRequest(client, HttpHelper.HttpMethod.POST, url);

		final MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("file", new FileBody(task));
		post.setEntity(multipartEntity);

		HttpResponse response = client.execute(post);
		releaseRequest(client, post);
		return checkResponse(response);
	}

	private FaxFacade.FaxResult addRecipient(HttpClient client, Receiver receiver) throws IOException {
		String url = buildUrl("FaxJob/AddRecipient");
		// The name parameter is added only when the receiver has a name.
		url += "&number=" + URLEncoder.encode(receiver.formatPhoneNumber(receiver.contactData));
		if (receiver.name != null) {
			url += "&name=" + URLEncoder.encode(receiver.name);
		}

		final HttpGet request = (HttpGet) createRequest(client, HttpHelper.HttpMethod.GET, url);
		final HttpResponse response = client.execute(request);
		releaseRequest(client, request);
		return checkResponse(response);
	}
}
