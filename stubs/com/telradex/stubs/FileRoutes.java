/*
 * The one route under path serves both calls: any method other than PUT reads the file, and a PUT
 * overwrites a file already there.
 */
package com.telradex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the stand-ins for the file hosts (UpdateRoutes, AdRoutes) share: PUT path + NAME stores
 * the body as the file NAME of the group's folder of the data folder; GET answers it with the
 * group's content type for the name, 404 when there is none; a name with "/" or a leading "."
 * is refused (400).
 */
public abstract class FileRoutes implements StandInServer.Routes {

	private final String path;
	private final String folder;
	private final String missing;

	protected FileRoutes(String path, String folder, String missing) {
		this.path = path;
		this.folder = folder;
		this.missing = missing;
	}

	/** The content type a GET answers the file with. */
	protected abstract String contentType(String name);

	@Override
	public void install(final StandInServer server) {
		server.route(path, new StandInServer.Route() {
			@Override
			public void handle(StandInServer.Exchange exchange) throws IOException {
				String name = exchange.subPath();
				if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
					exchange.respond(400, "bad file name");
					return;
				}
				File file = new File(server.folder(folder), name);
				if ("PUT".equals(exchange.method())) {
					Files.write(file.toPath(), exchange.body());
					exchange.respond(201, "stored " + name);
				} else if (file.isFile()) {
					exchange.respond(200, Files.readAllBytes(file.toPath()), contentType(name));
				} else {
					exchange.respond(404, missing + name);
				}
			}
		});
	}
}
