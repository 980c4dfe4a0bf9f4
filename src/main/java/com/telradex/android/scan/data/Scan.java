/*
 * A fax record specialised for scan jobs. It is sendable only when it has pages and no image page
 * is still waiting for conversion. createDocument renders the pages into one output file: TIFF is
 * delegated to Fax, PDF pages go through PdfWriter, and PNG pages are packed into a zip. The PDF
 * and PNG paths write into the faxpdf package directory on external storage, record the path in
 * pdfFilePath, delete the temporary page images unless debug.properties sets keepTempImages to
 * "true", and then save the record. Document file names combine the date, the receiver text and an
 * optional receipt suffix.
 */
package com.telradex.android.scan.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.util.FileUtils;
import com.telradex.android.fax.data.CoverPage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.ImagePage;
import com.telradex.android.fax.data.Page;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.imaging.pdf.PdfWriter;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

public class Scan extends Fax {

  private static FxLog log = LogFactory.obtainLogger(Scan.class, FileLogWriter.class);

  /**
   * Pattern used by getDocumentFilename. SimpleDateFormat is not thread-safe, so this shared
   * instance must not be used by several threads at once.
   */
  @SuppressLint("SimpleDateFormat")
  final static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");

  public Scan(Context context) {
	super(context);
  }

  /**
   * Starts from whether any page exists, then stops at the first ImagePage whose conversion is
   * pending; for example, a cover page followed by a pending image page gives false.
   */
  @Override
  public boolean isSendable() {
	boolean result = pages.size() > 0;
	int pageIndex = 1;
	for (Page page : pages) {
	  log.debug("page #" + pageIndex + " " + page);
	  if ((page instanceof ImagePage) && ((ImagePage) page).isConversionPending()) {
		log.debug("conversionPending=>not sendable");
		result = false;
		break;
	  }
	  pageIndex++;
	}
	log.debug("isSendable=" + result);

	return result;
  }

  @Override
  public boolean isNonEmpty() {
	return pages.size() > 0;
  }

  /**
   * PNG output is zipped, hence ".zip". Record id 42 as PDF gives "scanjob.00000042.pdf"; a format
   * not listed here gets no extension.
   */
  @Override
  protected String createDocumentFileName(DocumentFormat format, String recievers) {
	String ext = "";
	switch (format) {
	case PDF:
	  ext = ".pdf";
	  break;
	case TIFF:
	  ext = ".tif";
	  break;
	case PNG:
	  ext = ".zip";
	  break;
	}
	return "scanjob." + recievers + ext;
  }

