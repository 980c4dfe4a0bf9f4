/*
 * Adds to the shared session flow a Base64 password check, one PDF file per upload and a send call
 * that fills each job from faxNr.
 */
package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stands in for the fax gateway ("FaxProxy" web application) that FaxGatewayFacade reaches through
 * HttpFaxService: POST fax/login/, fax/add/, fax/send/, fax/estimate/, fax/results/ below PATH
 * (sessions, uploads, estimate and results as SessionServerRoutes does them).
 * Accounts are the ones a test adds (addAccount). login checks the user and its password (Base64,
 * as UrlEncoder.encodePassword sends it) and opens a session (cookie JSESSIONID); the other routes
 * need that session ("er:404:..." without it). add keeps the uploaded document for the session's next
 * send; send stores the job with that document and charges PAGE_PRICE per page; results answers the
 * stored status of each job id ("jobId|status|serverResult"). This stand-in dials nothing: a stored
 * job stays "q" (queued), or "e" with CAPI reason 349C when its number is no international one.
 * Answers are "ok:..." or "er:code:message" (code 4 login refused, 5 credits exhausted, 7 no document).
 * Point the app at it with server/port/protocol/webapp in Android/data/PACKAGE/debug.properties.
 */
public class FaxGatewayRoutes extends SessionServerRoutes<FaxGatewayRoutes.Job> {

	public static final String PATH = "/FaxProxy/fax/";
	public static final BigDecimal PAGE_PRICE = new BigDecimal("0.10");

	public static class Job extends SessionServerRoutes.Job {
		public String faxNr;
	}

	public FaxGatewayRoutes() {
		super(PATH, PAGE_PRICE, "J", "/");
	}

	@Override
	protected boolean loginAccepted(Map<String, String> form, Account account) {
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("password"))), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			password = null;
		}
		return account != null && account.password.equals(password);
	}

	@Override
	protected File uploadFile(StandInServer.Exchange exchange, int n) {
		return new File(server.folder("faxgateway"), "doc" + n + ".pdf");
	}

	@Override
	protected boolean call(String call, StandInServer.Exchange exchange, Session session) throws IOException {
		if (!"send".equals(call))
			return false;
		store(exchange, session, exchange.form());
		return true;
	}

	@Override
	protected Job newJob() {
		return new Job();
	}

	@Override
	protected void fill(Job job, Map<String, String> form, Session session) {
		job.faxNr = form.get("faxNr");
		// International means "+", a non-zero digit and 6 to 14 more digits: "+4930123456" is
		// queued, "030123456" gets 349C.
		boolean international = job.faxNr != null && job.faxNr.matches("\\+[1-9][0-9]{6,14}");
		job.status = international ? "q" : "e";
		job.serverResult = international ? "queued" : "349C";
	}
}
