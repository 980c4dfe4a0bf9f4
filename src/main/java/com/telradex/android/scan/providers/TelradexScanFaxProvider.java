/*
 * Talks to a remote scan server through ScanClient using a line-based text protocol in which
 * replies start with "ok:" on success. The constructor takes the first URL in urlParts, lets
 * debug.properties on external storage replace it, and configureBase splits that URL into parts
 * and creates the client. loginInternal fills serverProperties and credits, which createStatus
 * turns into a balance. createFaxStatus, sendFax, sendForms and fetchFaxes send a request and
 * parse replies of the form prefix:id:rest. They map numeric error codes 4 and 6 to error types,
 * and two of them retry once after a fresh login on 404. The form, page and field queries return
 * the reply body after its first line as the message.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.data.Money;
import com.telradex.android.fax.client.FaxFacade.FaxResult;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.net.UrlEncoder;
import com.telradex.android.scan.client.ScanClient;
import com.telradex.android.scan.data.Scan;
import com.telradex.fax.remote.service.FaxJob;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;

public abstract class TelradexScanFaxProvider extends BaseScanProvider {
	private static FxLog log = LogFactory.obtainLogger(TelradexScanFaxProvider.class, FileLogWriter.class);
	/**
	 * Static and replaced on every construction; it holds an empty Properties when the file is
	 * absent or empty.
	 */
	private static Properties debugProperties = null;
	ScanClient client;
	/**
	 * Index into urlParts of the URL in use; the constructor sets it to 0.
	 */
	private int urlIndex;
	/**
	 * Set by loginInternal from the server's credits property and read by createStatus.
	 */
	private double credits;
	private java.util.Currency currency = java.util.Currency.getInstance("EUR");
	private String baseUrl = null;
	private String deviceId;
	/**
	 * Address parts filled first from debug properties, then always overwritten by configureBase
	 * from the chosen URL.
	 */
	private String[] urlParts;
	private int port;
	private String host;
	private String protocol;
	private String webapp;

	/**
	 * Holds the key=value lines of the last login reply; cleared at the start of every
	 * loginInternal.
	 */
	private Properties serverProperties = new Properties();

	/**
	 * Throws MalformedURLException when the chosen URL, taken from urlParts or built from debug
	 * properties, cannot be parsed.
	 */
	public TelradexScanFaxProvider(Context context, String[] urlParts) throws MalformedURLException {
		super(context);
		this.urlParts = urlParts;
		this.urlIndex = 0;
		String url = this.urlParts[urlIndex];
		TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tmanager.getDeviceId();

		// debug.properties may override the server address
		if (baseUrl == null) {
			debugProperties = new ExternalStorage(context).loadProperties("debug.properties");
			if (debugProperties != null && debugProperties.size() > 0) {
				// Every key missing from the file falls back to the current field value. A
				// non-numeric port throws NumberFormatException out of the constructor.
				port = Integer.parseInt(debugProperties.getProperty("port", "" + port));
				host = debugProperties.getProperty("server", host);
				protocol = debugProperties.getProperty("protocol", protocol);
				webapp = debugProperties.getProperty("webapp", webapp);
				url = protocol + "://" + host + ":" + port + "/" + webapp + "/";
			} else {
				debugProperties = new Properties();
			}
		}

		// This runs for both sources and rebuilds protocol, host, port, webapp, baseUrl and client
		// from the URL.
		configureBase(url);
	}

	@Override
	public boolean isMultiReceiver() {
		return false;
	}

	@Override
	public boolean supportsSecureUpload() {
		return true;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	/**
	 * isAuthRequired always returns true here, so login() always runs and the balance is built
	 * from credits in the currency field.
	 */
	@Override
	public Money createStatus() {
		Money status = null;
		if (isAuthRequired()) {
			login();
			if (currency != null) {
				status = new Money(currency, credits);
			}
		}
		return status;
	}

	@Override
	public Money createFaxStatus(Fax fax) throws IOException {
		Money status = null;
		if (supportsSecureUpload()) {
			Scan scan = (Scan) fax;
			LoginFaxProviderAccount acc = (LoginFaxProviderAccount) this.account;
			FaxResult result = new FaxResult(context);

			FaxJob job = new FaxJob();
			String documentId = buildRequest(job, scan, acc, null);

			String res = client.estimateScan(job);

			// A success reply looks like ok:17:1.50 followed by a newline. The second colon is at
			// index 5, the id is "17", and parseCharges reads "1.50".
			result.success = res.startsWith("ok:");
			int secondCol = res.indexOf(':', 3);
			// Without a second colon the reply cannot be split into id and charges, so
			// ClientProtocolException is thrown.
			if (secondCol < 0) {
				log.error("illegal repsponse format " + res);
				throw new ClientProtocolException("Invalid Server Response");
			}
			String trId = res.substring(3, secondCol);

			if (!result.success) {
				log.error("server returned: " + res);
				int code = -1;
				try {
					// In an error reply the field after the prefix is the code; a non-numeric code
					// stays -1 and falls to OTHER.
					code = Integer.parseInt(trId);
				} catch (Exception e) {
				}
				switch (code) {
				// A 404 is handled by logging in again with the stored credentials and repeating
				// the estimate once; a second failure is classed as UNKNOWN_USER.
				case 404:
					String loginResponse = client.login(getProviderName(), getLoginName(acc), formatNumber(acc.password), deviceId);
					log.info("relogin; server returned: " + loginResponse);
					String res2 = client.estimateScan(job);

					log.info("esimate after relogin; server returned: " + res2);
					result.success = res2.startsWith("ok:");
					int secondCol2 = res2.indexOf(':', 3);
					String trId2 = res2.substring(3, secondCol2);

					if (result.success) {
						status = parseCharges(fax, null, documentId, res2, secondCol2);
					} else {
						result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					}
					break;
				case 4:
					result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					break;
				case 6:
					result.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
					break;
				default:
					result.errorType = FaxResult.ErrorType.OTHER;
					break;
				}
			} else {
				status = parseCharges(fax, null, documentId, res, secondCol);
			}
		}
		return status;
	}

	/**
	 * Builds the subject from the receivers string, or from the draft text when there are no
	 * receivers. The receiver name is the document date as yyyyMMdd, an underscore and that
	 * subject.
	 */
	protected String buildRequest(FaxJob job, Scan fax, LoginFaxProviderAccount acc, String faxJobId) {
		String receivers;
		String receiverName;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

		List<Receiver> receiverList = fax.getReceivers();
		if (receiverList != null && receiverList.size() > 0) {
			Receiver firstReceiver = receiverList.get(0);
			receivers = fax.getReceiversString(true);

			receiverName = dateFormatter.format(fax.getDocumentDate()) + "_" + receivers;
		} else {
			receivers = fax.receiversDraft == null ? "" : fax.receiversDraft;
			receiverName = dateFormatter.format(fax.getDocumentDate()) + "_" + receivers;
		}

		// The fax number is the fixed text "document-id", which is also returned for use in log
		// lines.
		job.setFaxNr("document-id");
		job.setUsername(acc.username);
		// The password is URL-encoded through formatNumber before it is sent.
		job.setPassword(formatNumber(acc.password));
		job.setSubject(receivers);
		job.setReceiverName(receiverName);
		job.setProvider(getProviderName());
		job.setClientDeviceId(getAppName());
		// Estimates pass null and send no client job id; commits pass the caller's job id.
		if (faxJobId != null) {
			job.setClientJobId(faxJobId);
		}
		job.setNumPages(fax.getPagesCount());
		return "document-id";
	}

	/**
	 * Takes the text after the second colon, drops the reply's last character, and trims it. It
	 * parses the result with US number format, so ok:3:1,234.50 plus a newline gives 1234.5 EUR.
	 * An unparsable value yields null.
	 */
	protected Money parseCharges(Fax fax, BigDecimal charges, String documentId, String result, int secondCol) {
		Money status;
		String chargesString = result.substring(secondCol + 1, result.length() - 1).trim();
		try {
			NumberFormat parser = NumberFormat.getInstance(Locale.US);
			BigDecimal nvalue = new BigDecimal(parser.parse(chargesString).doubleValue());

			log.info("charges=" + nvalue + " for " + fax.getPagesCount() + " pages to " + documentId);

			status = new Money(java.util.Currency.getInstance("EUR"), nvalue);
		} catch (ParseException e) {
			log.warn("unable to parse charges-String: '" + chargesString + "'", e);
			status = null;
		}
		return status;
	}

	public boolean supportsBatchStatus() {
		return true;
	}

	@Override
	public synchronized Fax[] fetchFaxes(Fax[] faxes) {
		Fax[] result = null;

		if (supportsBatchStatus()) {
			List<Fax> list = new ArrayList<>();
			LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

			FaxResult resultEx = new FaxResult(context);
			HashMap<String, Fax> map = new HashMap<String, Fax>();
			List<String> transIds = new ArrayList<String>();
			for (Fax fax : faxes) {
				String jobIds[] = new String[] { fax.transactionId };
				// A transactionId may hold several job ids separated by ';'. Each id maps back to
				// the same fax, so every status line for it updates that fax.
				if (fax.transactionId.contains(";")) {
					jobIds = fax.transactionId.split(";");
				}
				for (String jobId : jobIds) {
					transIds.add(jobId);
					map.put(jobId, fax);
				}
			}

			String[] transIdArray = transIds.toArray(new String[] {});

			String res = client.getResults(transIdArray);

			resultEx.success = res.startsWith("ok:");
			int secondCol = res.indexOf(':', 3);
			// A reply without a second colon gives an empty code, which parses to -1 and is
			// classed as OTHER.
			String trId = secondCol < 0 ? "" : res.substring(3, secondCol);

			if (!resultEx.success) {
				String lres = res.toLowerCase();
				// An HTML error page has its tags stripped for the log, and its code is forced to
				// -2, so it falls to OTHER.
				if (lres.startsWith("<html>")) {
					res = lres.replaceAll("<p>", "\n").replaceAll("\\<.*?>", "");

					log.error("server returned html: " + res);
					trId = "-2";
				}

				log.error("server returned: " + res);
				int code = -1;
				try {
					code = Integer.parseInt(trId);
				} catch (Exception e) {
				}

				switch (code) {
				// A 404 triggers one fresh login and a repeat of the whole batch query.
				case 404:
					String loginResponse = client.login(getProviderName(), getLoginName(acc), formatNumber(acc.password), deviceId);

					log.info("relogin; server returned: " + loginResponse);
					String res2 = client.getResults(transIdArray);

					log.info("results after relogin; server returned: " + res2);
					resultEx.success = res2.startsWith("ok:");
					int secondCol2 = res2.indexOf(':', 3);
					String trId2 = res2.substring(3, secondCol2);

					if (resultEx.success) {
						result = parseStatuses(map, res2, secondCol2);
					} else {
						resultEx.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					}
					break;
				case 4:
					resultEx.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					break;
				case 6:
					resultEx.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
					break;
				default:
					resultEx.errorType = FaxResult.ErrorType.OTHER;
					break;
				}

			} else {
				result = parseStatuses(map, res, secondCol);
			}
		}
		return result;
	}

	/**
	 * The first line has the form prefix:x:count, where values[2] is the number of status lines
	 * that follow. Each following line is id|status|result. The reply must contain a newline, or
	 * the header substring throws.
	 */
	protected Fax[] parseStatuses(HashMap<String, Fax> faxMap, String res, int secondCol) {
		int lineEnd = res.indexOf('\n');
		String header = res.substring(0, lineEnd);
		String values[] = header.split("[:]");
		String[] lines = res.split("\n");
		log.debug("header:" + header);

		int results = Integer.parseInt(values[2].trim());
		List<Fax> list = new ArrayList<>();

		// Lines starting with # still count toward the total and are skipped. For ok:0:2 followed
		// by A|done|ok and B|sent|x, both faxes are updated.
		for (int i = 0; i < results; i++) {
			String result = lines[1 + i];
			log.debug("status line '" + result + "'");
			if (!result.startsWith("#")) {
				String[] statusTokens = result.split("[|]");

				// Ids the caller did not ask about are ignored. Each matched fax gets its status
				// and result, is saved, and is returned.
				Fax fax = faxMap.get(statusTokens[0]);
				// "document-id|status|result"
				if (fax != null) {
					fax.status = statusTokens[1];
					fax.serverResult = statusTokens[2];
					fax.save();
					list.add(fax);
				}
			}
		}
		Fax[] result = list.toArray(new Fax[] {});

		return result;
	}

	@Override
	protected FaxResult sendFax(File faxFile, Fax fax, Receiver receiver, String faxJobId, int sleep) throws IOException {
		FaxResult result;
		log.debug("send core");
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		if (faxFile == null) {
			throw new FileNotFoundException("fax file null");
		}
		log.debug("Sending fax..." + faxFile.getAbsolutePath());
		if (faxFile == null || !faxFile.exists() || !faxFile.canRead()) {
			throw new FileNotFoundException("fax file not readable " + faxFile.getAbsolutePath());
		}

		result = new FaxResult(context);

		String res;

		client.uploadFile(faxFile);
		Scan scan = (Scan) fax;

		FaxJob job = new FaxJob();
		String documentId = buildRequest(job, scan, acc, faxJobId);

		res = client.commitScan(job);

		result.success = res.startsWith("ok:");
		// and committed with transaction id;
		if (!result.success) {
			log.error("server returned: " + res);
			// An XML reply is stored whole as the message with error type HTML.
			if (res.startsWith("<?xml")) {
				result.errorType = FaxResult.ErrorType.HTML;
				result.message = res;
			} else {
				// An error line has the form prefix:code:a:b. The message is the fourth field if
				// present, else the third, else the code. For err:6:too big, the code is 6, the
				// message is "too big", and the type is UPLOAD_FILE_TOO_BIG.
				String firstLine = res.split("[\n]")[0];
				String vals[] = firstLine.split(":");
				if (vals.length < 2) {
					result.errorType = FaxResult.ErrorType.OTHER;
					result.message = firstLine;
				} else {
					int code = -1;
					try {
						code = Integer.parseInt(vals[1]);
					} catch (Exception e) {
					}
					if (vals.length > 3) {
						result.message = vals[3];
					} else if (vals.length > 2) {
						result.message = vals[2];
					} else {
						result.message = vals[1];
					}

					switch (code) {
					case 4:
						result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
						break;
					case 6:
						result.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
						break;
					default:
						result.errorType = FaxResult.ErrorType.OTHER;
						break;
					}
				}
			}
		} else {

			// A success reply must contain a second colon; the text between index 3 and it becomes
			// the transaction id.
			int trEnd = res.indexOf(':', 3);

			result.transactionId = res.substring(3, trEnd);
			log.info("transactionId=" + result.transactionId);
		}
		return result;
	}

	@Override
	protected FaxResult sendForms(StructuredForms forms) throws FileNotFoundException {
		FaxResult result;
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		if (forms == null) {
			throw new FileNotFoundException("document is null");
		}
		log.debug("Sending data... ");

		result = new FaxResult(context);

		String res = client.sendData(forms);
		log.debug("Sending data result " + res);

		result.success = res.startsWith("ok:");
		if (!result.success) {
			log.error("server returned: " + res);
			String firstLine = res.split("[\n]")[0];
			String vals[] = firstLine.split(":");

			int code = -1;
			try {
				code = Integer.parseInt(vals[1]);
			} catch (Exception e) {
			}
			if (vals.length > 3) {
				result.message = vals[3];
			} else {
				result.message = vals.length > 2 ? vals[2] : vals[vals.length - 1];
			}

			switch (code) {
			case 4:
				result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
				break;
			default:
				result.errorType = FaxResult.ErrorType.OTHER;
				break;
			}
		} else {

			// and committed with transaction id;
			int trEnd = res.indexOf(':', 3);

			result.transactionId = res.substring(3, trEnd);
			log.info("transactionId=" + result.transactionId);
		}
		return result;
	}

	@Override
	public boolean requiresAccount() {
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		FaxResult result = new FaxResult(context);
		result.success = true;
		try {
			String res = client.login(getProviderName(), getLoginName(acc), formatNumber(acc.password), deviceId);
			result.success = res.startsWith("ok:");
			log.info("logged in to TELRADEX fax service result=" + result.success);
		} catch (Exception e) {
			result.success = false;
			log.warn("exception while sending fax to TELRADEX", e);
		}

		return result.success;
	}

	@Override
	protected FaxResult loginInternal() {
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		serverProperties.clear();
		FaxResult result = new FaxResult(context);
		result.success = false;
		try {
			String res = client.login(getProviderName(), getLoginName(acc), formatNumber(acc.password), localize(context, deviceId));
			result.success = res.startsWith("ok:");

			String[] lines = res.split("[\n]");

			for (String line : lines) {
				int equalsPos = line.indexOf("=");
				if (equalsPos > 1) {
					String key = line.substring(0, equalsPos);
					String value = line.substring(equalsPos + 1, line.length());

					serverProperties.put(key, value);
				}
			}
			String creditsString = null;
			try {
				// Credits default to 0 when the property is absent; an unparsable value is logged
				// and leaves the previous credits unchanged.
				creditsString = serverProperties.getProperty("credits", "0");
				credits = Double.parseDouble(creditsString);
			} catch (Exception e) {
				log.warn("exception parsing property " + creditsString, e);
			}

			log.info("logged in to TELRADEX fax service credit=" + credits);
		} catch (Exception e) {
			log.warn("exception while sending fax to TELRADEX", e);
		}

		return result;
	}

	/**
	 * Hook for subclasses; by default the login name is the account's username.
	 */
	protected String getLoginName(LoginFaxProviderAccount acc) {
		return acc.username;
	}

	@Override
	protected String formatNumber(String number) {
		return UrlEncoder.encode(number);
	}

	/**
	 * Splits the username on '/' or '\' and returns the first part, so a/b gives a. A name without
	 * a separator is returned whole.
	 */
	protected String getMandant(LoginFaxProviderAccount acc) {
		String faxNumber;

		String accUser = acc.username;

		String tokens[] = accUser.split("[/\\\\]");

		log.debug("mandant: " + acc.username);
		if (tokens.length == 1) {
			faxNumber = acc.username;
		} else {
			log.debug("account mandant: " + tokens[0] + "|" + tokens[1]);
			faxNumber = tokens[0];
		}

		return faxNumber;
	}

	@Override
	protected void logoutInternal() {
		log.info("closeCore");
	}

	@Override
	public FaxResult fetchFormsResult() {
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		FaxResult result;

		log.debug("form... ");
		result = new FaxResult(context);

		String res = client.getForms(getProviderName(), getMandant(acc));
		log.debug("form result " + res);

		result.success = res.startsWith("ok:");
		if (!result.success) {
			log.error("server returned: " + res);
			String firstLine = res.split("[\n]")[0];
			String vals[] = firstLine.split(":");

			int code = -1;
			try {
				code = Integer.parseInt(vals[1]);
			} catch (Exception e) {
			}
			if (vals.length > 3) {
				result.message = vals[3];
			} else {
				result.message = vals.length > 2 ? vals[2] : vals[vals.length - 1];
			}

			switch (code) {
			case 4:
				result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
				break;
			default:
				result.errorType = FaxResult.ErrorType.OTHER;
				break;
			}
		} else {

			result.message = res.substring(res.indexOf('\n'));
			log.info("form ok");
		}

		return result;
	}

	@Override
	public FaxResult getFormPageResult(String formName) {
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		FaxResult result;

		log.debug("field... ");
		result = new FaxResult(context);

		String res = client.getFields(getProviderName(), getMandant(acc), formName);
		log.debug("form result " + res);

		result.success = res.startsWith("ok:");
		if (!result.success) {
			log.error("server returned: " + res);
			String firstLine = res.split("[\n]")[0];
			String vals[] = firstLine.split(":");

			int code = -1;
			try {
				code = Integer.parseInt(vals[1]);
			} catch (Exception e) {
			}
			if (vals.length > 3) {
				result.message = vals[3];
			} else {
				result.message = vals.length > 2 ? vals[2] : vals[vals.length - 1];
			}

			switch (code) {
			case 4:
				result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
				break;
			default:
				result.errorType = FaxResult.ErrorType.OTHER;
				break;
			}
		} else {

			result.message = res.substring(res.indexOf('\n'));
			log.info("field ok");
		}

		return result;
	}

	@Override
	public FaxResult getFormFieldResult(String formName, String fieldName) {
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		FaxResult result;

		log.debug("fieldcontent... ");
		result = new FaxResult(context);

		String res = client.getFieldContent(getProviderName(), getMandant(acc), formName, fieldName);
		log.debug("form result " + res);

		result.success = res.startsWith("ok:");
		if (!result.success) {
			log.error("server returned: " + res);
			String firstLine = res.split("[\n]")[0];
			String vals[] = firstLine.split(":");

			int code = -1;
			try {
				code = Integer.parseInt(vals[1]);
			} catch (Exception e) {
			}
			if (vals.length > 3) {
				result.message = vals[3];
			} else {
				result.message = vals.length > 2 ? vals[2] : vals[vals.length - 1];
			}

			switch (code) {
			case 4:
				result.errorType = FaxResult.ErrorType.UNKNOWN_USER;
				break;
			default:
				result.errorType = FaxResult.ErrorType.OTHER;
				break;
			}
		} else {

			result.message = res.substring(res.indexOf('\n'));
			log.info("fieldcontent ok");
		}

		return result;
	}

	protected void configureBase(String url) throws MalformedURLException {
		URL urlEx = new URL(url);

		protocol = urlEx.getProtocol();

		port = urlEx.getPort();
		if (port == -1) {
			port = urlEx.getDefaultPort();
		}
		host = urlEx.getHost();
		webapp = urlEx.getPath();
		if (webapp.startsWith("/")) {
			webapp = webapp.substring(1);
		}
		if (webapp.endsWith("/")) {
			webapp = webapp.substring(0, webapp.length() - 1);
		}
		baseUrl = protocol + "://" + host + ":" + port + "/" + webapp + "/";

		log.debug("base:" + baseUrl);

		// A new client replaces any earlier one each time this runs, so the client always points
		// at the latest base URL.
		client = new ScanClient(context, getProviderName(), baseUrl, host, port, "androidfax", "PASSWORD_PLACEHOLDER");
	}

}
