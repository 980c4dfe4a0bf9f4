/*
 * Connects the app to the fax gateway through one AbstractFaxService client, built in the
 * constructor from static connection settings that a debug properties file can override once per
 * process. Gateway replies start with "ok:" on success, and the field between "ok:" and the next
 * colon holds a job id or an error code. loginInternal stores the credit balance that createStatus
 * reports, createFaxStatus asks for a price estimate, sendFax uploads a PDF and submits a job, and
 * fetchFaxes polls job ids and writes status back into saved faxes. Codes 6 and 4 map to size and
 * user errors, and 404 triggers one re-login and retry.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.data.Money;
import com.telradex.android.fax.AppResources.DrawableIds;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.net.UrlEncoder;
import com.telradex.fax.remote.service.AbstractFaxService;
import com.telradex.fax.remote.service.FaxJob;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Fax provider backed by the fax gateway. Server, port, protocol and web application can be overridden
 * by a "debug.properties" file loaded through {@link ExternalStorage} (keys "server", "port", "protocol"
 * and "webapp").
 */
public class FaxGatewayFacade extends FaxFacade
{
	String[]	hosts					= new String[]
											{ "203.0.113.184", "www.faxvendor.example", "tiz.faxvendor.example",
													"faxgw01.faxvendor.example", "faxgw02.faxvendor.example",
													"ofz.faxvendor2.example" };

	// credits parsed from server response
	private double credits;
	/**
	 * Key/value pairs taken from the lines of the last login reply; the "credits" entry feeds the
	 * credits field.
	 */
	private Properties creditProperties = new Properties();

	private Currency currency = Currency.getInstance("EUR");

	/**
	 * Connection settings are static, so every instance in the process shares them; the first
	 * constructor call may overwrite them from debug properties before baseUrl is built.
	 */
	private static String serverHost = "faxgw01.faxvendor.example";
	private static int serverPort = 444;
	private static String protocol = "http";
	private static String webApp = "FaxProxy";
	/**
	 * Built once from protocol, serverHost, serverPort and webApp; while it is non-null, later
	 * instances reuse it and skip reading debug properties.
	 */
	private static String baseUrl = null;
	private static FxLog log = LogFactory.obtainLogger(FaxGatewayFacade.class, FileLogWriter.class);
	private static String providerName = "paypal";
	private static Properties debugProperties = null;
	private String deviceId;
	AbstractFaxService faxClient;

	public FaxGatewayFacade(Context context)
	{
		super(context);

		// Debug properties are read only on the first construction: afterwards debugProperties is
		// non-null (an empty Properties when the file is missing or empty), so this check fails.
		if (baseUrl == null && debugProperties == null)
		{
			ExternalStorage storage = new ExternalStorage(context);
			debugProperties = storage.loadProperties("debug.properties");
			// A "port" value that is not an integer makes Integer.parseInt throw out of the
			// constructor.
			if (debugProperties != null && debugProperties.size() > 0)
			{
				// load debug properties
				serverPort = Integer.parseInt(debugProperties.getProperty("port", serverPort + ""));
				serverHost = debugProperties.getProperty("server", serverHost);
				protocol = debugProperties.getProperty("protocol", protocol);
				webApp = debugProperties.getProperty("webapp", webApp);
			}
			else
				debugProperties = new Properties();
		}

		if (baseUrl == null)
		{
			baseUrl = protocol + "://" + serverHost + ":" + serverPort + "/" + webApp + "/";
			log.debug("base:" + baseUrl);
		}
		faxClient = AbstractFaxService.getInstance(context, false, providerName, baseUrl, serverHost, serverPort, "androidfax", "SERVICE_PASSWORD");
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = manager.getDeviceId();
	}