  @Override
  @SneakyThrows
  public File createDocument(DocumentFormat outputFormat, int resolutionFactor, int compression, int jpegQuality) {
	File result = null;
	if (outputFormat == DocumentFormat.TIFF) {
	  result = super.createDocument(outputFormat, resolutionFactor, compression, jpegQuality);
	} else if  (outputFormat == DocumentFormat.PNG) {
		result = createPNGDocument(outputFormat, resolutionFactor, compression, jpegQuality);
	} else if (outputFormat == DocumentFormat.PDF) {
		// External storage must be mounted; otherwise an IOException is thrown before any file is
		// touched.
		if (ExternalStorage.isMounted()) {
		      String[] tempImageFilename = null;
		      int pageNumber;
		      File pdfFile;
			  log.info("Creating scan job document: " + getReceiversCount()+" receiver(s), "+
		          getPagesCount()+" page(s).");
			log.info("crop format " + outputFormat + " " + resolutionFactor + "x" + compression +" q="+jpegQuality);
			logMemoryUsage();
			ExternalStorage storage = new ExternalStorage(context);
			// Read now but used after rendering, to decide whether temporary images are kept; a
			// null result means they are deleted.
			Properties properties = storage.loadProperties("debug.properties");
			File documentDir = storage.getPackageDir("faxpdf");
			String documentName = createDocumentFileName(outputFormat, String.format("%1$08d", id));
			documentDir.mkdirs();
			pdfFile = new File(documentDir, documentName);
			pdfFilePath = pdfFile.getAbsolutePath();
			// Removes any existing file with this name before writing, so the zero-length check
			// below tests only the new output.
			pdfFile.delete();
			// One slot per page, so cleanup finds each temporary image even if rendering stops
			// midway; slots never filled stay null and are skipped.
			tempImageFilename = new String[pages.size()];
		      try {
			        String watermark = null;
			        // The watermark is the first line of the wm.txt asset. If that asset cannot be
			        // opened or read, PdfWriter gets null.
			        try {
			          AssetManager mgr = context.getAssets();
			          LineNumberReader r = new LineNumberReader(new InputStreamReader(mgr.open("wm.txt")));
			          watermark = r.readLine();
			        } catch (Exception ex) {
			          watermark = null;
			        }
			        PdfWriter pdfWriter = new PdfWriter(pdfFile, watermark);
			        pageNumber = 0;
			        for (Page page : pages) {
			          // Temporary names combine the record id and the zero-based page number, e.g.
			          // scan_7_0 and scan_7_1 for record 7.
			          String tmpImageFilename = "scan_" + this.id + "_" + pageNumber;
			          log.debug("Creating scan image file. " + page.getClass().getName() + " :" + tmpImageFilename);
			          File imageFile = page.createFaxImageFile(tmpImageFilename, resolutionFactor, compression, false, outputFormat);
			          tempImageFilename[pageNumber] = imageFile.getAbsolutePath();
			          // Width and height read from the rendered file size the image that is added
			          // to the PDF.
			          int res[] = BitmapUtils.readResolutionFromFile(imageFile);
			          int width = res[0];
			          int height = res[1];
			          log.debug("image file. " + imageFile.getAbsolutePath() + " len=" + imageFile.length());
			          pdfWriter.addImage(imageFile, width, height);
			          pageNumber++;
			        }
			        // When there are receivers, the name passed to save becomes the yyyyMMdd date
			        // plus the receiver text; otherwise the scanjob file name is kept.
			        if (receivers.size() > 0) {
				          Receiver receiver = receivers.get(0);
				          SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
				          documentName = df1.format(getDocumentDate()) + "_" +getReceiversString(true);
				        }				        
			        pdfWriter.save(documentName);
			        long fileLen = pdfFile.length();
			        // A zero-length file counts as a failure, even when PdfWriter raised nothing.
			        if (fileLen == 0) {
			        	log.error("pdflib result file length " + fileLen);        	
			        	IOException ex = new IOException("Cannot create scanjob file . pdf error " + fileLen);
			        	throw ex;
			        }
			      } catch (Throwable e) {
			        log.warn("pdflib failed to create scanjob " + pdfFilePath + " with " + (pages == null ? "null" : pages.size() + "") + " pages", e);
			        IOException ex = new IOException("Cannot create scanjob file . exception " );
			        ex.initCause(e);
			        throw ex;
			      }
			    logMemoryUsage();		    
			    // Temporary images are deleted unless keepTempImages is exactly "true". A file
			    // that cannot be deleted throws an IOException even though the document is already
			    // written.
			    if (properties == null || !"true".equals(properties.getProperty("keepTempImages", "false"))) {
				      log.info("Clearing temporary image files");
				      for (String fn : tempImageFilename) {
				        log.debug("delete tmp file " + fn);
				        if (fn != null) {
				          File file = new File(fn);
				          if (file.exists()) {
				            if (!file.delete()) throw new IOException("Could not delete temporary image file " + fn);
				            log.info(fn + " deleted");
				          }
				        }
				      }
				    } else {
				      // Kept images are only listed in the log, numbered from 1.
				      pageNumber = 1;
				      for (String fn : tempImageFilename) {
				        log.info("page #"+ pageNumber+":" + fn);
				        pageNumber++;
				      }
				    }
			    log.info("Finished scan job document creation.");
			    // The record is saved only after the document and the cleanup have both succeeded.
			    save();
			    result = pdfFile;
			    log.info("Saved scan job #" + id + " (pdf file=" + pdfFilePath + " resultExists=" + result.exists() + ")");
		  
		} else {
	      throw new IOException("Cannot create faxjob file. SD card not mounted.");
	    }
	} else {
	  throw new IllegalArgumentException ("Cannot handle DocumentFormat "+outputFormat.name());
	}
	  return result;
  }

