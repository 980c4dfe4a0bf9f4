/*
 * Builds clients whose connection manager uses the Sockets factory for http and https and whose
 * last response interceptor buffers every entity. It records each client and request it creates in
 * two lists guarded by the object's lock. A caller creates a client and a request on it, executes
 * the request, then hands both back through releaseRequest and releaseClient; abort and release
 * act on whatever is still listed. Because bodies are buffered, readContent still works on a
 * response after its request and client have been released.
 */
package com.telradex.android.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Creates Apache HttpClient 4.5 clients and requests and keeps track of them, so that a running
 * call can be aborted and everything released at once.
 * <p>
 * Android (and Robolectric's android-all) carries old copies of a few org.apache.http classes,
 * among them conn.ssl.SSLSocketFactory and the host name verifiers, which win over the library's
 * own. HttpClientBuilder's default TLS factory needs the library's versions, so the clients made
 * here get their own socket factories. Responses are read into memory before they are handed
 * out: callers read the body after releasing the request and the client.
 */
public class HttpHelper {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Entries stay here until released, and abort reaches only the requests still listed.
	 */
	private final List<HttpRequestBase> requests = new ArrayList<HttpRequestBase>();
	private final List<HttpClient> clients = new ArrayList<HttpClient>();

	public HttpHelper() {
	}

	public synchronized HttpClient createHttpClient() {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", new Sockets(false))
						.register("https", new Sockets(true)).build());
		HttpClient client = HttpClientBuilder.create().setConnectionManager(connections)
				.addInterceptorLast(new HttpResponseInterceptor() {
					@Override
					public void process(HttpResponse response, HttpContext context) throws IOException {
						if (response.getEntity() != null)
							response.setEntity(new BufferedHttpEntity(response.getEntity()));
					}
				}).build();
		clients.add(client);
		return client;
	}

	public HttpRequestBase createRequest(HttpClient client, HttpMethod method, String url) {
		// URI.create throws IllegalArgumentException on a malformed string.
		return createRequest(client, method, URI.create(url));
	}

	public synchronized HttpRequestBase createRequest(HttpClient client, HttpMethod method, URI uri) {
		// Any method other than POST gives a GET.
		HttpRequestBase request = method == HttpMethod.POST ? new HttpPost(uri) : new HttpGet(uri);
		requests.add(request);
		return request;
	}

	public synchronized void releaseRequest(HttpClient client, HttpRequestBase request) {
		// Taken off the list before its connection is released, so a later abort no longer touches
		// it.
		requests.remove(request);
		request.releaseConnection();
	}

	public synchronized void releaseClient(HttpClient client) {
		clients.remove(client);
		// A client that is not Closeable is just dropped from the list.
		close(client);
	}

	public boolean isSuccessful(HttpResponse response) {
		// Integer division by 100 tests the status class: 204 gives 2 and passes, while 301 gives
		// 3 and fails.
		return response.getStatusLine().getStatusCode() / 100 == 2;
	}

	/**
	 * The body as text (charset from the Content-Type, else UTF-8); null without an entity or
	 * when it cannot be read.
	 */
	public static String readContent(HttpEntity entity) {
		try {
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Aborts every request made here that is not released yet; a call running on another thread
	 * ends with an IOException.
	 */
	public synchronized void abort() {
		for (HttpRequestBase request : requests)
			request.abort();
	}

	/**
	 * Aborts the open requests and closes every client made here.
	 */
	public synchronized void release() {
		abort();
		// Both lists end empty, so the helper can be used again and new clients and requests are
		// tracked afresh.
		requests.clear();
		for (HttpClient client : clients)
			close(client);
		clients.clear();
	}

	private static void close(HttpClient client) {
		if (client instanceof Closeable) {
			try {
				((Closeable) client).close();
			} catch (IOException e) {
				// the connections are gone either way
			}
		}
	}

	/**
	 * Plain and TLS sockets. A connect time-out is passed on as ConnectException: the library
	 * would wrap a SocketTimeoutException into a ConnectTimeoutException whose constructor the
	 * platform's old copy lacks.
	 */
	private static class Sockets implements LayeredConnectionSocketFactory {
		private final boolean tls;

		Sockets(boolean tls) {
			this.tls = tls;
		}

		@Override
		public Socket createSocket(HttpContext context) {
			// Returns an unconnected plain socket; connectSocket binds and connects it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null)
				sock.bind(localAddress);
			try {
				// connectTimeout is in milliseconds, and 0 waits without limit.
				sock.connect(remoteAddress, connectTimeout);
			} catch (SocketTimeoutException e) {
				// The socket is closed before the exception replaces the time-out, so it is not
				// left open.
				sock.close();
				throw new ConnectException("connect to " + remoteAddress + " timed out");
			}
			// For https, TLS is layered over the connected socket using the target's host name and
			// the port actually reached.
			return tls ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context) : sock;
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// Uses the platform's default TLS socket factory; autoClose true makes closing the TLS
			// socket close the underlying one as well.
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			// The handshake must finish first, so the session holds the peer certificates the
			// verifier checks.
			ssl.startHandshake();
			if (!new DefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
			}
			return ssl;
		}
	}
}
