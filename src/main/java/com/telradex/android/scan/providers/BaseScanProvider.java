/*
 * Turns the scan settings in the app's default shared preferences into a document format and a
 * page size for ScanFacade subclasses. getPageHeight is computed from getPageWidth, and
 * renameToDocumentName uses getDocumentFormat, so a subclass that overrides either also changes
 * those results.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telradex.android.util.FileUtils;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.scan.data.Scan;

import java.io.File;

/** abstract base class for scan providers, reads the document format and
  * the page size from the preferences.
  */

public abstract class BaseScanProvider extends ScanFacade {
	public BaseScanProvider(Context context) {
		super(context);
	}

	@Override
	public Fax.DocumentFormat getDocumentFormat() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     	// Values are matched exactly and case-sensitively; anything other than TIFF or PNG,
     	// including the default used when the key is absent, selects PDF.
     	String docFormat = prefs.getString("facade_doc_out_format", "LOW");

    	if (docFormat.equals("TIFF")) return Fax.DocumentFormat.TIFF;
    	else if (docFormat.equals("PNG")) return Fax.DocumentFormat.PNG;
    	else return Fax.DocumentFormat.PDF;
	}
    
	// utility functions
    protected File renameToDocumentName(File file, Scan scan) {
    	String documentName = scan.getDocumentFilename(getDocumentFormat());
    	// For a bare file name getParentFile is null, and File(null, name) then resolves against
    	// the working directory.
    	File dir = file.getParentFile();
		
		File result = new File(dir, documentName);
		FileUtils.moveFile(file, result);
		return result;
    }

	@Override
	public int getPageWidth()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     	String resolution = prefs.getString("imaging_scan_resolution", "LOW");
    	// 840 is kept for LOW and for any unrecognised or differently cased value.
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
	public int getPageHeight()
	{
		int pageWidth = getPageWidth();
		// Multiplying before dividing keeps integer precision: HIGH gives 1190*1152/840 = 1632,
		// while 1190/840 alone would truncate to 1.
		int pageHeight = 1190 * pageWidth / 840;
		
		return pageHeight;
	}
}
