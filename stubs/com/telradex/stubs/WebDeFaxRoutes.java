package com.telradex.stubs;

import java.io.IOException;
import java.util.List;

/**
 * Stands in for the WEB.DE fax submission service that WebDeFaxProvider calls below PATH, each
 * call with Basic credentials (403 when they are wrong): POST Authentication (200),
 * GET FaxTarif?destinationNumber=...&numFaxPages=N (the price in cents),
 * GET FaxCapabilities?attr=MAX_WEBCENT (the balance in cents), POST FaxSubmission with the PDF as
 * the body and one destinationNumber per receiver (stores the fax and takes its cost from the
 * balance). A refused fax carries the reason in the X-UI-Enhanced-Status header:
 * PHONE_NUMBER_FORMAT, BILLING_ACCOUNT_EXHAUSTED. Point the app at it with
 * "WebDeFaxProvider.baseUrl=" + url(PATH) in debug.properties.
 */
public class WebDeFaxRoutes extends FaxProviderRoutes {

	public static final String PATH = "/webde/fax/2.0/";

	public WebDeFaxRoutes() {
		super(PATH, "webde", 0.10);
	}

	@Override
	protected void handle(StandInServer.Exchange exchange) throws IOException {
		String[] credentials = basicCredentials(exchange);
		String user = credentials[0];
		Account account = login(user, credentials[1]);
		String call = exchange.subPath();
		List<String> numbers = all(exchange, "destinationNumber");
		if (account == null) {
			exchange.respond(403, "wrong user or password");
		} else if (call.equals("Authentication")) {
			exchange.respond(200, "OK");
		} else if (call.equals("FaxCapabilities")) {
			exchange.respond(200, String.valueOf(Math.round(account.balance * 100)));
		} else if (call.equals("FaxTarif")) {
			exchange.respond(200, String.valueOf(Math.round(cost(Integer.parseInt(exchange.query().get("numFaxPages")), numbers.size()) * 100)));
		} else if (call.equals("FaxSubmission") && "POST".equals(exchange.method())) {
			for (String number : numbers) {
				if (!isFaxNumber(number)) {
					refuse(exchange, 400, "PHONE_NUMBER_FORMAT");
					return;
				}
			}
			if (numbers.isEmpty())
				refuse(exchange, 400, "PHONE_NUMBER_FORMAT");
			else if (send(user, exchange.body(), numbers) == null)
				refuse(exchange, 402, "BILLING_ACCOUNT_EXHAUSTED");
			else
				exchange.respond(200, "fax " + sent.size() + " accepted");
		} else {
			exchange.respond(404, "no such call " + call);
		}
	}

	private static void refuse(StandInServer.Exchange exchange, int status, String reason) throws IOException {
		exchange.http.getResponseHeaders().set("X-UI-Enhanced-Status", reason);
		exchange.respond(status, reason);
	}
}
