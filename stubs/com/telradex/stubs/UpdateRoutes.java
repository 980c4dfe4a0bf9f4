package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the host of the update files that UpdateChecker reads
 * (baseUrl + appId + "__" + versionCode + ".properties"). GET /android/updates/NAME answers the
 * file NAME of the data folder's "updates" folder, 404 when there is none; PUT stores the body
 * as that file. Point the app at it with "UpdateChecker.baseUrl=" + url(PATH) in debug.properties.
 */
public class UpdateRoutes implements StandInServer.Routes {

	public static final String PATH = "/android/updates/";

	@Override
	public void install(final StandInServer server) {
		server.route(PATH, new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				String name = exchange.subPath();
				if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
					exchange.respond(400, "bad file name");
					return;
				}
				File file = new File(server.folder("updates"), name);
				if ("PUT".equals(exchange.method())) {
					Files.write(file.toPath(), exchange.body());
					exchange.respond(201, "stored " + name);
				} else if (file.isFile()) {
					exchange.respond(200, Files.readAllBytes(file.toPath()), "text/plain; charset=utf-8");
				} else {
					exchange.respond(404, "no update file " + name);
				}
			}
		});
	}
}
