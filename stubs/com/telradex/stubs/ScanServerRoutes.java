/*
 * Adds to the shared session flow the data call, a commit that checks user and password again, and
 * form lookups from text files per provider; install also loads the scanserver accounts after the
 * base setup.
 */
package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the scan server ("scanserver" web application) that scan.providers.TelradexScanFaxProvider
 * and its subclasses (TELRADEX, TELRADEX_TIMESHEET, FASTBILL, DATEV, INS) reach through scan.client.ScanClient:
 * POST scan/login/, scan/add/, scan/data/, scan/commit/, scan/estimate/, scan/results/, scan/forms/,
 * scan/fields/, scan/fieldcontent/ below PATH (sessions, uploads, estimate and results as
 * SessionServerRoutes does them).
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
public class ScanServerRoutes extends SessionServerRoutes<ScanServerRoutes.Job> {

	public static final String PATH = "/scanserver/scan/";
	public static final BigDecimal PAGE_PRICE = new BigDecimal("0.05");

	public static class Job extends SessionServerRoutes.Job {
		public String provider, user, subject;
		/** The structured forms (JSON) sent with the document, or null. */
		public String formData;
	}

	/** Every login tried: "provider login". */
	public final List<String> logins = new CopyOnWriteArrayList<String>();

	public ScanServerRoutes() {
		super(PATH, PAGE_PRICE, "S", "/scanserver");
	}

	/** Stores a form of the provider: its forms.txt line, its field lines, and the values of one field. */
	public void storeForm(String provider, String formLine, String fieldLines, String field, String valueLines)
			throws IOException {
		File dir = new File(server.folder("scanserver/forms"), provider);
		dir.mkdirs();
		String key = formLine.split(";")[0];
		// forms.txt is appended to, so storing one form twice lists it twice, while the form's own
		// files are overwritten.
		Files.write(new File(dir, "forms.txt").toPath(), (formLine + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		Files.write(new File(dir, key + ".txt").toPath(), fieldLines.getBytes(StandardCharsets.UTF_8));
		if (field != null)
			Files.write(new File(dir, key + "." + field + ".txt").toPath(), valueLines.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void install(StandInServer server) {
		super.install(server);
		Properties stored = server.accounts("scanserver");
		for (String login : stored.stringPropertyNames()) {
			String[] entry = stored.getProperty(login).split(",");
			addAccount(login, entry[0], entry[1]);
		}
	}

	@Override
	protected boolean loginAccepted(Map<String, String> form, Account account) {
		logins.add(form.get("provider") + " " + form.get("username"));
		return account != null && passwordMatches(account, form.get("password"));
	}

	/** The password as sent, or URL-encoded once more (as the TELRADEX and timesheet providers send it). */
	private static boolean passwordMatches(Account account, String password) {
		return password != null && (account.password.equals(password)
				|| account.password.equals(URLDecoder.decode(password, StandardCharsets.UTF_8)));
	}

	@Override
	protected File uploadFile(StandInServer.Exchange exchange, int n) {
		String name = exchange.header("filename");
		return new File(server.folder("scanserver/uploads"), n + "_" + (name == null ? "scan" : new File(name).getName()));
	}

	@Override
	protected boolean call(String call, StandInServer.Exchange exchange, Session session) throws IOException {
		if ("data".equals(call)) {
			session.formData = exchange.form().get("structuredForm");
			exchange.respond(200, "ok:F" + counter.incrementAndGet() + ":stored\n");
		} else if ("commit".equals(call)) {
			commit(exchange, session);
		} else if ("forms".equals(call) || "fields".equals(call) || "fieldcontent".equals(call)) {
			forms(exchange, call);
		} else {
			return false;
		}
		return true;
	}

	/** Checks the job's user (the login without the mandant the timesheet puts in front) and password. */
	private void commit(StandInServer.Exchange exchange, Session session) throws IOException {
		Map<String, String> form = exchange.form();
		String user = form.get("username");
		// A timesheet login "mandant/user" accepts a commit for "user" by matching the part after
		// the slash.
		if (user == null || !(session.login.equals(user) || session.login.endsWith("/" + user))
				|| !passwordMatches(accounts.get(session.login), form.get("password"))) {
			exchange.respond(200, "er:4:unknown user or wrong password\n");
			return;
		}
		store(exchange, session, form);
	}

	@Override
	protected Job newJob() {
		return new Job();
	}

	@Override
	protected void fill(Job job, Map<String, String> form, Session session) {
		job.provider = form.get("provider");
		job.user = form.get("username");
		job.subject = form.get("subject");
		job.formData = session.formData;
		job.status = "ok";
		job.serverResult = "stored " + job.document.getName() + (job.formData != null ? " with form data" : "");
	}

	/** forms: the provider's forms.txt; fields: FORM.txt; fieldcontent: FORM.FIELD.txt. */
	private void forms(StandInServer.Exchange exchange, String call) throws IOException {
		Map<String, String> form = exchange.form();
		String name = "forms".equals(call) ? "forms"
				: "fields".equals(call) ? form.get("form") : form.get("form") + "." + form.get("fieldId");
		// getName keeps only the last path element of the provider and of the file name, so a
		// provider "../x" reads from the folder x inside forms.
		File dir = new File(server.folder("scanserver/forms"), new File(String.valueOf(form.get("provider"))).getName());
		File file = new File(dir, new File(name + ".txt").getName());
		if (!file.isFile()) {
			exchange.respond(200, "forms".equals(call) ? "ok:0\n" : "er:7:no form " + name + "\n");
			return;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		exchange.respond(200, "ok:" + lines.size() + "\n" + String.join("\n", lines) + "\n");
	}
}
