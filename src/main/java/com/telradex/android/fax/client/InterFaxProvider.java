/*
 * Wraps the InterFAX SOAP web services as a fax provider. Each remote call builds a SOAP envelope
 * from a name/value map with buildSoapRequest, POSTs it to admin.asmx or dfs.asmx, and passes the
 * reply to checkResponse. checkResponse parses the reply into the shared document field, and the
 * caller then reads its result element from that field. Sending a fax uploads the file in chunks
 * through UploadSession, then submits SendfaxEx_2 with the returned session ID. The currency field
 * starts as EUR and loginInternal replaces it with the account's currency.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.util.Base64;
import com.telradex.android.util.FileUtils;
import com.telradex.android.data.Money;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.net.HttpHelper.HttpMethod;
import com.telradex.android.xml.DomPrinter;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InterFaxProvider extends XmlFaxProvider {

	private static FxLog logger = LogFactory.obtainLogger(InterFaxProvider.class, FileLogWriter.class);

	/**
	 * Parsed body of the most recent reply, overwritten by every checkResponse call; callers read
	 * it right after their own checkResponse, before any other request replaces it.
	 */
	private Document document;
	/**
	 * Labels the balance returned by createStatus; loginInternal overwrites it when
	 * GetAccountProperties succeeds.
	 */
	private Currency currency = Currency.getInstance("EUR");
	/**
	 * Web service root; an "InterFaxProvider.baseUrl" entry in debug.properties replaces it.
	 */
	private String baseUrl = "https://ws.interfax.net/";

	public InterFaxProvider(Context context) {
		super(context);
		// The lookup falls back to the current value, so without the debug property the built-in
		// root stays in effect.
		baseUrl = new ExternalStorage(context).loadProperties("debug.properties").getProperty("InterFaxProvider.baseUrl", baseUrl);
	}

	@Override
	public int getTitleResId() {
		return AppResources.DrawableIds.iflogo;
	}

	@Override
	public int getIconResId() {
		return AppResources.DrawableIds.iflogo_small;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public Intent createShareIntent() {
		// The default locale's language code is appended, so a device set to German ends the URL
		// with "lang=de".
		return new Intent(Intent.ACTION_VIEW, Uri.parse(
				"https://secure.interfax.net/Default.aspx?Target=regservice&method=displayform&Agent=YOUR_AGENT_ID&lang=" +
						Locale.getDefault().getLanguage()));
	}

	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return "InterFAX";
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		return Fax.DocumentFormat.PDF;
	}

	@Override
	@SneakyThrows
	public boolean requiresAccount() {
		// Sends AuthenticateUser with the account's name and password, and returns true only when
		// the result element's text is exactly "true".
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;
		HashMap<String, Object> namevalues = new HashMap<String, Object>();
		namevalues.put("UserID", ifAccount.username);
		namevalues.put("Password", ifAccount.password);

		String request = buildSoapRequest("AuthenticateUser", namevalues,
				"http://interfax.net/Admin");

		HttpClient hc = createHttpClient();
		HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
				baseUrl + "admin.asmx?WSDL");
		setSoapHeaders(httppost, "http://interfax.net/Admin/AuthenticateUser");

		try {
			StringEntity entity = new StringEntity(request);
			entity.setContentType("text/xml");

			httppost.setEntity(entity);
			HttpResponse hres = hc.execute(httppost);
			// Called before findChildElement because it is what fills the document field that the
			// next line searches.
			checkResponse(hres);

			Node n = findChildElement(document, "AuthenticateUserResult");
			if (n == null) {
				throw new FaxFacade.FaxJobException(
						"Could not find node AuthenticateUserResult in response.");
			}
			String content = n.getFirstChild().getNodeValue();
			return content.equals("true");

		} catch (UnsupportedEncodingException e) {
			throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

		} catch (ClientProtocolException e) {
			throw new FaxFacade.FaxJobException("Error while executing request.", e);

		} finally {
			// Runs on every path, including the FaxJobException throws and any IOException that
			// @SneakyThrows lets through undeclared.
			releaseRequest(hc, httppost);
			releaseClient(hc);
		}
	}

	@Override
	public boolean isMultiReceiver() {
		return true;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	public boolean supportsSecureUpload() {
		return true;
	}

	@Override
	@SneakyThrows
	public Money createFaxStatus(Fax fax) {
		// Asks the server for the cost of sending the fax's page count to its fax receivers;
		// non-fax receivers are left out by formatFaxNumbers.
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;

		HashMap<String, Object> namevalues = new HashMap<String, Object>();
		namevalues.put("UserID", ifAccount.username);
		namevalues.put("NumOfPages", fax.getPagesCount());
		namevalues.put("PhoneNumbers", formatFaxNumbers(fax.getReceivers()));

		String request = buildSoapRequest("CalculateOfficeCost", namevalues,
				"http://interfax.net/Admin");

		HttpClient hc = createHttpClient();
		HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
				baseUrl + "admin.asmx?WSDL");
		setSoapHeaders(httppost, "http://interfax.net/Admin/CalculateOfficeCost");

		try {
			StringEntity entity = new StringEntity(request);
			entity.setContentType("text/xml");

			httppost.setEntity(entity);
			HttpResponse response = hc.execute(httppost);
			// A negative ResultCode in the reply makes this result unsuccessful, and the method
			// then returns an empty Money instead of reading the cost nodes.
			FaxFacade.FaxResult langResult = checkResponse(response);
			if (langResult.success) {

				Node n = findChildElement(document, "decTotalCost");
				Node currencyNode = findChildElement(document, "CurrencyType");
				if (n == null || currencyNode == null) {
					throw new FaxFacade.FaxJobException(
							"Could not find node decTotalCost and/or " +
									"CurrencyType in response.");
				}
				double c = Double.parseDouble(n.getFirstChild().getNodeValue());
				// The currency comes from this reply's CurrencyType node, not from the currency
				// field, so a quote can be in a different currency than the balance.
				Currency currency = Currency.getInstance(currencyNode.getFirstChild().getNodeValue());
				return new Money(currency, c);

			} else {
				return new Money();
			}

		} catch (UnsupportedEncodingException e) {
			throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

		} catch (ClientProtocolException e) {
			throw new FaxFacade.FaxJobException("Error while executing request.", e);

		} finally {
			releaseRequest(hc, httppost);
			releaseClient(hc);
		}
	}

	@Override
	@SneakyThrows
	public Money createStatus() {
		// Run first so the account data is current before the balance is fetched.
		login();
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;
		HashMap<String, Object> namevalues = new HashMap<String, Object>();
		namevalues.put("PrimaryUsername", ifAccount.username);
		namevalues.put("PrimaryPassword", ifAccount.password);

		String request = buildSoapRequest("GetAccountPPCardsBalance2", namevalues,
				"http://interfax.net/Admin");

		HttpClient hc = createHttpClient();
		HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
				baseUrl + "admin.asmx?WSDL");
		setSoapHeaders(httppost, "http://interfax.net/Admin/GetAccountPPCardsBalance2");

		try {
			StringEntity entity = new StringEntity(request);
			entity.setContentType("text/xml");

			httppost.setEntity(entity);
			HttpResponse response = hc.execute(httppost);
			checkResponse(response);
			Node n = findChildElement(document, "Balance");
			if (n == null) {
				throw new FaxFacade.FaxJobException("Could not find node Balance in response.");
			}
			double c = Double.parseDouble(n.getFirstChild().getNodeValue());
			// The amount is labeled with the currency field, which is EUR unless loginInternal has
			// replaced it with the account's own currency.
			return new Money(currency, c);

		} catch (UnsupportedEncodingException e) {
			throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

		} catch (ClientProtocolException e) {
			throw new FaxFacade.FaxJobException("Error while executing request.", e);

		} finally {
			releaseRequest(hc, httppost);
			releaseClient(hc);
		}
	}

	/**
	 * Wraps the single receiver in a one-item list and delegates; the fax, comment and page count
	 * are not passed on.
	 */
	@Override
	protected FaxFacade.FaxResult sendFax(File file, Fax fax, Receiver to, String comment, int pages) {
		List<Receiver> tos = new ArrayList<Receiver>();
		tos.add(to);
		return sendToReceivers(file, tos);
	}

	@Override
	@SneakyThrows
	protected FaxFacade.FaxResult sendToReceivers(File file, List<Receiver> tos) {
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;

		// A null result from login is treated like success and sending continues.
		FaxFacade.FaxResult result = login();

		if (result != null && !result.success) {
			return result;
		}

		// Uploads the whole file first; a null session ID means the upload stopped part way,
		// because a failed session start throws instead.
		UploadSession uploadSession = new UploadSession(file, ifAccount);

		String sessionId = uploadSession.uploadFile();
		if (sessionId != null) {
			HashMap<String, Object> namevalues = new HashMap<String, Object>();
			putCredentials(namevalues);

			namevalues.put("FaxNumbers", formatFaxNumbers(tos));
			namevalues.put("PageSize", "A4");
			namevalues.put("FileTypes", FileUtils.getExtension(file).toUpperCase());
			// Combines the byte count with the upload session, e.g. a 5000-byte file in session
			// "abc" gives "5000/sessionID=abc".
			namevalues.put("FileSizes", file.length() + "/" +
					"sessionID=" + sessionId);

			String request = buildSoapRequest("SendfaxEx_2", namevalues,
					"http://www.interfax.cc");

			HttpClient hc = createHttpClient();
			HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
					baseUrl + "dfs.asmx?WSDL");
			setSoapHeaders(httppost, "http://www.interfax.cc/SendfaxEx_2");

			try {
				StringEntity entity = new StringEntity(request);
				entity.setContentType("text/xml");

				httppost.setEntity(entity);
				HttpResponse response = hc.execute(httppost);

				// The success flag set here is overwritten below by the sign of the job ID.
				result = checkResponse(response);

				Node n = findChildElement(document, "SendfaxEx_2Result");
				if (n == null) {
					throw new FaxFacade.FaxJobException(
							"Could not find SendfaxEx_2Result node in result XML.");
				}
				String content = n.getFirstChild().getNodeValue();
				// A job ID of zero or more counts as success and becomes the transaction ID; a
				// negative value is an error code mapped by applyErrorCode.
				int faxJobId = Integer.parseInt(content);
				result.success = faxJobId >= 0;
				if (result.success) {
					result.transactionId = content;
				} else {
					applyErrorCode(result, faxJobId);
				}
			} catch (UnsupportedEncodingException e) {
				throw new FaxFacade.FaxJobException(
						"There's a problem with the entity string.", e);

			} catch (ClientProtocolException e) {
				throw new FaxFacade.FaxJobException("Error while executing request.", e);

			} finally {
				releaseRequest(hc, httppost);
				releaseClient(hc);
			}
		} else {
			// Reached only after an upload interruption or a failed chunk, so lastResultCode still
			// holds the code from the last chunk that was sent.
			result = new FaxFacade.FaxResult(context);
			result.success = false;
			// After an interruption the last chunk code is usually non-negative, so this case
			// reports a generic server error.
			if (uploadSession.isFileTooBig()) {
				result.errorType = FaxFacade.FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
			} else {
				result.errorType = FaxFacade.FaxResult.ErrorType.OTHER;
				result.message = "Server error";
			}
		}

		return result;
	}

	/**
	 * Carries one file through StartFileUpload, one or more UploadFileChunk calls, and
	 * CancelFileUpload if the upload stops early.
	 */
	private class UploadSession {
		private File file;
		private LoginFaxProviderAccount account;
		/**
		 * Code from the most recent UploadFileChunk reply; it stays 0 until a chunk has been sent.
		 */
		private int lastResultCode;

		public UploadSession(File file, LoginFaxProviderAccount account) {
			this.file = file;
			this.account = account;
		}

		/**
		 * Returns the session ID once every chunk is accepted, or null after an interruption or a
		 * rejected chunk, in which case the session is cancelled first.
		 */
		public String uploadFile() throws FaxFacade.FaxException, IOException {
			logger.debug("Starting upload...");
			String uuid = startSession();
			if (uuid == null) {
				throw new FaxFacade.FaxException("Could not start session");
			}

			FileInputStream fis = new FileInputStream(file);
			long filesize = file.length();
			long sum = 0;

			// Reads at most 128 KiB per call, so a 300 KiB file goes up as chunks of 128, 128 and
			// 44 KiB.
			byte[] bs = new byte[128 * 1024];
			int noOfBytes;

			while ((noOfBytes = fis.read(bs)) != -1) {
				// Checked before each chunk; Thread.interrupted also clears the thread's interrupt
				// flag.
				if (Thread.interrupted()) {
					cancelUpload(uuid);
					uuid = null;
					break;
				}
				sum += noOfBytes;
				// Only the chunk that brings the running total up to the file's length is flagged
				// as the last one.
				boolean chunkSuccessful = uploadChunk(uuid, bs, noOfBytes, sum == filesize);
				if (chunkSuccessful) {
					logger.info("UploadFileChunk successful. " + noOfBytes + " bytes");
				} else {
					logger.error("File upload failed");
					cancelUpload(uuid);
					uuid = null;
					break;
				}
			}

			// For an empty file the loop never runs, so the session ID is returned without any
			// chunk being sent.
			return uuid;
		}

		/**
		 * Compares the code of the last chunk sent with -1063, the only code this check looks for.
		 */
		public boolean isFileTooBig() {
			return lastResultCode == -1063;
		}

		/**
		 * Returns the server's SessionID text, or null when checkResponse marks the reply
		 * unsuccessful.
		 */
		@SneakyThrows
		private String startSession() {
			logger.debug("Starting session");
			HashMap<String, Object> namevalues = new HashMap<String, Object>();
			namevalues.put("Username", account.username);
			namevalues.put("Password", account.password);

			String request = buildSoapRequest("StartFileUpload", namevalues,
					"http://www.interfax.cc");

			HttpClient hc = createHttpClient();
			HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
					baseUrl + "dfs.asmx?WSDL");
			setSoapHeaders(httppost, "http://www.interfax.cc/StartFileUpload");

			try {
				StringEntity entity = new StringEntity(request);
				entity.setContentType("text/xml");

				httppost.setEntity(entity);
				HttpResponse response = hc.execute(httppost);
				FaxFacade.FaxResult result = checkResponse(response);
				if (result.success) {
					logger.info("Session start successful");
					Node n = findChildElement(document, "SessionID");
					if (n == null) {
						throw new FaxFacade.FaxJobException("Could not find node SessionID in response.");
					}
					return n.getFirstChild().getNodeValue();
				} else {
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

			} catch (ClientProtocolException e) {
				throw new FaxFacade.FaxJobException("Error while executing request.", e);

			} finally {
				releaseRequest(hc, httppost);
				releaseClient(hc);
			}
		}

		/*
		Returns true if chunk was send successfully
		 */
		@SneakyThrows
		private boolean uploadChunk(String sessionId, byte[] buffer, int noOfBytes, boolean lastChunk) {
			HashMap<String, Object> namevalues = new HashMap<String, Object>();
			namevalues.put("SessionID", sessionId);
			// Only the first noOfBytes of the reused buffer are Base64-encoded, so stale bytes
			// from an earlier, longer read are not sent.
			namevalues.put("Chunk", new String(Base64.encode(buffer, noOfBytes)));
			namevalues.put("IsLast", lastChunk);

			String request = buildSoapRequest("UploadFileChunk", namevalues,
					"http://www.interfax.cc");

			HttpClient hc = createHttpClient();
			HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
					baseUrl + "dfs.asmx?WSDL");
			setSoapHeaders(httppost, "http://www.interfax.cc/UploadFileChunk");

			try {
				StringEntity entity = new StringEntity(request);
				entity.setContentType("text/xml");

				httppost.setEntity(entity);
				HttpResponse response = hc.execute(httppost);
				checkResponse(response);
				Node n = findChildElement(document, "UploadFileChunkResult");
				if (n == null) {
					throw new FaxFacade.FaxJobException("Could not find node SessionID in response.");
				}
				// Stored in the field so that isFileTooBig can later report why the upload
				// stopped.
				lastResultCode = Integer.parseInt(n.getFirstChild().getNodeValue());
				if (lastResultCode < 0) {
					logger.error("UploadFileChunk result error code: " + lastResultCode);
				}
				return lastResultCode >= 0;

			} catch (UnsupportedEncodingException e) {
				throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

			} catch (ClientProtocolException e) {
				throw new FaxFacade.FaxJobException("Error while executing request.", e);

			} finally {
				releaseRequest(hc, httppost);
				releaseClient(hc);
			}
		}

		/**
		 * The reply is not passed to checkResponse, so the document field still holds the previous
		 * reply afterwards.
		 */
		@SneakyThrows
		private void cancelUpload(String sessionID) {
			HashMap<String, Object> namevalues = new HashMap<String, Object>();
			namevalues.put("SessionID", sessionID);

			String request = buildSoapRequest("CancelFileUpload", namevalues,
					"http://www.interfax.cc");

			HttpClient hc = createHttpClient();
			HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
					baseUrl + "dfs.asmx?WSDL");
			setSoapHeaders(httppost, "http://www.interfax.cc/CancelFileUpload");

			try {
				StringEntity entity = new StringEntity(request);
				entity.setContentType("text/xml");

				httppost.setEntity(entity);
				hc.execute(httppost);

			} catch (UnsupportedEncodingException e) {
				throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

			} catch (ClientProtocolException e) {
				throw new FaxFacade.FaxJobException("Error while executing request.", e);

			} finally {
				releaseRequest(hc, httppost);
				releaseClient(hc);
			}
		}
	}

	/**
	 * Fetches the account properties and, on success, reads the Currency node into the currency
	 * field; the result is returned as checkResponse produced it.
	 */
	@Override
	@SneakyThrows
	protected FaxFacade.FaxResult loginInternal() {
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;
		HashMap<String, Object> namevalues = new HashMap<String, Object>();
		namevalues.put("Username", ifAccount.username);
		namevalues.put("Password", ifAccount.password);

		String request = buildSoapRequest("GetAccountProperties", namevalues,
				"http://interfax.net/Admin");

		HttpClient hc = createHttpClient();
		HttpPost httppost = (HttpPost) createRequest(hc, HttpMethod.POST,
				baseUrl + "admin.asmx?WSDL");
		setSoapHeaders(httppost, "http://interfax.net/Admin/GetAccountProperties");

		try {
			StringEntity entity = new StringEntity(request);
			entity.setContentType("text/xml");

			httppost.setEntity(entity);
			HttpResponse response = hc.execute(httppost);
			FaxFacade.FaxResult langResult = checkResponse(response);
			if (langResult.success) {
				Node n = findChildElement(document, "Currency");
				if (n == null) {
					throw new FaxFacade.FaxJobException("Could not find node Currency in response.");
				}
				// Updated only when the call succeeds; after a failed login the previous currency
				// stays in place.
				currency = Currency.getInstance(n.getFirstChild().getNodeValue());
			}
			return langResult;

		} catch (UnsupportedEncodingException e) {
			throw new FaxFacade.FaxJobException("There's a problem with the entity string.", e);

		} catch (ClientProtocolException e) {
			throw new FaxFacade.FaxJobException("Error while executing request.", e);

		} finally {
			releaseRequest(hc, httppost);
			releaseClient(hc);
		}
	}

	/**
	 * There is no server-side session to close, so there is nothing to do here.
	 */
	@Override
	protected void logoutInternal() {

	}

	/**
	 * Extends the base check with InterFAX's ResultCode element and stores the parsed body in the
	 * document field for the caller to read.
	 */
	@Override
	protected FaxFacade.FaxResult checkResponse(HttpResponse response) {
		FaxFacade.FaxResult result = super.checkResponse(response);
		document = parseXml(response.getEntity());

		// Replies without a ResultCode element keep the base result unchanged; a negative code
		// marks the result failed and maps it.
		Node n = findChildElement(document, "ResultCode");
		if (n != null) {
			try {
				int resultCode = Integer.parseInt(n.getFirstChild().getNodeValue());
				if (resultCode < 0) {
					result.success = false;
					applyErrorCode(result, resultCode);
				}
			} catch (NumberFormatException e) {
				// A non-numeric code is only logged, so the result stays as the base check left
				// it.
				logger.error("XML node ResultCode contains illegal integer " + n.getNodeValue());
			}
		}

		if (TelradexFaxApplication.debugMode) {
			logger.debug(DomPrinter.toPrettyString(document));
		}
		return result;
	}

	/**
	 * Only -1003 and -112 are mapped; for any other code the errorType already on the result is
	 * kept.
	 */
	private void applyErrorCode(FaxFacade.FaxResult result, int resultCode) {
		switch (resultCode) {
			case -1003:
				result.errorType = FaxFacade.FaxResult.ErrorType.UNKNOWN_USER;
				break;
			case -112:
				result.errorType = FaxFacade.FaxResult.ErrorType.ILLEGAL_NUMBER_FORMAT;
				break;
		}
	}

	/**
	 * Wraps the parameters from buildXmlFromMap in an element named after the method, inside a
	 * SOAP body; a null namespace falls back to the dfs namespace.
	 */
	private String buildSoapRequest(String methodName, HashMap<String, Object> namevalues, String ns) {
		StringBuilder sbuffer = new StringBuilder();
		sbuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sbuffer.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sbuffer.append("<soap:Body><");
		sbuffer.append(methodName);
		sbuffer.append(" xmlns=\"");
		if (ns != null) {
			sbuffer.append(ns);
		} else {
			sbuffer.append("http://www.interfax.cc");
		}
		sbuffer.append("\">");
		sbuffer.append(buildXmlFromMap(namevalues));
		sbuffer.append("</");
		sbuffer.append(methodName);
		sbuffer.append("></soap:Body>");
		sbuffer.append("</soap:Envelope>");
		if (TelradexFaxApplication.debugMode) {
			// the request body carries the account credentials, so only the method is logged
			logger.debug("SOAP request: " + methodName);
		}
		return sbuffer.toString();
	}

	private void putCredentials(HashMap<String, Object> namevalues) {
		LoginFaxProviderAccount ifAccount = (LoginFaxProviderAccount) account;
		namevalues.put("Username", ifAccount.username);
		namevalues.put("Password", ifAccount.password);
	}

	/**
	 * The Host header is always the fixed web service host, even when baseUrl has been overridden.
	 */
	private void setSoapHeaders(HttpRequest request, String SOAPAction) {
		request.addHeader("Host", "ws.interfax.net");
		request.addHeader("SOAPAction", SOAPAction);
	}

	/**
	 * Joins the phone numbers of the FAX receivers with semicolons, e.g. fax A, email B and fax C
	 * give "A;C"; an empty list or one without fax receivers gives "".
	 */
	private String formatFaxNumbers(List<Receiver> tos) {
		StringBuilder sbuffer = new StringBuilder();
		int count = 0;
		for (Receiver to : tos) {
			if (to.contactMethod == Receiver.ContactMethod.FAX) {
				if (count++ > 0) {
					sbuffer.append(";");
				}
				sbuffer.append(to.getFormattedPhoneNumber());
			}
		}
		return sbuffer.toString();
	}
}
