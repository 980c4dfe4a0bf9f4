/*
 * Declares three calls for implementers: credentials are given per host name and port, while post2
 * and upload take a base and a path separately and return a String.
 */
package com.telradex.android.net;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A small HTTP client: form posts and file uploads below a base URL, with Basic credentials.
 */
public interface HttpClient2 {

	void setCredentials(String hostname, int port, String username, String password);

	String post2(String base, String path, Map<String, String> parameters, boolean nonnull);

	String upload(String base, String path, File file) throws IOException;
}