	@Override
	public Intent createShareIntent()
	{
		Intent shareIntent;

		// switch language
		Locale locale = Locale.getDefault();
		// German locales get a dedicated page; every other language gets the generic page with its
		// language code as the lang parameter, for example "lang=fr".
		if (locale.getLanguage().equalsIgnoreCase("de"))
			shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://faxgw01.faxvendor.example:444/FaxProxy/register_de.jsp"));
		else
			shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://faxgw01.faxvendor.example:444/FaxProxy/register.jsp?lang="
					+ locale.getLanguage()));
		return shareIntent;
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat()
	{
		return Fax.DocumentFormat.PDF;
	}

	@Override
	public boolean requiresAccount()
	{
		// Performs a full login against the gateway: true only when the reply begins with "ok:",
		// false for any other reply or any exception.
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;
		FaxResult result = new FaxResult(context);
		result.success = true;
		try
		{
			String uinfo = faxClient.login(providerName, acc.username, acc.password, deviceId);
			result.success = uinfo.startsWith("ok:");
			log.info("logged in to ACMEFAX fax service result=" + result.success);
			return result.success;
		}
		catch (Exception e)
		{
			log.warn("exception while sending fax to ACMEFAX", e);
		}
		return false;
	}

	@Override
	public String getHelpUrl()
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(2012, 2, 14);
		// Before the cutoff set on the calendar the promotional coupon text is returned, after it
		// the regular one; the calendar starts from the current time, so only year, month and day
		// are replaced.
		if (System.currentTimeMillis() < cal.getTime().getTime())
		{

			return context.getResources().getString(StringIds.fax_provider_promo_coupon_cb2012);
		}
		else
			return context.getResources().getString(StringIds.fax_provider_promo_coupon);
	}

	@Override
	public String getName()
	{
		return context.getResources().getString(StringIds.finarxfax);
	}

	@Override
	public int getTitleResId()
	{
		return DrawableIds.telradex_logo;
	}

	@Override
	public int getIconResId()
	{
		return DrawableIds.logo32;
	}

	@Override
	public Drawable getIcon()
	{
		return null;
	}

	@Override
	public int getPageWidth()
	{
		// page width in pixels for the configured scan resolution
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String photoQuality = prefs.getString("imaging_scan_resolution", "LOW");
		// Unknown or unset preference values fall back to the LOW width of 840.
		if (photoQuality.equals("LOW"))
			return 840;
		else
		if (photoQuality.equals("HIGH"))
			return 1152;
		else
		if (photoQuality.equals("FINE"))
			return 1452;
		else
		if (photoQuality.equals("SUPER"))
			return 1728;
		else
			return 840;
	}

	@Override
	public int getPageHeight()
	{
		// Keeps a 1190:840 height-to-width ratio with integer division, e.g. HIGH gives 1152 *
		// 1190 / 840 = 1632 and LOW gives 1190.
		return getPageWidth() * 1190 / 840;
	}

	@Override
	public boolean isMultiReceiver()
	{
		return false;
	}

	@Override
	public boolean supportsSecureUpload()
	{
		return true;
	}

	@Override
	public boolean isAuthRequired()
	{
		return true;
	}

	@Override
	public Money createStatus()
	{
		// credits is the value loginInternal parsed from the login reply; it keeps its previous
		// value when that parsing failed.
		login();
		return currency != null ? new Money(currency, credits) : null;
	}

	@Override
	public Money createFaxStatus(Fax fax)
	{
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;
		
		Money result = null;
		FaxResult creditResult = new FaxResult(context);
		FaxJob job = new FaxJob();
		// Only the first receiver is priced; an empty receiver list makes get(0) throw.
		String receiverNumber = fax.getReceivers().get(0).getFormattedPhoneNumber();
		job.setFaxNr(receiverNumber);
		job.setUsername(acc.username);
		job.setPassword(AbstractFaxService.encodePassword(acc.password));
		job.setSubject("FaxAndroid");
		job.setReceiverName("2Someone");
		job.setProvider(providerName);
		job.setClientDeviceId(this.getAppName());
		job.setNumPages(fax.getPagesCount());
		
		// A reply looks like "ok:<code>:<charges>" plus one trailing character; the text between
		// "ok:" and the next colon becomes scode, and a reply with no colon after index 3 makes
		// substring throw.
		String jobdd = faxClient.estimate(job);
		creditResult.success = jobdd.startsWith("ok:");
		int firstDpIndex = jobdd.indexOf(':', 3);
		String scode = jobdd.substring(3, firstDpIndex);
		if (creditResult.success)
		{
			result = this.parseCharges(fax, null, receiverNumber, jobdd, firstDpIndex);
		}
		else
		{
			log.error("server returned: " + jobdd);

			// -1 marks a non-numeric code and lands in the default branch as OTHER.
			int errorCode = -1;
			try
			{
				errorCode = Integer.parseInt(scode);
			}
			catch (Exception e)
			{
				// not a numeric error code
			}
			switch (errorCode)
			{
				case 6: // file too big
					creditResult.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
					break;
				case 4: // auth
					creditResult.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					break;
				// 404 is handled by logging in once more and repeating the estimate; if the retry
				// also fails, the fall-through ends with OTHER.
				case 404:
					// try to log in again
					String uinfo = faxClient.login(providerName, acc.username, acc.password, deviceId);
					log.info("relogin; server returned: " + uinfo);
					jobdd = faxClient.estimate(job);
					log.info("esimate after relogin; server returned: " + jobdd);
					creditResult.success = jobdd.startsWith("ok:");
					firstDpIndex = jobdd.indexOf(':', 3);
					String reloginCode = jobdd.substring(3, firstDpIndex);
					if (creditResult.success)
					{
						result = this.parseCharges(fax, null, receiverNumber, jobdd, firstDpIndex);
						break;
					}
					creditResult.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					// relogin failed: falls through
				default:
					creditResult.errorType = FaxResult.ErrorType.OTHER;
			}
		}
		// null whenever the estimate failed or its charge text could not be parsed.
		return result;
	}
	
	private Money parseCharges(Fax fax, BigDecimal resultCharges,
			String receiverNumber, String jobdd, int firstDpIndex)
	{
		Money result = null;
		// Takes everything after the second colon and drops the last character, e.g. "ok:0:1.25\n"
		// gives "1.25".
		String schargeStr = jobdd.substring(firstDpIndex + 1,
				jobdd.length() - 1).trim();
		try
		{
			// The US locale fixes the decimal point, so "1.25" parses as one and a quarter
			// whatever the device locale is.
			java.text.NumberFormat currencyFormatter  = NumberFormat.getInstance(java.util.Locale.US);
			
			java.math.BigDecimal charges = new BigDecimal(
					currencyFormatter.parse(schargeStr).doubleValue());
			log.info("charges=" + charges + " for " + fax.getPagesCount()
					+ " pages to " + receiverNumber);
			// The currency is always EUR here, independent of the currency field.
			result = new Money(java.util.Currency.getInstance("EUR"),
					charges);
		}
		catch (ParseException pe)
		{
			log.warn("unable to parse charges-String: '" + schargeStr + "'", pe);
		}
		
		return result;
	}
	
	/**
	 * Polls the gateway for every job id held by faxes and returns the updated faxes, or null when
	 * the request failed; synchronized, so only one poll runs per facade at a time.
	 */
	@Override
	public synchronized Fax[] fetchFaxes(Fax[] faxes)
	{
		List<Fax> modifiedFaxes = new ArrayList<Fax>();
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;
		
		FaxResult jobResult = new FaxResult(context);
		Fax[] result = null;
		// Maps each job id back to its Fax so applyResults can update it; a fax with several ids
		// is stored under each of them.
		HashMap<String, Fax> archive = new HashMap<String, Fax>();
		List<String> trasactionNumbers = new ArrayList<String>();
		for (Fax fax : faxes)
		{
			// a fax sent to several receivers holds one job id per receiver, joined by ";"
			for (String jobId : ("" + fax.transactionId).split(";"))
			{
				trasactionNumbers.add(jobId);
				archive.put(jobId, fax);
			}
		}
		
		// All ids go in one request, e.g. a transactionId of "A1;B2" adds the two ids "A1" and
		// "B2".
		String jobdd = this.faxClient.fetchResults(trasactionNumbers.toArray(new String[0]));

		jobResult.success = jobdd.startsWith("ok:");
		int firstDpIndex = jobdd.indexOf(':', 3);
		// A reply without a colon after index 3 leaves scode empty, which fails to parse and ends
		// as OTHER.
		String scode = firstDpIndex >= 3 ? jobdd.substring(3, firstDpIndex) : "";
		if (jobResult.success)
		{
			result = this.applyResults(archive, jobdd, firstDpIndex);
		}
		else
		{
			String jobddLOWER = jobdd.toLowerCase();
			// HTML error pages are reduced to text for the log, and the code -2 sends them to the
			// default branch.
			if (jobddLOWER.startsWith("<html>"))
			{
				jobdd = jobddLOWER.replaceAll("<p>", "\n");
				jobdd = jobdd.replaceAll("\\<.*?>", "");
				log.error("server returned html: " + jobdd);
				// server answered with an HTML error page
				scode = "-2";
			}

			log.error("server returned: " + jobdd);

			int errorCode = -1;
			try
			{
				errorCode = Integer.parseInt(scode);
			}
			catch (Exception e)
			{
				// not a numeric error code
			}
			switch (errorCode)
			{
				case 6: // file too big
					jobResult.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
					break;
				case 4: // auth
					jobResult.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					break;
				// Same single re-login and retry as in createFaxStatus, here repeating the result
				// query.
				case 404:
					// try to log in again
					String uinfo = faxClient.login(providerName, acc.username, acc.password, deviceId);
					log.info("relogin; server returned: " + uinfo);
					jobdd = faxClient.fetchResults(trasactionNumbers.toArray(new String[0]));
					log.info("results after relogin; server returned: " + jobdd);
					jobResult.success = jobdd.startsWith("ok:");
					firstDpIndex = jobdd.indexOf(':', 3);
					String reloginCode = jobdd.substring(3, firstDpIndex);
					if (jobResult.success)
					{
						result = this.applyResults(archive, jobdd, firstDpIndex);
						break;
					}
					jobResult.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					// relogin failed: falls through
				default:
					jobResult.errorType = FaxResult.ErrorType.OTHER;
			}
		}
		
		return result;
	}

	/**
	 * Expects a header "ok:<code>:<count>" followed by one line per job of the form
	 * "id|status|serverResult"; e.g. "ok:0:2\nA1|SENT|OK\nB2|..." fills two slots.
	 */
	private Fax[] applyResults(HashMap<String, Fax> archive, String jobdd,
			int firstDpIndex)
	{
		Fax[] result;
		String head = jobdd.substring(0, jobdd.indexOf('\n'));
		String[] parts = head.split("[:]");
		String providerJob;
		String[] faxParts = jobdd.split("[\n]");
		
		log.debug("header:" + head);
		// The header count sets the array size; a job line starting with "#" leaves its slot null,
		// so callers must allow null entries.
		int numJobs = Integer.parseInt(parts[2].trim());
		result = new Fax[numJobs];
		for (int i = 0; i < numJobs; i++)
		{
			providerJob = faxParts[i + 1];
			if (!providerJob.startsWith("#"))
			{
				String[] jobPartz = providerJob.split("[|]");
				// The id must be one of the requested ones; each matched fax gets its status and
				// server result and is persisted through save().
				Fax fax = archive.get(jobPartz[0]);
				fax.status = jobPartz[1];
				fax.serverResult = jobPartz[2];
				fax.save();
				result[i] = fax;
			}
		}
		return result;
	}

	/**
	 * Uploads the PDF first and then submits a job for it, returning the gateway's job id as
	 * transactionId on success.
	 */
	@Override
	protected FaxResult sendFax(File pdfFile, Fax fax, Receiver receiver,
			String transactionId, int numPages) throws IOException
	{
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;
		
		if (pdfFile == null)
		{
			throw new FileNotFoundException("fax file null");
		}
		log.debug("Sending fax..." + pdfFile.getAbsolutePath());

		// Missing or unreadable files fail with FileNotFoundException before any network call.
		if (!pdfFile.exists() || !pdfFile.canRead())
		{
			throw new FileNotFoundException("fax file not readable " + pdfFile.getAbsolutePath());
		}

		FaxResult jobResult = new FaxResult(context);

		this.faxClient.upload(pdfFile);
		
		FaxJob job = new FaxJob();
		job.setFaxNr(receiver.getFormattedPhoneNumber());
		job.setUsername(acc.username);
		// Here the password is URL-encoded through formatNumber.
		job.setPassword(formatNumber(acc.password));
		job.setSubject("FaxAndroid");
		job.setReceiverName("2Someone");
		job.setProvider(providerName);
		job.setClientDeviceId(this.getAppName());
		job.setClientJobId(transactionId);
		job.setNumPages(numPages);
		
		String jobdd = faxClient.send(job);

		jobResult.success = jobdd.startsWith("ok:");

		if (jobResult.success)
		{
			int firstDpIndex = jobdd.indexOf(':', 3);
			// The job id is the text between "ok:" and the next colon, e.g. "ok:4711:..." gives
			// "4711".
			jobResult.transactionId = jobdd.substring(3, firstDpIndex);
			log.info("transactionId=" + jobResult.transactionId);
		}
		else
		{
			log.error("server returned: " + jobdd);
			int errorCode = -1;
			// Error replies are read from their first line split on colons: field 1 is the code,
			// and the message is field 3 if present, else field 2; e.g. "err:6:too big" gives code
			// 6 and message "too big".
			String[] result = jobdd.split("[\n]")[0].split(":");
			try
			{
				errorCode = Integer.parseInt(result[1]);
			}
			catch (Exception e)
			{
			}
			if (result.length > 3)
				jobResult.message = result[3];
			else if (result.length > 2)
				jobResult.message = result[2];
			switch (errorCode)
			{
				case 6: // file too big
					jobResult.errorType = FaxResult.ErrorType.UPLOAD_FILE_TOO_BIG;
					break;
				case 4: // auth
					jobResult.errorType = FaxResult.ErrorType.UNKNOWN_USER;
					break;
				default:
					jobResult.errorType = FaxResult.ErrorType.OTHER;
			}
		}
		return jobResult;
	}

	@Override
	protected String formatNumber(String phoneNumber)
	{
		return UrlEncoder.encode(phoneNumber);
	}

	@Override
	protected FaxResult loginInternal()
	{
		LoginFaxProviderAccount acc = (LoginFaxProviderAccount) account;

		// Cleared first so a failed or shorter reply cannot leave values from an earlier login
		// behind.
		this.creditProperties.clear();

		FaxResult result = new FaxResult(context);
		result.success = true;
		try
		{
			String uinfo = this.faxClient.login(providerName, acc.username, acc.password, deviceId);
			result.success = uinfo.startsWith("ok:");
			String [] lines = uinfo.split("[\n]");
			for (String line: lines)
			{
				int equalsIndex = line.indexOf("=");
				// Only lines with a key of at least two characters before "=" are kept, and the
				// value is everything after the first "=", e.g. "credits=12.5" stores "12.5".
				if (equalsIndex > 1)
				{
					String key = line.substring(0, equalsIndex);
					String val = line.substring(equalsIndex + 1, line.length());
					this.creditProperties.put(key, val);
				}
			}
			String sval = null;
			try
			{
				// A missing credits key reads as 0; an unparseable value leaves credits unchanged.
				sval = this.creditProperties.getProperty("credits", "0");
				this.credits = Double.parseDouble(sval);
			} catch (Exception e){
				log.warn("exception parsing property " + sval, e);
			}
			
			log.info("logged in to ACMEFAX fax service credit=" + this.credits);

		}
		catch (Exception e)
		{
			// Any exception, including a null reply from login, makes the login count as failed.
			result.success = false;
			log.warn("exception while sending fax to ACMEFAX", e);
		}
		return result;
	}

	/**
	 * Logout makes no call to the gateway.
	 */
	@Override
	protected void logoutInternal()
	{
	}

}
