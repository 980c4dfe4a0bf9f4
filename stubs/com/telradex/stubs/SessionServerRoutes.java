package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the stand-ins for the fax gateway (FaxGatewayRoutes) and the scan server (ScanServerRoutes)
 * share, two web applications that speak the same form-post protocol below their path: accounts
 * with credits (addAccount); login, which the subclass checks, answers the credits and opens a
 * session (cookie JSESSIONID) that every other call needs ("er:404:..." without it); add, which
 * stores the upload for the session's next job; estimate, the price of a job (pagePrice per page);
 * results, the stored status of each job id of the session's login ("jobId|status|serverResult").
 * The subclass answers its own calls; its job call stores a job through store(). Answers are
 * "ok:..." or "er:code:message" (code 4 login refused, 5 credits exhausted, 7 no document).
 */
public abstract class SessionServerRoutes<J extends SessionServerRoutes.Job> implements StandInServer.Routes {

	public static class Account {
		public final String password;
		public volatile BigDecimal credits;

		Account(String password, BigDecimal credits) {
			this.password = password;
			this.credits = credits;
		}
	}

	public static class Job {
		public String id, receiverName, clientJobId, status, serverResult;
		/** The login of the session that stored the job. */
		public String login;
		public int numPages;
		public File document;
	}

	protected static class Session {
		final String login;
		File document;
		/** Structured form data sent for the next job, or null. */
		String formData;

		Session(String login) {
			this.login = login;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The stored jobs by id. */
	public final Map<String, J> jobs = new ConcurrentHashMap<String, J>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	protected final AtomicInteger counter = new AtomicInteger();
	private final String path;
	private final BigDecimal pagePrice;
	private final String jobPrefix;
	private final String cookiePath;
	protected StandInServer server;

	protected SessionServerRoutes(String path, BigDecimal pagePrice, String jobPrefix, String cookiePath) {
		this.path = path;
		this.pagePrice = pagePrice;
		this.jobPrefix = jobPrefix;
		this.cookiePath = cookiePath;
	}

	public void addAccount(String login, String password, String credits) {
		accounts.put(login, new Account(password, new BigDecimal(credits)));
	}

	/** Whether the login the form asks for is accepted: false when the account is null (none of that name). */
	protected abstract boolean loginAccepted(Map<String, String> form, Account account);

	/** The file the n-th upload is stored in. */
	protected abstract File uploadFile(StandInServer.Exchange exchange, int n);

	/** A new job of the subclass's type. */
	protected abstract J newJob();

	/** Fills the subclass's fields, status and server result of a job that store() made. */
	protected abstract void fill(J job, Map<String, String> form, Session session);

	/** Answers a call of the subclass's own; false when it has none of that name. */
	protected abstract boolean call(String call, StandInServer.Exchange exchange, Session session) throws IOException;

	@Override
	public void install(StandInServer server) {
		this.server = server;
		server.route(path, new StandInServer.Route() {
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
					File document = uploadFile(exchange, counter.incrementAndGet());
					Files.write(document.toPath(), exchange.body());
					session.document = document;
					exchange.respond(200, "ok:" + document.length() + ":stored\n");
				} else if ("estimate".equals(call)) {
					exchange.respond(200, "ok:0:" + price(exchange.form()).toPlainString() + "\n");
				} else if ("results".equals(call)) {
					results(exchange, session);
				} else if (!call(call, exchange, session)) {
					exchange.respond(404, "no route " + call);
				}
			}
		});
	}

	private void login(StandInServer.Exchange exchange) throws IOException {
		Map<String, String> form = exchange.form();
		String login = String.valueOf(form.get("username"));
		Account account = accounts.get(login);
		if (!loginAccepted(form, account)) {
			exchange.respond(200, "er:4:unknown user or wrong password\n");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, new Session(login));
		exchange.http.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=" + cookiePath);
		exchange.respond(200, "ok:" + login + "\ncredits=" + account.credits.toPlainString() + "\n");
	}

	/**
	 * Stores the job the form describes with the session's upload (and form data), charging its
	 * price to the session's account; "er:7" without an upload, "er:5" when the credits don't cover it.
	 */
	protected synchronized void store(StandInServer.Exchange exchange, Session session, Map<String, String> form)
			throws IOException {
		if (session.document == null) {
			exchange.respond(200, "er:7:no document uploaded\n");
			return;
		}
		Account account = accounts.get(session.login);
		BigDecimal price = price(form);
		if (account.credits.compareTo(price) < 0) {
			exchange.respond(200, "er:5:credits exhausted\n");
			return;
		}
		account.credits = account.credits.subtract(price);
		J job = newJob();
		job.id = jobPrefix + counter.incrementAndGet();
		job.login = session.login;
		job.receiverName = form.get("receiverName");
		job.clientJobId = form.get("clientJobId");
		job.numPages = pages(form);
		job.document = session.document;
		fill(job, form, session);
		session.document = null;
		session.formData = null;
		jobs.put(job.id, job);
		exchange.respond(200, "ok:" + job.id + ":" + job.status + "\n");
	}

	private void results(StandInServer.Exchange exchange, Session session) throws IOException {
		String jobList = exchange.form().get("jobList");
		String[] ids = jobList == null || jobList.isEmpty() ? new String[0] : jobList.split("\\|");
		StringBuilder answer = new StringBuilder("ok:0:" + ids.length + "\n");
		for (String id : ids) {
			J job = jobs.get(id);
			if (job != null && job.login.equals(session.login))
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

	private BigDecimal price(Map<String, String> form) {
		return pagePrice.multiply(new BigDecimal(pages(form)));
	}

	private static String cookie(StandInServer.Exchange exchange, String name) {
		List<String> headers = exchange.http.getRequestHeaders().get("Cookie");
		for (String header : headers == null ? Collections.<String>emptyList() : headers) {
			for (String pair : header.split("[;,]")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name))
					return kv[1].replace("\"", "");
			}
		}
		return "";
	}
}
