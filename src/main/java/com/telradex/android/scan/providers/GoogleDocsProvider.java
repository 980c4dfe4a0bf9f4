/*
 * Declares an account-based provider that extends ScanFacade directly and answers display and
 * capability queries with constants or resources. It reads the device ID once, at construction.
 * Page width follows the scan-resolution preference, and height is derived from width. Its login,
 * logout and form hooks carry no behaviour.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.resources.Resources2;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;

/** Google Docs provider; its transfer methods are not implemented and return null.
  */

public class GoogleDocsProvider extends ScanFacade {
	private static FxLog log = LogFactory.obtainLogger(GoogleDocsProvider.class, FileLogWriter.class);
	private String deviceId;
	
	public GoogleDocsProvider(Context context) {
		super(context);
		// getDeviceId requires the phone-state permission; without it the call throws
		// SecurityException and the constructor fails.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
	}
	
	@Override
	public String getProviderName() {
		return FaxFacade.Provider.GOOGLEDOCS.name();
	}

	@Override
	public boolean requiresAccount() {
    	return true;
    }
	
	@Override
	public Intent createShareIntent() {
		return null;
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		// Always PDF; the facade_doc_out_format preference is not consulted.
		return Fax.DocumentFormat.PDF;
	}
	
	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return context.getResources().getString(Resources2.StringRes.provider_googledocs);
	}

	@Override
	public int getTitleResId() {
		return Resources2.DrawableResources.logo_googledocs;
	}

	@Override
	public int getIconResId() {
		return Resources2.DrawableResources.logo_googledocs_32;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public int getPageWidth() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     	String resolution = prefs.getString("imaging_scan_resolution", "LOW");
    	// LOW and any value that matches no branch exactly keep the width at 840.
    	int pageWidth = 840;
    	String res = resolution;
    	
    	if (!res.equals("LOW")) {
    		if (res.equals("HIGH")) pageWidth = 1152;
    		else if (res.equals("FINE")) pageWidth = 1452;
    		else if (res.equals("SUPER")) pageWidth = 1728; 
    	}
    	
		return pageWidth;
	}

	@Override
	public int getPageHeight() {
		int pageWidth = getPageWidth();
		// Integer math multiplies first: HIGH gives 1190*1152/840 = 1632, whereas dividing first
		// would return the width unchanged.
		int pageHeight = 1190 * pageWidth / 840;
		
		return pageHeight;
	}

	@Override
	public boolean isMultiReceiver() {
		return false;
	}

	@Override
	public boolean supportsSecureUpload() {
		return false;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@Override
	protected FaxFacade.FaxResult sendForms(StructuredForms forms) {
		// The caller gets null rather than a FaxResult and must check for it before reading any
		// field.
		return null;
	}

	@Override
	protected FaxFacade.FaxResult fetchFormsResult() {
		return null;
	}

	@Override
	protected FaxFacade.FaxResult getFormPageResult(String pageUrl) {
		return null;
	}

	@Override
	protected FaxFacade.FaxResult getFormFieldResult(String pageUrl, String fieldType) {
		return null;
	}

	@Override
	protected FaxFacade.FaxResult loginInternal() {
		return null;
	}

	/**
	 * Logout does nothing; no session state is held here.
	 */
	@Override
	protected void logoutInternal() {
	}

	@Override
	protected FaxFacade.FaxResult sendFax(File file, Fax fax, Receiver receiver, String tags, int repCount) {
		return null;
	}
}
