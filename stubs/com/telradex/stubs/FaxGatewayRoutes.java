package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the fax gateway ("FaxProxy" web application) that FaxGatewayFacade reaches through
 * HttpFaxService: POST fax/login/, fax/add/, fax/send/, fax/estimate/, fax/results/ below PATH.
 * Accounts are the ones a test adds (addAccount). login checks the user and its password (Base64,
 * as UrlEncoder.encodePassword sends it) and opens a session (cookie JSESSIONID); the other routes
 * need that session ("er:404:..." without it). add keeps the uploaded document for the session's next
 * send; send stores the job with that document and charges PAGE_PRICE per page; results answers the
 * stored status of each job id ("jobId|status|serverResult"). This stand-in dials nothing: a stored
 * job stays "q" (queued), or "e" with CAPI reason 349C when its number is no international one.
 * Answers are "ok:..." or "er:code:message" (code 4 login refused, 5 credits exhausted, 7 no document).
 * Point the app at it with server/port/protocol/webapp in Android/data/PACKAGE/debug.properties.
 */
public class FaxGatewayRoutes implements StandInServer.Routes {

	public static final String PATH = "/FaxProxy/fax/";
	public static final BigDecimal PAGE_PRICE = new BigDecimal("0.10");

	public static class Account {
		public final String password;
		public volatile BigDecimal credits;

		Account(String password, BigDecimal credits) {
			this.password = password;
			this.credits = credits;
		}
	}

	public static class Job {
		public String id, user, faxNr, receiverName, clientJobId, status, serverResult;
		public int numPages;
		public File document;
	}

	private static class Session {
		final String user;
		File document;

		Session(String user) {
			this.user = user;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The stored jobs by id. */
	public final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final AtomicInteger counter = new AtomicInteger();

	public void addAccount(String user, String password, String credits) {
		accounts.put(user, new Account(password, new BigDecimal(credits)));
	}

	@Override
	public void install(final StandInServer server) {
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
					File document = new File(server.folder("faxgateway"), "doc" + counter.incrementAndGet() + ".pdf");
					Files.write(document.toPath(), exchange.body());
					session.document = document;
					exchange.respond(200, "ok:" + document.length() + ":stored\n");
				} else if ("send".equals(call)) {
					send(exchange, session);
				} else if ("estimate".equals(call)) {
					exchange.respond(200, "ok:0:" + price(exchange.form()).toPlainString() + "\n");
				} else if ("results".equals(call)) {
					results(exchange, session);
				} else {
					exchange.respond(404, "no route " + call);
				}
			}
		});
	}

	private void login(StandInServer.Exchange exchange) throws IOException {
		Map<String, String> form = exchange.form();
		Account account = accounts.get(String.valueOf(form.get("username")));
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("password"))), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			password = null;
		}
		if (account == null || !account.password.equals(password)) {
			exchange.respond(200, "er:4:unknown user or wrong password\n");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, new Session(form.get("username")));
		exchange.http.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		exchange.respond(200, "ok:" + form.get("username") + "\ncredits=" + account.credits.toPlainString() + "\n");
	}

	private void send(StandInServer.Exchange exchange, Session session) throws IOException {
		Map<String, String> form = exchange.form();
		Account account = accounts.get(session.user);
		BigDecimal price = price(form);
		if (session.document == null) {
			exchange.respond(200, "er:7:no document uploaded\n");
			return;
		}
		if (account.credits.compareTo(price) < 0) {
			exchange.respond(200, "er:5:credits exhausted\n");
			return;
		}
		account.credits = account.credits.subtract(price);
		Job job = new Job();
		job.id = "J" + counter.incrementAndGet();
		job.user = session.user;
		job.faxNr = form.get("faxNr");
		job.receiverName = form.get("receiverName");
		job.clientJobId = form.get("clientJobId");
		job.numPages = pages(form);
		job.document = session.document;
		session.document = null;
		boolean international = job.faxNr != null && job.faxNr.matches("\\+[1-9][0-9]{6,14}");
		job.status = international ? "q" : "e";
		job.serverResult = international ? "queued" : "349C";
		jobs.put(job.id, job);
		exchange.respond(200, "ok:" + job.id + ":" + job.status + "\n");
	}

	private void results(StandInServer.Exchange exchange, Session session) throws IOException {
		String jobList = exchange.form().get("jobList");
		String[] ids = jobList == null || jobList.isEmpty() ? new String[0] : jobList.split("\\|");
		StringBuilder answer = new StringBuilder("ok:0:" + ids.length + "\n");
		for (String id : ids) {
			Job job = jobs.get(id);
			if (job != null && job.user.equals(session.user))
				answer.append(job.id).append('|').append(job.status).append('|').append(job.serverResult).append('\n');
			else
				answer.append('#').append(id).append("|unknown job\n");
		}
		exchange.respond(200, answer.toString());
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
		java.util.List<String> headers = exchange.http.getRequestHeaders().get("Cookie");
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
