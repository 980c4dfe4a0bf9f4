/*
 * Hands a finished scan to a mail app chosen in the Scan2EmailAccount. sendFax renames the
 * rendered file to the scan's document name, builds an explicit ACTION_SEND intent with recipient,
 * subject, body and the file attached, and starts the account's mailer activity. The form and
 * login hooks report success with no message, so ScanFacade.updateForms finds nothing to save and
 * ScanFacade.send goes straight on to sendFax. The provider icon comes from the same account's
 * mailer.
 */
package com.telradex.android.scan.providers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.Scan;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;

public class EmailScanFacade extends BaseScanProvider{

  private static final FxLog log = LogFactory
      .obtainLogger(EmailScanFacade.class, FileLogWriter.class);

  private String deviceId;

  public EmailScanFacade(Context c) {
    super(c);
    TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    deviceId = telephonyManager.getDeviceId();
  }

  @ Override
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
	  return context.getResources().getString(Resources2.StringRes.provider_email);
  }
  
  @Override
  public int getTitleResId() {
    return Resources2.DrawableResources.logo_email;
  }
  
  @Override
  public int getIconResId() {
	  return Resources2.DrawableResources.logo_email_32;
  }
  
  
  
  @Override
  public Drawable getIcon() {
	  Drawable icon = null;
    // The icon follows the account's chosen mailer; with no account, or an account of another
    // type, the result is null.
    if (account instanceof Scan2EmailAccount) {
		    icon = ((Scan2EmailAccount)account).getMailerIcon(context);
	  }
    return icon;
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
  protected FaxResult sendFax(File uploadFaxJob, Fax fax, Receiver receiver, String transportId, int firstCoverPageNumber) {
    FaxResult r = new FaxResult(context);
    log.info("ACTION_SEND (" + "application/pdf" + "):" + uploadFaxJob.getAbsolutePath());
    Scan scan = (Scan)fax;
    // renameToDocumentName comes from the base provider; from here on the renamed file, not
    // uploadFaxJob, supplies the attachment name and URI.
    File newUploadFile = renameToDocumentName(uploadFaxJob, scan);
    //launch email intent
    Scan2EmailAccount a = (Scan2EmailAccount)account;
    String mailerPackage = a.getMailer();
    PackageManager pm = context.getPackageManager();
    // Resolves the account's mailer package to the activity that will receive the intent; its
    // package and class name make the intent explicit below, so no app chooser appears.
    ActivityInfo mailActivity = Scan2EmailAccount.getMailerActivity(context, pm, mailerPackage).activityInfo;
		Intent shareFileIntent = new Intent();
		shareFileIntent.setAction(Intent.ACTION_SEND);
		String name = newUploadFile.getName();
                                 String type;
                            // Only the exact lower-case endings .tif, .zip and .png are matched;
                            // every other name, including .TIF or .tiff, is sent as
                            // application/pdf.
                            if (name.endsWith(".tif")) {
                                 type = "image/tiff";
                            }
                           else if (name.endsWith(".zip")) {
                               type = "application/zip";
                           }
                           else if (name.endsWith(".png")) {
                               type = "image/png";
                               }
                             else {
                                 type = "application/pdf";
                                 }                  
		log.info("sending " + name + " as " + type);
    shareFileIntent.setType(type);
    String [] receivers = new String[0];
    String defaultReceiver = a.getReceiver();
    if (defaultReceiver != null && defaultReceiver.length() > 3) {
      receivers = new String[] {defaultReceiver};
      
    }
    shareFileIntent.putExtra(Intent.EXTRA_EMAIL  , receivers);
    String subject = a.getSubject();
    // An empty or missing subject becomes the localized default followed by a space and the scan's
    // receivers string.
    if (subject == null || subject.length() == 0) {
      subject = context.getString(Resources2.StringRes.email_scan_subject) + " " + scan.getReceiversString(true);
    }
    // Placeholders apply to stored and default subjects alike: with name "invoice.pdf", "Scan
    // <FILE>" becomes "Scan invoice.pdf", and <DOCNAME> takes the same receivers string the
    // default uses.
    subject = subject.replace("<DOCNAME>", scan.getReceiversString(true));
    subject = subject.replace("<FILE>", name);
		shareFileIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The account's body text; without one the default resource, where String.format with no
		// arguments still processes format sequences, e.g. "%%" becomes "%".
		String body = a.getBody();
		if (body == null || body.length() == 0) {
		  body = String.format(context.getString(Resources2.StringRes.email_scan_body));
		}
		shareFileIntent.putExtra(Intent.EXTRA_TEXT, body);
		//uri
		Uri uri = Uri.fromFile(newUploadFile);
		log.info("file attached:" + uri);
		shareFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareFileIntent.setClassName(mailActivity.packageName, mailActivity.name);
		context.startActivity(shareFileIntent);
		
		// Success means only that the mail app was launched; whether the user actually sends the
		// message is not reported back, and no transaction id is set.
		r.success = true;
    return r;
    
  }

  @Override
  public String getProviderName() {
    // SCAN2EMAIL matches the factory case that creates this class and is the key
    // ScanFacade.updateForms passes to FormManager.
    return Provider.SCAN2EMAIL.name();
  }

}