  /**
   * Follows the same sequence as the PDF branch, but each rendered PNG is copied into a zip entry
   * named after its temporary file, e.g. scan_7_0.png.
   */
  @SneakyThrows
  protected File createPNGDocument(DocumentFormat outputFormat, int resolutionFactor, int compression, int jpegQuality) {
	    File result = null;
	    if (ExternalStorage.isMounted()) {
	      String[] tempImageFilename = null;
	      int pageNumber;
		  log.info("Creating scan job zipped PNGs document: " + getReceiversCount()+" receiver(s), "+
	          getPagesCount()+" page(s).");
		log.info("crop format " + outputFormat + " " + resolutionFactor + "x" + compression +" q="+jpegQuality);
		logMemoryUsage();
		ExternalStorage storage = new ExternalStorage(context);
		Properties properties = storage.loadProperties("debug.properties");
		File documentDir = storage.getPackageDir("faxpdf");
		String documentName = createDocumentFileName(outputFormat, String.format("%1$08d", id));
		documentDir.mkdirs();
		File zipFile = new File(documentDir, documentName);
		pdfFilePath = zipFile.getAbsolutePath();
		zipFile.delete();
		tempImageFilename = new String[pages.size()];
	      try {
		        String watermark = null;
		        try {
		          AssetManager mgr = context.getAssets();
		          LineNumberReader r = new LineNumberReader(new InputStreamReader(mgr.open("wm.txt")));
		          watermark = r.readLine();
		        } catch (Exception ex) {
		          watermark = null;
		        }
		        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zipFile));
		        log.debug("creating zip "+zipFile.getAbsolutePath());
		        pageNumber = 0;
		        int width;
		        int height;
		        for (Page page : pages) {
		          String tmpImageFilename = "scan_" + this.id + "_" + pageNumber;
		          log.debug("Creating scan image file. " + page.getClass().getName() + " :" + tmpImageFilename);
		          File imageFile = page.createFaxImageFile(tmpImageFilename, resolutionFactor, compression, false, DocumentFormat.PNG);
		          tempImageFilename[pageNumber] = imageFile.getAbsolutePath();
		          int res[] = BitmapUtils.readResolutionFromFile(imageFile);
		          width = res[0];
		          height = res[1];
		          log.debug("image file. " + imageFile.getAbsolutePath() + " len=" + imageFile.length());
		          zo.putNextEntry(new ZipEntry(tmpImageFilename + ".png"));
		          FileInputStream fi = new FileInputStream(imageFile);
		          FileUtils.copyStream(fi, zo);
		          zo.closeEntry();
		          fi.close();
		          pageNumber++;
		        }
		        if (receivers.size() > 0) {
			          Receiver receiver = receivers.get(0);
			          SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
			          documentName = df1.format(getDocumentDate()) + "_" +getReceiversString(true);
			        }				        
		        // finish and close write out the whole zip before its length is checked.
		        zo.finish();
		        zo.close();
		        long fileLen = zipFile.length();
		        if (fileLen == 0) {
		        	log.error("pdflib result file length " + fileLen);        	
		        	IOException ex = new IOException("Cannot create scanjob file . pdf error " + fileLen);
		        	throw ex;
		        }
		      } catch (Throwable e) {
		        log.warn("pdflib failed to create scanjob " + pdfFilePath + " with " + (pages == null ? "null" : pages.size() + "") + " pages", e);
		        IOException ex = new IOException("Cannot create scanjob file . exception " );
		        ex.initCause(e);
		        throw ex;
		      }
		    logMemoryUsage();		    
		    if (properties == null || !"true".equals(properties.getProperty("keepTempImages", "false"))) {
			      log.info("Clearing temporary image files");
			      for (String fn : tempImageFilename) {
			        log.debug("delete tmp file " + fn);
			        if (fn != null) {
			          File file = new File(fn);
			          if (file.exists()) {
			            if (!file.delete()) throw new IOException("Could not delete temporary image file " + fn);
			            log.info(fn + " deleted");
			          }
			        }
			      }
			    } else {
			      pageNumber = 1;
			      for (String fn : tempImageFilename) {
			        log.info("page #"+ pageNumber+":" + fn);
			        pageNumber++;
			      }
			    }
		    log.info("Finished scan job document creation.");
		    save();
		    result = zipFile;
		    log.info("Saved scan job #" + id + " (pdf file=" + pdfFilePath + " resultExists=" + result.exists() + ")");
		  
		} else {
	      throw new IOException("Cannot create faxjob file. SD card not mounted.");
	    }
	    return result;
  }

  /**
   * Falls back to the current time when no document date is set, so file names never format a null
   * date.
   */
  public Date getDocumentDate() {
	return documentDate != null ? documentDate : new Date();
  }

  /**
   * A CoverPage is inserted at the front only if none exists yet, and each following page's
   * listIndex is renumbered to its position; a second cover page is dropped. Example: [A0, B1]
   * plus cover C gives [C0, A1, B2]. Any other page is appended with listIndex equal to the old
   * size.
   */
  @Override
  public void addPage(Page page) {
	log.info("Adding page to scan object " + page.toString());
	if (page instanceof CoverPage) {
	  // CoverPage
	  if (!hasCoverPage()) {
		// set the index of the cover page as first page
		page.listIndex = 0;
		pages.add(0, page);
		// increase the index of the following pages if any
		int count = pages.size();
		for (int i = 1; i < count; i++) {
		  pages.get(i).listIndex = i;
		}
	  }
	} else {
	  page.listIndex = (int) pages.size();
	  pages.add(page);
	}
  }

  /**
   * Joins receiver names with ", " and prefixes a non-blank draft with no separator, so draft "X"
   * with receivers A and B gives "XA, B".
   */
  @Override
  public String getFormattedNumbersReceiversString(boolean withCountryCode) {
	int receiverCount = receivers.size();
	StringBuffer receiverList = new StringBuffer();
	for (int i = 0; i < receiverCount; i++) {
	  if (i > 0) {
		receiverList.append(", ");
	  }
	  receiverList.append(receivers.get(i).getName());
	}
	String result = receiverList.toString();
	if (receiversDraft != null && receiversDraft.trim().length() > 0) {
	  result = receiversDraft + result;
	}

	return result;
  }

  /**
   * Works like getFormattedNumbersReceiversString but uses each receiver's toString. When
   * withCountryCode is false, a trailing ", " is added before the draft is prefixed.
   */
  @Override
  public String getReceiversString(boolean withCountryCode) {
	int receiverCount = receivers.size();
	StringBuffer receiverList = new StringBuffer();
	for (int i = 0; i < receiverCount; i++) {
	  if (i > 0) {
		receiverList.append(", ");
	  }
	  receiverList.append(receivers.get(i).toString());
	}
	if (!withCountryCode) {
	  receiverList.append(", ");
	}

	String result = receiverList.toString();
	if (receiversDraft != null && receiversDraft.trim().length() > 0) {
	  result = receiversDraft + result;
	}

	return result;
  }

  /**
   * Joins the date stamp, receiver text and receipt suffix into one name. The "_0000" removal
   * means a document timed at midnight carries only the day. Every format other than TIFF and PNG
   * gets ".pdf".
   */
  @Override
  public String getDocumentFilename(DocumentFormat outputFormat) {
	String ext = "";
	switch (outputFormat) {
	default:
	  ext = ".pdf";
	  break;
	case TIFF:
	  ext = ".tif";
	  break;
	case PNG:
		ext = ".zip";
		break;
	}
	String result = df.format(getDocumentDate()).replaceAll("\\_0000", "");
	result += "_" + getReceiversString(true) + getReceiptString() + ext;
	return result;
  }

  /**
   * Empty when there is no receipt value; otherwise "_" plus the value, then "_" plus receiptCUR
   * when that is set, e.g. "_12.50_EUR".
   */
  public String getReceiptString() {
	log.debug("receiptValue=" + receiptValue + " receiptCUR=" + receiptCUR);
	StringBuffer receiptSuffix = new StringBuffer();
	if (receiptValue != null) {
	  receiptSuffix.append("_");
	  receiptSuffix.append(receiptValue);
	  if (receiptCUR != null) {
		receiptSuffix.append("_");
		receiptSuffix.append(receiptCUR);
	  }
	}
	return receiptSuffix.toString();
  }

}
