/*
 * Describes the WebDAV scan target that the ScanFacade factory builds for Provider.SCAN2DAV. It
 * reports PDF as its document format, says an account is required, and supplies the WebDAV name
 * and logo resources. Its form, login and send hooks return null, and its multi-receiver, secure
 * upload, status query and auth flags return false, so it appears among the providers without
 * transferring anything itself.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.resources.Resources2;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;

public class DavScanFacade extends BaseScanProvider{

  private static final FxLog log = LogFactory
      .obtainLogger(DavScanFacade.class, FileLogWriter.class);

  private String deviceId;

  public DavScanFacade(Context c) {
    super(c);
    TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission, so constructing this
    // provider relies on the app holding it.
    deviceId = telephonyManager.getDeviceId();
  }
  
  @ Override
  public String getProviderName() {
    // The enum name, here SCAN2DAV, is the provider key that ScanFacade.updateForms hands to
    // FormManager when saving forms.
    return Provider.SCAN2DAV.name();
  }
  
  @ Override
  public Intent createShareIntent() {
	return null;
  }
  
  @Override
  public Fax.DocumentFormat getDocumentFormat() {
    return Fax.DocumentFormat.PDF;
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
	  return context.getResources().getString(Resources2.StringRes.provider_webdav);
  }
  
  @Override
  public int getTitleResId() {
    return Resources2.DrawableResources.logo_webdav;
  }
  
  @Override
  public int getIconResId() {
	  return Resources2.DrawableResources.logo_webdav_32;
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
	  return null;
  }
  
  @Override
  protected FaxResult fetchFormsResult() {
	 return null;
  }
  
  @Override
  protected FaxResult getFormPageResult(String form) {
	  return null;
  }
  @Override
  protected FaxResult getFormFieldResult(String formPage,
      String field) {
	  return null;
  }
  
  @Override
  protected void logoutInternal() {
  }
  @Override
  protected FaxResult loginInternal() {
		return null;
  }
  
  @Override
  protected FaxResult sendFax(File uploadFaxJob, Fax fax, Receiver receiver,
			String transportId, int firstCoverPageNumber) {
	// ScanFacade.send treats a null result as no failure: the results list stays empty and the
	// scan is still stamped with a sent date and this account.
	return null;
  }

}
