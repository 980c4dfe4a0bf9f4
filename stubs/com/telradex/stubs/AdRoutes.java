package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the advertisement server that AdvertisementDownloaderTask reads: each
 * AdvertisementSource.uri names a JSON array of ads ({id, title, fullarticle, image, url,
 * modified}), whose image and url may be paths on the same host. PUT /ads/NAME stores the body as
 * the file NAME of the data folder's "ads" folder; GET answers it (JSON for *.json, PNG for
 * *.png), 404 when there is none.
 */
public class AdRoutes implements StandInServer.Routes {

	public static final String PATH = "/ads/";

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
				File file = new File(server.folder("ads"), name);
				if ("PUT".equals(exchange.method())) {
					Files.write(file.toPath(), exchange.body());
					exchange.respond(201, "stored " + name);
				} else if (file.isFile()) {
					String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
					exchange.respond(200, Files.readAllBytes(file.toPath()), type);
				} else {
					exchange.respond(404, "no file " + name);
				}
			}
		});
	}
}
