/*
 * Declares a provider built on TelradexScanFaxProvider with its own server list, fixed PDF output
 * and static branding. The registration link is assembled from the static host, port and path
 * fields and is chosen by device language. Page width follows the scan-resolution preference, and
 * height is derived from width. The remaining overrides answer capability queries with constants.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.resources.Resources2;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.net.MalformedURLException;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

/** scan provider for DATEV
  */

public class DatevProvider extends TelradexScanFaxProvider {
	/**
	 * Passed to the superclass constructor as the candidate servers; the entries mix a full URL, a
	 * bare address and host names.
	 */
	private static String[] servers = {
		"http://192.168.2.157:8080/scanserver",
		"203.0.113.184",
		"www.scanco.example",
		"tiz.scanco.example",
		"faxgw01.scanco.example",
		"faxgw02.scanco.example",
		"ofz.scanco-corp.example",
	};
	
	private static String defaultHost = "faxgw01.scanco.example";
	private static int proxyPort = 444;
	private static String proxyScheme = "http";
	private static String proxyPath = "FaxProxy";
	private static String proxyAccount = null;
	private static FxLog log = LogFactory.obtainLogger(DatevProvider.class, FileLogWriter.class);
	private static String paymentServiceName = "paypal";
	private static Properties sharedProperties = null;
	private Currency currency = Currency.getInstance("EUR");
	private Properties properties = new Properties();
	
	/**
	 * Only the superclass constructor can raise MalformedURLException here.
	 */
	public DatevProvider(Context context) throws MalformedURLException {
		super(context, servers);
	}

    @Override
	public boolean supportsBatchStatus() {
    	return true;
    }

	@Override
	public Intent createShareIntent() {
		Locale locale = Locale.getDefault();
		// The language match ignores case. A German locale gets the German page with no language
		// parameter; any other language passes its code, e.g. en gives register.jsp?lang=en.
		if (locale.getLanguage().equalsIgnoreCase("de")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+defaultHost+":"+proxyPort+"/"+proxyPath+"/register_de.jsp"));			
		} else {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+defaultHost+":"+proxyPort+"/"+proxyPath+"/register.jsp?lang="+locale.getLanguage()));
		}
    }

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		// Fixed to PDF, so the facade_doc_out_format preference has no effect on this method.
		return Fax.DocumentFormat.PDF;
	}
	
	@Override
	public String getHelpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return context.getResources().getString(Resources2.StringRes.provider_datev);
	}

	@Override
	public int getTitleResId() {
		return Resources2.DrawableResources.logo_datev;
	}

	@Override
	public int getIconResId() {
		return Resources2.DrawableResources.logo_datev_32;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public int getPageWidth() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     	String resolution = prefs.getString("imaging_scan_resolution", "LOW");
    	// An unknown or differently cased resolution keeps the LOW width of 840.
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
		// Width is multiplied first so integer division keeps precision: FINE gives 1190*1452/840
		// = 2057.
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
	public String getProviderName() {
		// Returns the enum constant's declared name, not the localized display name from getName.
		return FaxFacade.Provider.DATEV.name();
	}

}
