/*
 * Saves a scan as a file on external storage. sendFax checks that storage is mounted and writable,
 * creates the account's directory beneath the storage root if needed, and copies the rendered
 * document there under the scan's document file name. Storage and copy failures come back as an
 * unsuccessful FaxResult with a localized message. The form and login hooks report success with no
 * message, so ScanFacade.updateForms stores nothing and ScanFacade.send goes straight to the copy.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.Scan;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdCardScanFacade extends BaseScanProvider{

  private static final FxLog log = LogFactory
      .obtainLogger(SdCardScanFacade.class, FileLogWriter.class);

  private String deviceId;

  public SdCardScanFacade(Context c) {
    super(c);
    TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    deviceId = telephonyManager.getDeviceId();
  }
  
  @Override
  public String getProviderName() {
    return Provider.SCAN2SDCARD.name();
  }
  
  @Override
  public Intent createShareIntent() {
	return null;
  }
  
  @Override
  public boolean requiresAccount() {
    return true;
  }
  
  @Override
  public String getHelpUrl() {
    return null;
  }
  
  @Override
  public String getName() {
	  return context.getResources().getString(Resources2.StringRes.provider_sdcard);
  }
  
  @Override
  public int getTitleResId() {
    return Resources2.DrawableResources.logo_sdcard;
  }
  
  @Override
  public int getIconResId() {
	  return Resources2.DrawableResources.logo_sdcard_32;
  }

  @Override
  public Drawable getIcon() {
    return null;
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
  public boolean supportsStatusQuery() {
    return false;
  }

  @Override
  public boolean isAuthRequired() {
    return false;
  }
  
  @Override
  protected FaxResult sendForms(StructuredForms forms) {
    FaxResult r = new FaxResult(context);
    r.success = true;
    return r;
  }
  
  @Override
  protected FaxResult fetchFormsResult() {
	  FaxResult r = new FaxResult(context);
	    r.success = true;
	    return r;
  }
  
  @Override
  protected FaxResult getFormPageResult(String form) {
	  FaxResult r = new FaxResult(context);
	    r.success = true;
	    return r;
  }
  @Override
  protected FaxResult getFormFieldResult(String formPage,
      String field) {
	  FaxResult r = new FaxResult(context);
	    r.success = true;
	    return r;
  }
  
  
  @Override
  protected FaxResult loginInternal() {
    FaxResult r = new FaxResult(context);
    r.success = true;
    return r;
  }
  
  @Override
  protected void logoutInternal() {
  }
  
  @Override
  protected FaxResult sendFax(File uploadFaxJob, Fax fax,
      Receiver receiver, String transportId, int firstCoverPageNumber) {
    
    FaxResult r =  new FaxResult(context);
    Scan scan = (Scan)fax;
    SDCardAccount a = (SDCardAccount)account;
    // An unmounted card and an unwritable root both return the same no-SD-card message before
    // anything is touched on disk.
    if (!ExternalStorage.isMounted()) {
      r.success = false;
      r.message = context.getString(Resources2.StringRes.error_no_sd_mounted);
      return r;
    }
    File root = Environment.getExternalStorageDirectory();
    if (!root.canWrite()) {
      r.success = false;
      r.message = context.getString(Resources2.StringRes.error_no_sd_mounted);
      return r;
    }
    // The account path is resolved relative to the storage root, so "Scans" becomes <root>/Scans;
    // mkdirs also creates any missing parent directories.
    File path = new File(root, a.path);
		if (!path.exists()) {
				log.info("creating Dir");
		    // If mkdirs cannot create the directory, opening the output file below fails with
		    // FileNotFoundException and that failure message is returned.
		    path.mkdirs();
		}
    // The file name comes from the scan for the base class's document format, so it does not
    // depend on the name of uploadFaxJob.
    String filename = scan.getDocumentFilename(super.getDocumentFormat());
    FileOutputStream fileOutputStream = null;
    try {
       //write the bytes in file
       File newFile = new File(path, filename);
       // FileOutputStream truncates an existing file of the same name, so a repeated send
       // overwrites the earlier copy.
       fileOutputStream = new FileOutputStream(newFile);
       FileInputStream in = new FileInputStream(uploadFaxJob);
       byte buffer[] = new byte[4096];
       // Copies in 4096-byte chunks until read returns -1 at end of file; a 10000-byte scan is
       // typically written as 4096, 4096 and 1808 bytes.
       for (int length = 0; (length = in.read(buffer)) > 0;) {
           fileOutputStream.write(buffer, 0, length);
       }
       fileOutputStream.close();
       in.close();
       
       r.success = true;
    } catch (FileNotFoundException e) {
    	// Both failure kinds give the same localized save error, with the exception's message on a
    	// second line.
    	r.success = false;
        r.message = context.getString(Resources2.StringRes.could_not_save_picture) + "\n" + e.getLocalizedMessage();
    } catch (IOException e) {
    	r.success = false;
        r.message = context.getString(Resources2.StringRes.could_not_save_picture) + "\n" + e.getLocalizedMessage();
    }
    return r;
    
  }

  
}
