/*
 * Both routes only record what the app sends into the public list and map, so a test can read
 * licenceRequests and states afterwards.
 */
package com.telradex.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the licence server of LicenseChecker (its serverUrl, given to its constructor:
 * url(PATH)). POST resources/forProduct stores the request (deviceID, product, language, email)
 * and always refuses it with 403: no licence is ever granted here. GET billing/stateChange stores
 * the purchase state (startId) reported for the user and answers it back; 400 without a user.
 */
public class LicenceRoutes implements StandInServer.Routes {

	public static final String PATH = "/timesheet/rest/";

	/** The forProduct requests received, oldest first. */
	public final List<Map<String, String>> licenceRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The last reported state per user. */
	public final Map<String, String> states = new ConcurrentHashMap<String, String>();

	@Override
	public void install(StandInServer server) {
		server.route(PATH + "resources/forProduct", new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				Map<String, String> request = exchange.form();
				licenceRequests.add(request);
				exchange.respond(403, "no licence for " + request.get("product") + " on " + request.get("deviceID"));
			}
		});
		server.route(PATH + "billing/stateChange", new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				Map<String, String> query = exchange.query();
				String user = query.get("user");
				if (user == null) {
					exchange.respond(400, "user missing");
					return;
				}
				states.put(user, String.valueOf(query.get("startId")));
				exchange.respond(200, states.get(user));
			}
		});
	}
}
