/*
 * The constructor moves the credentials out of the URL into the Apache client's config and
 * installs a transport factory whose transports record each URLConnection they open. execute runs
 * a call on the calling thread and wraps library failures in this package's XmlRpcException.
 * release, called from another thread, disconnects the last recorded connection to end a call that
 * is still waiting.
 */
package com.telradex.android.xmlrpc;

import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSun15HttpTransport;
import org.apache.xmlrpc.client.XmlRpcSun15HttpTransportFactory;
import org.apache.xmlrpc.client.XmlRpcTransport;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * XML-RPC over HTTP POST (Apache XML-RPC). User and password in the URL's user-info part
 * (URL-encoded) are sent as Basic credentials. Structs come back as HashMap, int as Integer,
 * double as Double.
 */
public class XmlRpcClient {

	private final org.apache.xmlrpc.client.XmlRpcClient client = new org.apache.xmlrpc.client.XmlRpcClient();
	/**
	 * The last connection opened by any call. It is volatile so release on another thread sees it,
	 * and it is never cleared, so after a call ends it still points at that call's connection.
	 */
	private volatile URLConnection connection;

	public XmlRpcClient(String url) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			URI uri = new URI(url);
			String userInfo = uri.getRawUserInfo();
			if (userInfo != null) {
				int colon = userInfo.indexOf(':');
				// The user-info is split at its first colon and each half is URL-decoded, so
				// "a%3Ab:c" gives the user "a:b" and the password "c". Without a colon the whole
				// of it is the user name and the password is null. URLDecoder also turns '+' into
				// a space.
				config.setBasicUserName(URLDecoder.decode(colon < 0 ? userInfo : userInfo.substring(0, colon), "UTF-8"));
				config.setBasicPassword(colon < 0 ? null : URLDecoder.decode(userInfo.substring(colon + 1), "UTF-8"));
			}
			// Rebuilt from scheme, host, port and path only, so the user-info stays out of the
			// request URL and any query or fragment is dropped; a port of -1 means the scheme's
			// default.
			config.setServerURL(new URL(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getRawPath()));
		} catch (URISyntaxException | MalformedURLException | UnsupportedEncodingException e) {
			// A malformed URL fails at construction with an unchecked exception.
			throw new IllegalArgumentException("Bad XML-RPC URL", e);
		}
		client.setConfig(config);
		client.setTransportFactory(new XmlRpcSun15HttpTransportFactory(client) {
			@Override
			public XmlRpcTransport getTransport() {
				return new XmlRpcSun15HttpTransport(client) {
					@Override
					protected URLConnection newURLConnection(URL url) throws IOException {
						// Stored before returning, so release can reach it while the library
						// writes the request and waits for the answer.
						return connection = super.newURLConnection(url);
					}
				};
			}
		});
	}

	public Object execute(String method, Object... params) throws XmlRpcException {
		try {
			return client.execute(method, params);
		} catch (org.apache.xmlrpc.XmlRpcException e) {
			// The method name is put in front of the message so the failure names the call, and
			// the library exception stays as the cause.
			throw new XmlRpcException(method + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Closes the connection of the call running now, if any; that call ends with an
	 * XmlRpcException.
	 */
	public void release() {
		URLConnection running = connection;
		if (running instanceof HttpURLConnection)
			((HttpURLConnection) running).disconnect();
	}
}
