package com.telradex.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the scan server ("scanserver" web application) that scan.providers.TelradexScanFaxProvider
 * and its subclasses (TELRADEX, TELRADEX_TIMESHEET, FASTBILL, DATEV, INS) reach through scan.client.ScanClient:
 * POST scan/login/, scan/add/, scan/data/, scan/commit/, scan/estimate/, scan/results/, scan/forms/,
 * scan/fields/, scan/fieldcontent/ below PATH.
 * <p>
 * login checks a login name ("user", or "mandant/user" for the timesheet) and password of the accounts
 * (addAccount, or scanserver/accounts.properties in the data folder with lines "login=password,credits"),
 * answers the credits and opens a session (cookie JSESSIONID); the other calls need it ("er:404:..."
 * without it). add stores the uploaded document in scanserver/uploads/ and keeps it, and data keeps the
 * structured form JSON, for the session's next commit; commit checks the job's user and password, charges
 * PAGE_PRICE per page and stores the job with both. estimate prices a job, results answers the stored
 * status of each job id ("jobId|status|serverResult"). forms, fields and fieldcontent answer the form
 * definitions stored per provider in scanserver/forms/PROVIDER/: forms.txt ("key;label[;algorithm]"),
 * FORM.txt ("key;type;default;label") and FORM.FIELD.txt ("key;label"), as storeForm writes them.
 * Answers are "ok:..." or "er:code:message" (4 login refused, 5 credits exhausted, 7 no document or form).
 * Point the app at it with server/port/protocol/webapp (webapp "scanserver") in
 * Android/data/PACKAGE/debug.properties, or with the account's server URL (url("/scanserver")).
 */
public class ScanServerRoutes implements StandInServer.Routes {

	public static final String PATH = "/scanserver/scan/";
	public static final BigDecimal PAGE_PRICE = new BigDecimal("0.05");

	public static class Account {
		public final String password;
		public volatile BigDecimal credits;

		Account(String password, BigDecimal credits) {
			this.password = password;
			this.credits = credits;
		}
	}

	public static class Job {
		public String id, login, provider, user, subject, receiverName, clientJobId, status, serverResult;
		public int numPages;
		public File document;
		/** The structured forms (JSON) sent with the document, or null. */
		public String formData;
	}

	private static class Session {
		final String login;
		File document;
		String formData;

