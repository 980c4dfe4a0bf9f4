/*
 * Subclasses get accounts and the sent list from here: install loads accounts and routes the path
 * to their handle, login checks a user, and send counts the PDF pages, charges and stores the fax
 * under one lock.
 */
package com.telradex.stubs;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-ins for the fax providers' services (InterFaxRoutes, PamFaxRoutes, SipgateRoutes,
 * WebDeFaxRoutes) keep: accounts with password and balance, and the faxes sent, each document
 * stored as a file in the group's folder of the data folder. Sending costs pricePerPage for every
 * page (counted in the PDF) and receiver; a fax the balance does not cover is refused and nothing
 * is taken. Accounts come from the group folder's accounts.properties, or a test's addAccount.
 */
public abstract class FaxProviderRoutes implements StandInServer.Routes {

	public static class Account {
		public final String password;
		public volatile double balance;

		Account(String password, double balance) {
			this.password = password;
			this.balance = balance;
		}
	}

	public static class SentFax {
		public final String user;
		public final List<String> receivers;
		public final int pages;
		public final File file;

		SentFax(String user, List<String> receivers, int pages, File file) {
			this.user = user;
			this.receivers = receivers;
			this.pages = pages;
			this.file = file;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The faxes sent, oldest first; a fax's job id is its place in this list, from 1. */
	public final List<SentFax> sent = Collections.synchronizedList(new ArrayList<SentFax>());
	public final double pricePerPage;
	private final String folder;
	private final String path;
	protected StandInServer server;

	protected FaxProviderRoutes(String path, String folder, double pricePerPage) {
		this.path = path;
		this.folder = folder;
		this.pricePerPage = pricePerPage;
	}

	/**
	 * Keeps the server, adds the accounts of the group folder's accounts.properties, if there is
	 * one (lines "user=password,balance"), and routes the group's path to handle.
	 */
	@Override
	public void install(StandInServer server) {
		this.server = server;
		Properties stored = server.accounts(folder);
		for (String user : stored.stringPropertyNames()) {
			String[] entry = stored.getProperty(user).split(",");
			addAccount(user, entry[0], Double.parseDouble(entry[1]));
		}
		server.route(path, new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				FaxProviderRoutes.this.handle(exchange);
			}
		});
	}

	/** Answers one call of the service. */
	protected abstract void handle(StandInServer.Exchange exchange) throws IOException;

	public void addAccount(String user, String password, double balance) {
		accounts.put(user, new Account(password, balance));
	}

	/** The account when it exists and the password matches, else null. */
	protected Account login(String user, String password) {
		Account account = user == null ? null : accounts.get(user);
		return account != null && account.password.equals(password) ? account : null;
	}

	protected double cost(int pages, int receivers) {
		return pages * receivers * pricePerPage;
	}

	/** The number of pages of a PDF; IOException when it is none. */
	protected static int countPages(byte[] pdf) throws IOException {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			return document.getNumberOfPages();
		}
	}

	/** A fax number as the services take it: digits with an optional leading "+". */
	protected static boolean isFaxNumber(String number) {
		return number != null && number.matches("\\+?[0-9]{5,}");
	}

	/**
	 * Stores the fax and takes its cost from the user's balance; null, storing and taking nothing,
	 * when the balance does not cover it.
	 */
	protected synchronized SentFax send(String user, byte[] document, List<String> receivers) throws IOException {
		Account account = accounts.get(user);
		int pages = countPages(document);
		double cost = cost(pages, receivers.size());
		// The 1e-9 slack lets a balance equal to the cost pass despite double rounding, e.g. 3
		// pages at 0.1 each give 0.30000000000000004 against a balance of 0.3.
		if (cost > account.balance + 1e-9)
			return null;
		account.balance -= cost;
		// File numbers follow the sent list's size, so the fax is stored as fax-N.pdf where N is
		// its job id.
		File file = new File(server.folder(folder), "fax-" + (sent.size() + 1) + ".pdf");
		Files.write(file.toPath(), document);
		SentFax fax = new SentFax(user, new ArrayList<String>(receivers), pages, file);
		sent.add(fax);
		return fax;
	}

	/** User and password of a Basic Authorization header (scheme in any case); nulls without one. */
	protected static String[] basicCredentials(StandInServer.Exchange exchange) {
		String auth = exchange.header("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return new String[2];
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.contains(":") ? pair.split(":", 2) : new String[]{pair, null};
	}

	/** Every value of a query parameter that may be repeated, in order. */
	protected static List<String> all(StandInServer.Exchange exchange, String name) {
		List<String> values = new ArrayList<String>();
		String query = exchange.http.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "="))
				values.add(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	protected static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
