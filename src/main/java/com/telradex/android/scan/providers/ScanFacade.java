/*
 * Adds scan-specific sending and form download on top of FaxFacade. initProviderFactory installs
 * the shared factory that maps each Provider value to its facade, account and editor classes. send
 * logs in, renders the scan document, turns form, text and cover pages into structured form pages
 * for sendForms, then uploads the document through the subclass's sendFax and stamps the scan as
 * sent. updateForms walks a three-level download of forms, then pages, then enum field contents
 * through the abstract hooks, storing each level with FormManager and using the ids it returns to
 * link the next level.
 */
package com.telradex.android.scan.providers;

import android.content.Context;

import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.client.EmailFaxFacade;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.client.FaxFacadeFactory;
import com.telradex.android.fax.client.InterFaxProvider;
import com.telradex.android.fax.client.PamFaxProvider;
import com.telradex.android.fax.client.SipgateProvider;
import com.telradex.android.fax.client.WebDeFaxProvider;
import com.telradex.android.fax.data.CoverPage;
import com.telradex.android.fax.data.DatevCoverPage;
import com.telradex.android.fax.data.DatevSeparatorPage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FormManager;
import com.telradex.android.fax.data.GenericFormPage;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.fax.data.GenericFormPageField;
import com.telradex.android.fax.data.StructuredFormField;
import com.telradex.android.fax.data.StructuredFormPage;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.fax.data.TextPage;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.InterfaxAccount;
import com.telradex.android.fax.data.account.PamFaxAccount;
import com.telradex.android.fax.data.account.SipgateAccount;
import com.telradex.android.fax.data.account.WebDeAccount;
import com.telradex.android.fax.data.registration.RegistrationFormData;
import com.telradex.android.scan.activity.editor.ScanEditorActivity;
import com.telradex.android.scan.data.account.DatevReceiptAccount;
import com.telradex.android.scan.data.account.DropboxAccount;
import com.telradex.android.scan.data.account.FastBillReceiptAccount;
import com.telradex.android.scan.data.account.TelradexReceiptAccount;
import com.telradex.android.scan.data.account.TelradexTimesheetAccount;
import com.telradex.android.scan.data.account.GoogleDocsAccount;
import com.telradex.android.scan.data.account.InsSystemsReceiptAccount;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.android.scan.data.account.Scan2DAVAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.android.scan.data.account.StorageAccessFrameworkAccount;
import com.telradex.android.scan.data.account.TelekomCloudAccount;
import com.telradex.android.scan.data.registration.FastBillRegistrationFormData;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.google.gson.Gson;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ScanFacade extends FaxFacade {
	
  private static final FxLog log = LogFactory
      .obtainLogger(ScanFacade.class, FileLogWriter.class);
  
  public ScanFacade(Context c) {
	  super(c);
  }
  
  public static void initProviderFactory() {
     // Assigns the static factory field inherited from FaxFacade, so every facade, account and
     // editor class obtained through it afterwards comes from the mappings below; this must run
     // before the first provider is created through the factory.
     factory = new FaxFacadeFactory() {
    	 @Override
         public FaxFacade createFacade(Provider providerName, Context c) {
	        // A Provider value without a case leaves p null, and a MalformedURLException from a
	        // provider constructor is logged and also yields null, so callers must handle a
	        // missing facade.
	        FaxFacade p = null;
	        try {
		        log.info("SCAN provider:" + providerName);
		        switch (providerName) {
		      	 case DATEV:
		     		p = new DatevProvider(c);
		     		break;
		      	case FASTBILL:
		     		p = new FastbillProvider(c);
		     		break;
		          case INS:
		     		p = new InsProvider(c);
		     		break;
		          case TELEKOM_CLOUD:
		        		p = new TelekomCloudProvider(c);
		        		break;
		          case TELRADEX:
		     		p = new HostedScanProvider(c);
		     		break;
		          case TELRADEX_TIMESHEET:
		     		p = new TimesheetProvider(c);
		     		break;
		          case DROPBOX:
		        		p = new DropboxProvider(c);
		        		break;
		          case GOOGLEDOCS:
		        		p = new GoogleDocsProvider(c);
		        		break;
		          case SCAN2SDCARD:
		     		p = new SdCardScanFacade(c);
		     		break;
		          case SCAN2EMAIL:
		     		p = new EmailScanFacade(c);
		     		break;
		          case SCAN2DAV:
		     		p = new DavScanFacade(c);
		     		break;
		      	 case SCAN2SAF:
		     		p = new StorageAccessFrameworkProvider(c);
		     		break;
		          case WEB_DE:
			     		p = new WebDeFaxProvider(c);
			     		break;
			      case PAMFAX:
		     		p = new PamFaxProvider(c);
		     		break;
		          case INTERFAX:
		     		p = new InterFaxProvider(c);
		     		break;
		          case SIPGATE:
		     		p = new SipgateProvider(c);
		     		break;
				case EMAIL:
					p = new EmailFaxFacade(c);
					break;
		        }
	       } catch (MalformedURLException e) {
	         log.error("", e);
	       }
	       return p;
        }

        @Override
        public FaxProviderAccount createProviderAccount(Provider providerName, Context c) {
          // Covers the same Provider values as createFacade, pairing each with its account class;
          // any other value returns null.
          FaxProviderAccount a = null;
          switch (providerName) {
        	 case DATEV:
          		a = new DatevReceiptAccount(c);
           		break;
            case FASTBILL:
           		a = new FastBillReceiptAccount(c);
           		break;
            case INS:
          		a = new InsSystemsReceiptAccount(c);
          		break;
            case TELEKOM_CLOUD:
          		a = new TelekomCloudAccount(c);
          		break;
            case TELRADEX:
           		a = new TelradexReceiptAccount(c);
           		break;
            case TELRADEX_TIMESHEET:
           		a = new TelradexTimesheetAccount(c);
           		break;
            case DROPBOX:
          		a = new DropboxAccount(c);
          		break;
            case GOOGLEDOCS:
          		a = new GoogleDocsAccount(c);
          		break;
            case SCAN2SDCARD:
          		a = new SDCardAccount(c);
          		break;
            case SCAN2EMAIL:
           		a = new Scan2EmailAccount(c);
           		break;
            case SCAN2DAV:
            		a = new Scan2DAVAccount(c);
            		break;
            case SCAN2SAF:
          		a = new StorageAccessFrameworkAccount(c);
          		break;
            case WEB_DE:
       	   		a = new WebDeAccount(c);
       	   		break;
            case PAMFAX:
          		a = new PamFaxAccount(c);
          		break;
            case INTERFAX:
          		a = new InterfaxAccount(c);
          		break;
            case SIPGATE:
          		a = new SipgateAccount(c);
          		break;
		case EMAIL:
		        	a = new EmailFaxAccount(c);
		        	break;
		      }
                  return a;
       }
    	   
    	   @Override
    	     public Class<? extends FaxEditorActivity> getEditorClass() {
    	        // Every provider made through this factory shares ScanEditorActivity as its editor
    	        // class.
    	        return ScanEditorActivity.class;
    	      }
          
    	   @Override
        	public FaxProviderAccount createAccount(int accountType, long accountId, Context c) {
	        // The stored type id picks an account class only to call findByPk on it: types 1 and 3
	        // both load a LoginScanProviderAccount and type 2 an EmailFaxAccount, and the loaded
	        // record, not the empty instance, is returned. Other ids are logged as fatal.
	        FaxProviderAccount a = null;
	        switch (accountType) {
	           case 1:
	        	        a = new LoginScanProviderAccount(c);
	                    break;
	           case 2:
	        	        a = new EmailFaxAccount(c);
	                    break;
	            case 3:
	            		a = new LoginScanProviderAccount(c);
	            		break;
                    default:
		        log.fatal("Unknown FaxProviderAccount type " + accountType);
	            }
            FaxProviderAccount account = (FaxProviderAccount) a.findByPk(accountId);
            return account;
    	   }
    	   
    	   @Override
    	public RegistrationFormData createRegistrationData(int typeId, long id, Context c) {
    		// Type 3 is the FastBill sign-up form, a new one (the editor loads stored ones by id).
    		return typeId == 3 ? new FastBillRegistrationFormData(c) : null;
    	}
    	   
     };
	}
	
	@Override
	@SneakyThrows
	public synchronized List<FaxFacade.FaxResult> send(Fax fax) {
	   // The inherited login runs before rendering, so anything it throws aborts the send before a
	   // document file exists.
	   login();
     log.info("Sending scan...");
     File faxjob = null;
     // OutOfMemoryError is rethrown unchanged while any other failure is wrapped in
     // FaxJobException, so callers can tell memory exhaustion from a broken document.
     try {
       int maxHeightPt = getPageWidth();
       int maxWidthPt = getPageHeight();
       faxjob = fax.createDocument(getDocumentFormat(), maxHeightPt, maxWidthPt, 75);
     } catch (OutOfMemoryError o) {
     	throw o;
     } catch (Throwable t) {
       throw new FaxJobException("Could not create faxjob document", t);
     }
        List<com.telradex.android.fax.data.Page> pages = fax.getPages();
        	ArrayList<StructuredFormPage> formPages = new ArrayList<>();
		        // Pages are checked in order and only the five handled kinds produce form pages;
		        // form page numbers are 1-based positions in the whole page list, so for pages
		        // [other page, TextPage] the single form page gets number 2.
		        for (int i = 0; i < pages.size(); i++) {
	            com.telradex.android.fax.data.Page page = pages.get(i);
	            if (page instanceof GenericFormPage) {
	                log.debug("found GenericFormPage page");
	                StructuredFormPage formPage;
                    GenericFormPage pageRec = (GenericFormPage)page;
                    Gson gson = new Gson();
	                // The body of a generic form page is parsed by Gson as a StructuredFormPage,
	                // so its JSON must match that class's fields; no page number or date is added
	                // here.
	                formPage = gson.fromJson(pageRec.getBody().toString(), StructuredFormPage.class);
	                formPages.add(formPage);
		        } 	else  if (page instanceof DatevCoverPage) {
	                log.debug("found DatevCoverPage page");
		            DatevCoverPage datevPage = (DatevCoverPage)page;
		            StructuredFormField[] structuredFormFields = new StructuredFormField[]{
		              new StructuredFormField("body", datevPage.body),
	                  new StructuredFormField("invoicedate", datevPage.invoicedate),
	                  new StructuredFormField("invoicetype", datevPage.invoicetype),
	                  new StructuredFormField("mandant", datevPage.mandant),
	                  new StructuredFormField("receiver", datevPage.receiver),
	                  new StructuredFormField("subject", datevPage.subject)
		            };
		            // Each built form page carries the form name "quit", its 1-based position and
		            // the current time; a Datev cover page contributes six named fields.
		            formPages.add(new StructuredFormPage("quit", i+1, structuredFormFields, new Date()));
	            } else  if (page instanceof DatevSeparatorPage) {
	                log.debug("found DatavSeparatorPage page");
 		            DatevSeparatorPage datevSeparatorPage = (DatevSeparatorPage)page;
 		            StructuredFormField[] structuredFormFields = new StructuredFormField[] {
 		              new StructuredFormField("body", datevSeparatorPage.body),
 	                  new StructuredFormField("line2and3", datevSeparatorPage.line2and3),
 	                  new StructuredFormField("accountName", datevSeparatorPage.accountName),
 	                  new StructuredFormField("separatorType", datevSeparatorPage.separatorType)
 		            };
 		            formPages.add(new StructuredFormPage("quit", i+1, structuredFormFields, new Date()));
		            } else  if (page instanceof TextPage && !(page instanceof CoverPage)) {
	                log.debug("found TextPage page");
		            TextPage textPage = (TextPage)page;
		            StructuredFormField[] structuredFormFields = new StructuredFormField[] {
			              new StructuredFormField("body", textPage.body)};
		            formPages.add(new StructuredFormPage("quit", i+1, structuredFormFields, new Date()));
		            } else  if (page instanceof CoverPage) {
	                log.debug("found CoverPage page");
		            CoverPage coverPage = (CoverPage)page;
		            StructuredFormField[] structuredFormFields = new StructuredFormField[] {
		              new StructuredFormField("body", coverPage.body),
	                  new StructuredFormField("receiver", coverPage.receiver),
	                  new StructuredFormField("subject", coverPage.subject)
		                };
		            formPages.add(new StructuredFormPage("quit", i+1, structuredFormFields, new Date()));
		            }
        	}
	       // Forms are sent only when at least one page converted, keyed by the scan id as a
	       // string; the result of sendForms is not examined, so the document upload below runs
	       // either way.
	       if (formPages.size() > 0) {
	            StructuredForms sf = new StructuredForms(fax.id + "", formPages.toArray(new StructuredFormPage[0]));
	            sendForms(sf);
	       }
       List<FaxResult> results = new ArrayList<FaxResult>();
       // The whole rendered file goes out in one sendFax call with no Receiver, the scan id as
       // transport id and the page count as the last argument.
       FaxResult r = sendFax(faxjob, fax, null, fax.id + "", fax.getPagesCount());
       // sent starts true, so a null result leaves the scan marked as sent with an empty results
       // list; a non-null result decides by its success flag.
       boolean sent = true;
       if (r != null) {
         sent = sent && r.success;
         // Transaction ids accumulate across sends, separated by a semicolon: an existing "A" and
         // a new "B" give "A;B".
         if (fax.transactionId != null) {
          fax.transactionId = fax.transactionId + ";" + r.transactionId;
         } else {
         fax.transactionId = r.transactionId;
         }
         results.add(r);
       }
       if (sent) {
          fax.sentOn = new Date();
          fax.sentViaAccountId = account.id;
          fax.sentViaAccountType = account.getTypeId();
          log.info("Fax sent on " + fax.sentOn.toGMTString());
       }
       // The send log is written whether or not the send succeeded.
       writeSendLog(fax);
       return results;
	}
	
	public void updateForms() throws IOException {
		log.debug("updating forms");
	        try {
		    // Each level reads server text from FaxResult.message; a null message skips that
		    // level, which is how providers whose hooks return success without a message end the
		    // update here.
		    FaxResult resForms = fetchFormsResult();
		    String msg = resForms.message;
                    log.debug("message from FORM " + msg);
		    if (msg != null) {
	            // FormManager stores the forms under this provider's name and returns the saved
	            // page definitions, whose keys go back to the server and whose ids link the saved
	            // fields.
	            GenericFormPageDef[] formsPages = FormManager.saveFormsFromServer(context, msg, getProviderName());
		        for (GenericFormPageDef page : formsPages) {
		            FaxResult resPage = getFormPageResult(page.key);
		            String msgPage = resPage.message;
		        if (msgPage != null) {
		            long  pageId = page.id;
		            GenericFormPageField[] formsFields = FormManager.saveFormsFieldFromServer(context, msgPage, pageId);
                            for (GenericFormPageField field : formsFields) {
		            // Only fields of type exactly "Enum" get a third request for their contents,
		            // stored against both the page id and the field id.
		            if ("Enum".equals(field.type)) {
		                FaxResult resField = getFormFieldResult(page.key, field.key);
		                String msgField = resField.message;
                                if (msgField != null) {
		                    long fieldId = field.id;
		                    FormManager.saveFormsFieldContentsFromServer(context, msgField, pageId, fieldId);
		                }
		            }
                            }
		        }
		     }
		  }
		} catch (IOException e) {
	    // An IOException raised anywhere in the block is logged here instead of reaching the
	    // caller, and the remaining pages and fields are skipped.
	    log.error(e);
		}
	}
	
	/**
	 * Whether the target can report the status of scans sent to it.
	 */
	public boolean supportsStatusQuery() {
		return false;
	}

	/**
	 * updateForms passes the returned name to FormManager.saveFormsFromServer as the provider key.
	 */
	public abstract String getProviderName();

	/**
	 * sendForms receives the forms that send built from the scan's pages; the three fetch hooks
	 * must put the server's reply text in FaxResult.message, and updateForms calls them with page
	 * and field keys taken from the definitions FormManager returned.
	 */
	abstract protected FaxResult sendForms(StructuredForms sf) throws FileNotFoundException;
	abstract protected FaxResult fetchFormsResult() throws IOException;
	abstract protected FaxResult getFormPageResult(String formKey) throws IOException;
	abstract protected FaxResult getFormFieldResult(String pageKey, String fieldKey) throws IOException;
}