		Session(String login) {
			this.login = login;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The stored jobs by id. */
	public final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	/** Every login tried: "provider login". */
	public final List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final AtomicInteger counter = new AtomicInteger();
	private StandInServer server;

	public void addAccount(String login, String password, String credits) {
		accounts.put(login, new Account(password, new BigDecimal(credits)));
	}

	/** Stores a form of the provider: its forms.txt line, its field lines, and the values of one field. */
	public void storeForm(String provider, String formLine, String fieldLines, String field, String valueLines)
			throws IOException {
		File dir = new File(server.folder("scanserver/forms"), provider);
		dir.mkdirs();
		String key = formLine.split(";")[0];
		Files.write(new File(dir, "forms.txt").toPath(), (formLine + "\n").getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		Files.write(new File(dir, key + ".txt").toPath(), fieldLines.getBytes(StandardCharsets.UTF_8));
		if (field != null)
			Files.write(new File(dir, key + "." + field + ".txt").toPath(), valueLines.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void install(final StandInServer server) {
		this.server = server;
		File file = new File(server.folder("scanserver"), "accounts.properties");
		if (file.isFile()) {
			Properties stored = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				stored.load(in);
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			for (String login : stored.stringPropertyNames()) {
				String[] entry = stored.getProperty(login).split(",");
				addAccount(login, entry[0], entry[1]);
			}
		}
		server.route(PATH, new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				String call = exchange.subPath().replace("/", "");
				if ("login".equals(call)) {
					login(exchange);
					return;
				}
				Session session = sessions.get(cookie(exchange, "JSESSIONID"));
				if (session == null) {
					exchange.respond(200, "er:404:not logged in\n");
				} else if ("add".equals(call)) {
					String name = exchange.header("filename");
					File document = new File(server.folder("scanserver/uploads"), counter.incrementAndGet() + "_"
							+ (name == null ? "scan" : new File(name).getName()));
					Files.write(document.toPath(), exchange.body());
					session.document = document;
					exchange.respond(200, "ok:" + document.length() + ":stored\n");
				} else if ("data".equals(call)) {
					session.formData = exchange.form().get("structuredForm");
					exchange.respond(200, "ok:F" + counter.incrementAndGet() + ":stored\n");
				} else if ("commit".equals(call)) {
					commit(exchange, session);
				} else if ("estimate".equals(call)) {
					exchange.respond(200, "ok:0:" + price(exchange.form()).toPlainString() + "\n");
				} else if ("results".equals(call)) {
					results(exchange, session);
				} else if ("forms".equals(call) || "fields".equals(call) || "fieldcontent".equals(call)) {
					forms(exchange, session, call);
				} else {
					exchange.respond(404, "no route " + call);
				}
			}
		});
	}

	private void login(StandInServer.Exchange exchange) throws IOException {
		Map<String, String> form = exchange.form();
		String login = String.valueOf(form.get("username"));
		logins.add(form.get("provider") + " " + login);
		Account account = accounts.get(login);
		if (account == null || !passwordMatches(account, form.get("password"))) {
			exchange.respond(200, "er:4:unknown user or wrong password\n");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, new Session(login));
		exchange.http.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/scanserver");
		exchange.respond(200, "ok:" + login + "\ncredits=" + account.credits.toPlainString() + "\n");
	}

	/** The password as sent, or URL-encoded once more (as the TELRADEX and timesheet providers send it). */
	private static boolean passwordMatches(Account account, String password) {
		return password != null && (account.password.equals(password)
				|| account.password.equals(URLDecoder.decode(password, StandardCharsets.UTF_8)));
	}

	private synchronized void commit(StandInServer.Exchange exchange, Session session) throws IOException {
		Map<String, String> form = exchange.form();
		Account account = accounts.get(session.login);
		String user = form.get("username");
		// the job names the user without the mandant the timesheet login puts in front
		if (user == null || !(session.login.equals(user) || session.login.endsWith("/" + user))
				|| !passwordMatches(account, form.get("password"))) {
			exchange.respond(200, "er:4:unknown user or wrong password\n");
			return;
		}
		if (session.document == null) {
			exchange.respond(200, "er:7:no document uploaded\n");
			return;
		}
		BigDecimal price = price(form);
		if (account.credits.compareTo(price) < 0) {
			exchange.respond(200, "er:5:credits exhausted\n");
			return;
		}
		account.credits = account.credits.subtract(price);
		Job job = new Job();
		job.id = "S" + counter.incrementAndGet();
		job.login = session.login;
		job.provider = form.get("provider");
		job.user = user;
		job.subject = form.get("subject");
		job.receiverName = form.get("receiverName");
		job.clientJobId = form.get("clientJobId");
		job.numPages = pages(form);
		job.document = session.document;
		job.formData = session.formData;
		session.document = null;
		session.formData = null;
		job.status = "ok";
		job.serverResult = "stored " + job.document.getName() + (job.formData != null ? " with form data" : "");
		jobs.put(job.id, job);
		exchange.respond(200, "ok:" + job.id + ":" + job.status + "\n");
	}

	private void results(StandInServer.Exchange exchange, Session session) throws IOException {
		String jobList = exchange.form().get("jobList");
		String[] ids = jobList == null || jobList.isEmpty() ? new String[0] : jobList.split("\\|");
		StringBuilder answer = new StringBuilder("ok:0:" + ids.length + "\n");
		for (String id : ids) {
			Job job = jobs.get(id);
			if (job != null && job.login.equals(session.login))
				answer.append(job.id).append('|').append(job.status).append('|').append(job.serverResult).append('\n');
			else
				answer.append('#').append(id).append("|unknown job\n");
		}
		exchange.respond(200, answer.toString());
	}

	/** forms: the provider's forms.txt; fields: FORM.txt; fieldcontent: FORM.FIELD.txt. */
	private void forms(StandInServer.Exchange exchange, Session session, String call) throws IOException {
		Map<String, String> form = exchange.form();
		String name = "forms".equals(call) ? "forms"
				: "fields".equals(call) ? form.get("form") : form.get("form") + "." + form.get("fieldId");
		File dir = new File(server.folder("scanserver/forms"), new File(String.valueOf(form.get("provider"))).getName());
		File file = new File(dir, new File(name + ".txt").getName());
		if (!file.isFile()) {
			exchange.respond(200, "forms".equals(call) ? "ok:0\n" : "er:7:no form " + name + "\n");
			return;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		exchange.respond(200, "ok:" + lines.size() + "\n" + String.join("\n", lines) + "\n");
	}

	private static int pages(Map<String, String> form) {
		try {
			return Integer.parseInt(form.get("numPages"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static BigDecimal price(Map<String, String> form) {
		return PAGE_PRICE.multiply(new BigDecimal(pages(form)));
	}

	private static String cookie(StandInServer.Exchange exchange, String name) {
		List<String> headers = exchange.http.getRequestHeaders().get("Cookie");
		for (String header : headers == null ? java.util.Collections.<String>emptyList() : headers) {
			for (String pair : header.split("[;,]")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name))
					return kv[1].replace("\"", "");
			}
		}
		return "";
	}
}
