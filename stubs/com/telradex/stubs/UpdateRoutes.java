package com.telradex.stubs;

/**
 * Stands in for the host of the update files that UpdateChecker reads
 * (baseUrl + appId + "__" + versionCode + ".properties"). GET /android/updates/NAME answers the
 * file NAME of the data folder's "updates" folder, 404 when there is none; PUT stores the body
 * as that file (as FileRoutes does). Point the app at it with "UpdateChecker.baseUrl=" + url(PATH)
 * in debug.properties.
 */
public class UpdateRoutes extends FileRoutes {

	public static final String PATH = "/android/updates/";

	public UpdateRoutes() {
		super(PATH, "updates", "no update file ");
	}

	@Override
	protected String contentType(String name) {
		return "text/plain; charset=utf-8";
	}
}
