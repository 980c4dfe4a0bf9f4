/*
 * Sends HTTP POST requests over HttpURLConnection, either as URL-encoded form parameters or as a
 * raw file body, and returns the response text. post2 and upload both funnel into sendRequest,
 * which opens the connection through openConnection, streams the body and maps the outcome to a
 * string. openConnection applies the stored Basic credentials and read timeout to each new
 * connection, so setCredentials must be called before the requests that need it. A 2xx body is
 * returned as text with empty mapped to null, and a non-2xx error body becomes
 * "error:<code>:<body>"; other outcomes mostly end in "error:99:no response".
 */
package com.telradex.android.net.http;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.cache.StreamUtils;
import com.telradex.android.cache.StringUtils;
import com.telradex.android.net.HttpClient2;
import com.telradex.android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class DefaultHttpClient implements HttpClient2 {

	private static FxLog log = LogFactory.getLogger(DefaultHttpClient.class);

	/**
	 * Base64 of "user:password", or null when no credentials are set; applyAuthHeader reads it for
	 * every connection opened afterwards.
	 */
	private String credentials;

	/**
	 * Read timeout in milliseconds; any negative value leaves the connection's default in place.
	 */
	private int readTimeout = -1;

	private boolean verbose = false;

	public DefaultHttpClient(final Context context, boolean verbose, int readTimeout) {
		this.readTimeout = readTimeout;
		this.verbose = verbose;
		// Installs a process-wide CookieManager only if none exists, so cookies from responses are
		// sent again on later HttpURLConnection requests; CookieManager exists from API 9.
		if (Build.VERSION.SDK_INT >= 9 && CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	@Override
	public void setCredentials(String hostname, int port, String username, String password) {
		// Only both-null clears the credentials; a single null is treated as empty, so username
		// "bob" with a null password encodes "bob:". Hostname and port are not used.
		if (username == null && password == null)
			credentials = null;
		else
			credentials = Base64.encodeString(StringUtils.nullToEmpty(username) + ":" + StringUtils.nullToEmpty(password));
	}

	@SneakyThrows
	private String sendRequest(String urlBase, String protocol, Map<String, String> headers, byte[] content, String contentType, boolean forceNonNull) throws MalformedURLException {
		HttpURLConnection client = null;

		if (content == null)
			content = new byte[0];

		URL request = new URL(urlBase + protocol);

		log.info("post("+protocol+"):" + request.toExternalForm());
		try {
			client = openConnection(request, "POST");
			// Content-Type is always sent, and it is empty when contentType is null.
			client.addRequestProperty("Content-Type", StringUtils.nullToEmpty(contentType));
			client.addRequestProperty("Content-Length", String.valueOf(content.length));

			// add headers
			if(headers!=null){
				// Caller headers use setRequestProperty, so they replace any same-named header set
				// above, such as Content-Type or Authorization.
				for (Map.Entry<String, String> param : headers.entrySet()) {
					String value = param.getValue();
					client.setRequestProperty(param.getKey(), value);
				}
			}

			client.setDoOutput(true);
			client.setDoInput(true);
			// A chunk length of 0 selects the default chunk size, so the body is streamed rather
			// than buffered by the connection.
			client.setChunkedStreamingMode(0);

			OutputStream out = client.getOutputStream();
			try {
				StreamUtils.copy(content, out);
				out.flush();
			}
			finally {
				try {
					out.close();
				}
				catch (IOException ex) {
					log.warn("Failed to close stream", ex);
				}
			}

			int code = client.getResponseCode();
			log.debug("response from server - code=" + code + " message=" + client.getResponseMessage() + " contentType=" + client.getContentType() + " contentLength=" + client.getContentLength() + " encoding=" + client.getContentEncoding());

			// Integer division selects the whole 2xx range, since 204 / 100 is 2.
			if (2 == code / 100) {
				InputStream in = client.getInputStream();
				if (in != null) {
					try {
						String result = StreamUtils.readText(in);
						log.debug("response content from server - " + result);
						// An empty body is returned as null rather than "".
						return StringUtils.emptyToNull(result);
					}
					finally {
						try {
							in.close();
						}
						catch (IOException ex) {
							log.warn("Failed to close stream", ex);
						}
					}
				}
				else if (forceNonNull) {
					return null;
				}
			}
			else {
				// A 404 with body "missing" returns "error:404:missing"; if there is no error
				// stream, the result is "error:99:no response".
				InputStream in = client.getErrorStream();
				if (in != null) {
					try {
						String result = StreamUtils.readText(in);
						log.debug("Error code=" + code + " message=" + client.getResponseMessage() + " content=" + result);
						return "error:" + code + ":" + result;
					}
					finally {
						in.close();
					}
				}
			}
		}
		finally {
			// Runs on every path, including exceptions, so the connection is always released.
			if (client != null)
				client.disconnect();
		}
		return "error:99:no response";
	}

	@NonNull
	private HttpURLConnection openConnection(URL target, String method) throws IOException {
		HttpURLConnection client;
		client = (HttpURLConnection)target.openConnection();
		client.setRequestMethod(method);
		applyAuthHeader(client);
		// Zero is applied too, which HttpURLConnection treats as no timeout.
		if (-1 < readTimeout)
			client.setReadTimeout(readTimeout);
		return client;
	}

	@Override
	@SneakyThrows
	public String post2(String sender, String serviceProviderProtocol, Map<String, String> parameters, boolean nonnull) {
		String query = buildQueryString(parameters);
		log.debug("send POST with parameters=" + query);

		// The parameters become a UTF-8 form body, and no extra headers are added.
		return sendRequest(sender, serviceProviderProtocol, null, query.getBytes("UTF-8"), "application/x-www-form-urlencoded;charset=utf-8", nonnull);
	}

	protected String buildQueryString(Map<String, String> parameters) {
		try {
			// Each pair gets a trailing "&", which is stripped at the end, so {a=1, b="x y"} gives
			// "a=1&b=x+y" in map iteration order; null keys and values are encoded as empty.
			String queryString = "";
			for (Map.Entry<String, String> param : parameters.entrySet()) {
				String name = StringUtils.nullToEmpty(param.getKey());
				String value = StringUtils.nullToEmpty(param.getValue());
				String pair = URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
				queryString = queryString + pair + "&";
			}

			return TextUtils.isEmpty(queryString) ? "" : queryString.substring(0, queryString.length() - 1);

		}
		catch (UnsupportedEncodingException e) {
			log.warn("UTF-8 is not supported on this device", e);
		}
		// Reached only when UTF-8 encoding fails, giving an empty body.
		return "";
	}

	protected void applyAuthHeader(HttpURLConnection httpPost) {
		if (credentials != null) {
			httpPost.setRequestProperty("Authorization", "Basic " + this.credentials);
		}
	}

	@Override
	public String upload(String sender, final String serviceProviderProtocol, File picture) throws IOException {
		// The whole file is read into memory before sending, and its name is passed as a
		// "filename" request header.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		StreamUtils.copy(new FileInputStream(picture), content);
		HashMap<String ,String> param = new HashMap<String ,String>();
		param.put("filename", picture.getName());
		return sendRequest(sender, serviceProviderProtocol, param, content.toByteArray(), "binary/octet-stream", false);
	}
}
