/*
 * Adds only a content type by file ending; storing and reading come from FileRoutes.
 */
package com.telradex.stubs;

/**
 * Stands in for the advertisement server that AdvertisementDownloaderTask reads: each
 * AdvertisementSource.uri names a JSON array of ads ({id, title, fullarticle, image, url,
 * modified}), whose image and url may be paths on the same host. PUT /ads/NAME stores the body as
 * the file NAME of the data folder's "ads" folder; GET answers it (JSON for *.json, PNG for
 * *.png), 404 when there is none (as FileRoutes does).
 */
public class AdRoutes extends FileRoutes {

	public static final String PATH = "/ads/";

	public AdRoutes() {
		super(PATH, "ads", "no file ");
	}

	@Override
	protected String contentType(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
	}
}
