package com.telradex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the servers the app talks to that can't be had here: the update-file host
 * (UpdateRoutes), the licence server (LicenceRoutes), and the others whose route groups are
 * listed in start(). One JDK HttpServer, on loopback only.
 * <p>
 * Command line: {@code java -cp target/test-classes com.telradex.stubs.StandInServer [port [dataDir]]}
 * (port 8089, folder stub-data by default). In a test:
 * {@code try (StandInServer server = StandInServer.start(folder)) { ... server.url("/path") ... }}
 * (an ephemeral port). A route group is a class implementing {@link Routes}; its install()
 * registers paths with {@link #route}; add one line for it in start().
 */
public class StandInServer implements Closeable {

	/** One path's handler. */
	public interface Route {
		void handle(Exchange exchange) throws IOException;
	}

	/** A group of routes with the state they keep. */
	public interface Routes {
		void install(StandInServer server);
	}

	private final HttpServer http;
	private final File dataDir;
	private final Map<Class<?>, Routes> groups = new LinkedHashMap<Class<?>, Routes>();

	public static StandInServer start(File dataDir) throws IOException {
		return start(dataDir, 0);
	}

	public static StandInServer start(File dataDir, int port) throws IOException {
		StandInServer server = new StandInServer(dataDir, port);
		server.add(new UpdateRoutes());
		server.add(new LicenceRoutes());
		server.add(new InterFaxRoutes());
		server.add(new PamFaxRoutes());
		server.add(new SipgateRoutes());
		server.add(new WebDeFaxRoutes());
		server.add(new FaxGatewayRoutes());
		server.add(new AdRoutes());
		server.add(new ScanServerRoutes());
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StandInServer server = start(new File(args.length > 1 ? args[1] : "stub-data"), port);
		System.out.println("Stand-in server at " + server.url("/") + ", data in " + server.dataDir.getAbsolutePath());
	}

	private StandInServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	private void add(Routes group) {
		groups.put(group.getClass(), group);
		group.install(this);
	}

	/** The installed group of that class, to read what it stored. */
	public <T extends Routes> T get(Class<T> type) {
		return type.cast(groups.get(type));
	}

	/** Handles every request whose path starts with the given one; a failure answers 500. */
	public void route(String path, final Route route) {
		http.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route.handle(new Exchange(exchange));
				} catch (RuntimeException | IOException e) {
					new Exchange(exchange).respond(500, e.toString());
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** A folder of the data folder, made when missing. */
	public File folder(String name) {
		File folder = new File(dataDir, name);
		folder.mkdirs();
		return folder;
	}

	/** The lines "name=password,amount" of the folder's accounts.properties; none without the file. */
	public Properties accounts(String name) {
		File file = new File(folder(name), "accounts.properties");
		Properties stored = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				stored.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return stored;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" + path. */
	public String url(String path) {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + path;
	}

	@Override
	public void close() {
		http.stop(0);
	}

	/** One request and its answer. */
	public static class Exchange {
		public final HttpExchange http;
		private byte[] body;

		Exchange(HttpExchange http) {
			this.http = http;
		}

		public String method() {
			return http.getRequestMethod();
		}

		/** The path below the route's own path. */
		public String subPath() {
			return http.getRequestURI().getPath().substring(http.getHttpContext().getPath().length());
		}

		public String header(String name) {
			return http.getRequestHeaders().getFirst(name);
		}

		public byte[] body() throws IOException {
			if (body == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = http.getRequestBody();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
				body = out.toByteArray();
			}
			return body;
		}

		public Map<String, String> query() {
			return decode(http.getRequestURI().getRawQuery());
		}

		/** The fields of an application/x-www-form-urlencoded body. */
		public Map<String, String> form() throws IOException {
			return decode(new String(body(), StandardCharsets.UTF_8));
		}

		public void respond(int status, String text) throws IOException {
			respond(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}

		public void respond(int status, byte[] content, String contentType) throws IOException {
			http.getResponseHeaders().set("Content-Type", contentType);
			http.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
			OutputStream out = http.getResponseBody();
			out.write(content);
			out.close();
		}

		private static Map<String, String> decode(String encoded) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			if (encoded == null || encoded.isEmpty())
				return fields;
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return fields;
		}
	}
}
