/*
 * Adds static helpers for URL-encoding parameters and encoding passwords, plus a way to tie later
 * requests to a device through a cookie; the HTTP work itself is inherited from DefaultHttpClient.
 */
package com.telradex.android.net;

import android.content.Context;

import com.telradex.android.net.http.DefaultHttpClient;
import com.telradex.android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Base of the clients of the fax gateway and the scan servers: form posts and uploads below a
 * base URL (through DefaultHttpClient) and the encodings their parameters need.
 */
public class UrlEncoder extends DefaultHttpClient {

	public UrlEncoder(Context context) {
		this(context, false);
	}

	public UrlEncoder(Context context, boolean verbose) {
		super(context, verbose, -1);
	}

	/** URL-encodes the text as UTF-8, e.g. "+49 30" gives "%2B49+30". */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Unreachable in practice, since every Java platform must support UTF-8.
			throw new IllegalStateException(e);
		}
	}

	/** The password as the servers expect it: Base64 of its bytes. */
	public static String encodePassword(String password) {
		return Base64.encodeString(password);
	}

	/**
	 * Registers this device with the server: a "deviceId" cookie for scheme://host:port goes with
	 * every later request there (DefaultHttpClient installs the process-wide cookie store).
	 */
	public void registerSession(String host, int port, String scheme, String deviceId) {
		CookieHandler cookies = CookieHandler.getDefault();
		// If the process-wide handler is not a CookieManager, no cookie is stored and nothing is
		// reported.
		if (cookies instanceof CookieManager) {
			HttpCookie cookie = new HttpCookie("deviceId", deviceId);
			cookie.setPath("/");
			// Version 0 makes a Netscape-style cookie, and path "/" sends it with every path on
			// that server.
			cookie.setVersion(0);
			((CookieManager) cookies).getCookieStore().add(URI.create(scheme + "://" + host + ":" + port + "/"), cookie);
		}
	}
}
