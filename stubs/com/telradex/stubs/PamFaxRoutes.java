/*
 * Every answer is wrapped in Response with status 200, errors included; a token maps to its user
 * in sessions, and a job's uuid maps to its file and recipients until Send or Cancel removes it.
 */
package com.telradex.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the PamFax REST API that PamFaxProvider calls (XML answers, parameters in the
 * query): Session/VerifyUser (a user token and the credit), UserInfo/GetCultureInfo,
 * NumberInfo/GetPagePrice, Session/Logout, and a fax job: FaxJob/Create, AddFile (multipart part
 * "file"), AddRecipient, GetFaxState (ready_to_send once it has a file and a recipient), Send
 * (stores the fax and takes its cost from the credit), Cancel. Errors are an "error" element with
 * "code" and "message": user_not_found for a wrong user or password, not_logged_in,
 * invalid_recipient, not_enough_credit. The API key and secret are not checked.
 * Point the app at it with "PamFaxProvider.baseUrl=" + url(PATH) in debug.properties.
 */
public class PamFaxRoutes extends FaxProviderRoutes {

	public static final String PATH = "/pamfax/";

	private static class Job {
		final String user;
		byte[] file;
		final List<String> recipients = new ArrayList<String>();

		Job(String user) {
			this.user = user;
		}
	}

	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();

	public PamFaxRoutes() {
		super(PATH, "pamfax", 0.09);
	}

	@Override
	protected void handle(StandInServer.Exchange exchange) throws IOException {
		exchange.respond(200, "<Response>" + answer(exchange) + "</Response>");
	}

	private String answer(StandInServer.Exchange exchange) throws IOException {
		String call = exchange.subPath();
		Map<String, String> query = exchange.query();
		if (call.equals("Session/VerifyUser")) {
			Account account = login(query.get("username"), query.get("password"));
			if (account == null)
				return error("user_not_found", "Unknown user or wrong password");
			String token = UUID.randomUUID().toString();
			sessions.put(token, query.get("username"));
			return "<UserToken token=\"" + token + "\"/><User username=\"" + escape(query.get("username"))
					+ "\" credit=\"" + account.balance + "\"/>";
		}
		if (call.equals("NumberInfo/GetPagePrice"))
			return "<Price faxnumber=\"" + escape(query.get("faxnumber")) + "\" priceperpage=\"" + pricePerPage + "\" currency=\"EUR\"/>";
		String user = query.get("usertoken") == null ? null : sessions.get(query.get("usertoken"));
		if (user == null)
			return error("not_logged_in", "No valid user token");
		if (call.equals("UserInfo/GetCultureInfo"))
			return "<CurrencyFormat Code=\"EUR\"/>";
		if (call.equals("Session/Logout")) {
			sessions.remove(query.get("usertoken"));
			return "<LoggedOut/>";
		}
		if (call.equals("FaxJob/Create")) {
			String uuid = UUID.randomUUID().toString();
			jobs.put(uuid, new Job(user));
			return "<FaxContainer uuid=\"" + uuid + "\" state=\"editing\"/>";
		}
		Job job = query.get("uuid") == null ? null : jobs.get(query.get("uuid"));
		// A job can only be reached through the token of the user who created it.
		if (job == null || !job.user.equals(user))
			return error("fax_not_found", "No such fax job");
		if (call.equals("FaxJob/AddFile")) {
			job.file = filePart(exchange);
			return job.file == null ? error("file_missing", "No part named file") : "<FaxContainerFile name=\"" + escape(query.get("filename")) + "\"/>";
		}
		if (call.equals("FaxJob/AddRecipient")) {
			if (!isFaxNumber(query.get("number")))
				return error("invalid_recipient", "Not a fax number");
			job.recipients.add(query.get("number"));
			return "<FaxRecipient number=\"" + escape(query.get("number")) + "\"/>";
		}
		if (call.equals("FaxJob/GetFaxState"))
			return "<FaxContainer uuid=\"" + query.get("uuid") + "\" state=\""
					+ (job.file != null && !job.recipients.isEmpty() ? "ready_to_send" : "editing") + "\"/>";
		if (call.equals("FaxJob/Cancel")) {
			jobs.remove(query.get("uuid"));
			return "<FaxContainer uuid=\"" + query.get("uuid") + "\" state=\"cancelled\"/>";
		}
		if (call.equals("FaxJob/Send")) {
			if (job.file == null || job.recipients.isEmpty())
				return error("fax_not_ready", "Fax needs a file and a recipient");
			if (send(user, job.file, job.recipients) == null)
				return error("not_enough_credit", "Not enough credit");
			jobs.remove(query.get("uuid"));
			return "<FaxContainer uuid=\"" + query.get("uuid") + "\" state=\"sending\"/>";
		}
		return error("unknown_method", "Unknown call " + call);
	}

	private static String error(String code, String message) {
		return "<error><code>" + code + "</code><message>" + escape(message) + "</message></error>";
	}

	/** The content of the multipart/form-data part named "file", null when there is none. */
	private static byte[] filePart(StandInServer.Exchange exchange) throws IOException {
		String type = exchange.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0)
			return null;
		byte[] body = exchange.body();
		String delimiter = "\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf(delimiter, start);
		// The part's content starts after the blank line following name="file" and ends before the
		// next boundary line; reading the bytes as ISO-8859-1 keeps string offsets equal to byte
		// offsets.
		return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
	}
}
