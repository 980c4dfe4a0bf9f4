/*
 * Picks one fax service for the whole process and caches it. The first getInstance call builds
 * either the upload-servlet variant or the plain HTTP variant, and every later call returns that
 * same object whatever arguments it passes.
 */
package com.telradex.fax.remote.service;

import android.content.Context;

import com.telradex.android.net.UrlEncoder;

public abstract class AbstractFaxService extends UrlEncoder implements FaxService{

	static AbstractFaxService instance = null;
	
	public static AbstractFaxService getInstance(Context ctx, boolean leech, String key, String baseUrl, String host, int port, String appId, String appSecret) {
		if (instance == null) {
			if (leech) {
				instance = new UploadFaxService(ctx, baseUrl, host, port, appId, appSecret);
			} else {
				instance = new HttpFaxService(ctx, baseUrl, host, port, appId, appSecret);
			}
		}
		return instance;
	}
	
	public AbstractFaxService(Context app) {
		super(app);
	}

	
}
