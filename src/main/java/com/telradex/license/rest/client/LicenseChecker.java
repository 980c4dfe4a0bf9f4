/*
 * Asks a REST licensing server about a device or a user. serverUrl is static, so a non-null url
 * passed to any constructor changes the target for every instance. checkStateChange reports a
 * state with a GET request and always returns "OK". checkResources posts device details and counts
 * as licensed only when the reply equals an MD5 digest the client computes itself for the current
 * local day. Unreachable hosts and other IO errors yield false, while a protocol error escapes as
 * an undeclared LicenseException.
 */
package com.telradex.license.rest.client;

import com.telradex.android.net.HttpHelper;
import com.telradex.android.net.UrlEncoder;
import com.telradex.android.util.Md5Hash;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;

public class LicenseChecker {
	private static String serverUrl = "https://timesheet.example/timesheet/rest/";
	private static final FxLog log = LogFactory.getLogger(LicenseChecker.class);
	HttpHelper client;
	String account;
	
	public LicenseChecker(String account, String url) {
		if (url != null)
			serverUrl=url;
		client = new HttpHelper();
		this.account=account;
	}

	/**
	 * Replaces the post's entity with a UTF-8 form body built from every map entry. The pairs
	 * follow the map's iteration order.
	 */
	public void setFormEntity(Map<String,String> values,HttpPost post) throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : values.keySet()) {
			nvps.add(new BasicNameValuePair(key, values.get(key)));
		}
		UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nvps, "UTF-8");
		post.setEntity(entity);
	}

	public String checkStateChange(String userInfo, int newState, String key, String secret) {
		String url =serverUrl+ "billing/stateChange";
		log.debug("Checking update info file " + url);
		HttpClient httpClient = client.createHttpClient();
		// Passes all four query values through UrlEncoder.encode and appends newState as decimal
		// digits. The key and secret arguments travel as signedData and signature.
		HttpGet method = (HttpGet)client.createRequest(httpClient, HttpHelper.HttpMethod.GET, url + "?user=" + UrlEncoder.encode(userInfo)
				+ "&startId=" + newState + "&signedData=" + UrlEncoder.encode(key) + "&signature=" + UrlEncoder.encode(secret));
		try {
			final HttpResponse response = httpClient.execute(method);
			final int statusCode = response.getStatusLine().getStatusCode();

			// Accepts only status 200, and then the body is read and logged but not interpreted.
			if (statusCode == 200) {
				log.info("sent 'stateChange'");
				final String result = HttpHelper.readContent(response.getEntity());
				log.debug(result);
			} else {
				log.info("not licensed");
			}
			client.releaseRequest(httpClient, method);
			client.releaseClient(httpClient);
		} catch (ClientProtocolException e) {
			log.info("check failed");
			log.warn("ClientProtocolException while trying to check for update.",e);
		} catch (IOException e) {
			log.info("check failed");
			log.info("Cannot check for update due to IOException.",e);
		}

	
		// Returns this regardless of status code or caught exception, so the value carries no
		// outcome.
		return "OK";
	}

public boolean checkResources(String deviceId,String product,String user) {
		boolean ret=true;
		String url =serverUrl+ "resources/forProduct";
		log.debug("Checking update info file " + url);
		HttpClient httpClient = client.createHttpClient();
		HttpPost method = (HttpPost)client.createRequest(httpClient, HttpHelper.HttpMethod.POST, url);
		Map<String,String> values=new HashMap<String, String>();
		
		values.put("deviceID",deviceId);
		values.put("product",product);
		values.put("language","de");
		values.put("email",user);
		try {
			setFormEntity(values,method);
			final HttpResponse response = httpClient.execute(method);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				log.info("received 'resources'");
				final String result = HttpHelper.readContent(response.getEntity());
				log.debug(result);
					
				// Builds the expected reply as the MD5 of deviceId, product, a fixed segment and
				// the day digits, joined by hyphens. dayOfMonth and dayOfWeek are joined as text,
				// not added: on the 5th, a Tuesday (DAY_OF_WEEK 3), the tail is "53". The calendar
				// uses the device's default time zone and clock.
				Date d= new Date();
				GregorianCalendar cal=new GregorianCalendar();
				cal.setTime(d);
				int dayOfWeek = cal.get(GregorianCalendar.DAY_OF_WEEK);
				int dayOfMonth = cal.get(GregorianCalendar.DAY_OF_MONTH);
				String secret=deviceId+"-"+product+"-SALT_PLACEHOLDER-"+dayOfMonth+dayOfWeek;
				String hash=Md5Hash.md5(secret);
				// The body must match the digest character for character, with no trimming, or the
				// result is false.
				if (!result.equals(hash)) ret=false;
			} else {
				log.info("not licensed");
				ret=false;
			}
			client.releaseRequest(httpClient, method);
			client.releaseClient(httpClient);
		} catch (UnknownHostException e) {
			log.warn("check failed (offline dns) "+serverUrl);
			ret=false;
		} catch (HttpHostConnectException e) {
			log.warn("check failed (offline connect) "+serverUrl);
			ret=false;
		} catch (ClientProtocolException e) {
			log.warn("check failed (offline protocol)");
			throw sneakyThrow(new LicenseException());
		} catch (IOException e) {
			log.trace("check failed (offline)"+e,e);
			e.printStackTrace();
			log.warn("Cannot check for update due to IOException E2.",e);
			ret=false;
		}

	
		return ret;
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler requires no throws
		// clause. The erased cast does nothing at run time, and the checked exception propagates
		// as it is. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...), and the method never returns.
		throw (T) thrown;
	}

}
