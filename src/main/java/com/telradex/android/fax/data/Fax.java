/*
 * Persists one fax job as an ActiveRecord row in the FAX table, with its receivers and ordered
 * pages loaded together with it as child lists keyed by FAX_ID. The editing methods
 * setReceiversByString, addReceiver, addPage and movePage keep the optional cover page at index 0,
 * its receiver text, and each page's listIndex consistent. createDocument renders every page to an
 * image file and hands them all to the native Crop converter to build one PDF or TIFF in the
 * faxpdf folder. It then stores the output path and saves the row. The schema is written three
 * times, in the field annotations, performTableInstallation and performTableUpgrade, and all three
 * must agree with tableVersion.
 */
package com.telradex.android.fax.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.db.activerecord.ActiveRecordList;
import com.telradex.android.db.schema2.TableInfo;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.imaging.enhance.CropFactory;
import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.CropOptions;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Fax extends ActiveRecord {
	/**
	 * One logger shared by all instances, writing through FileLogWriter.
	 */
	private static FxLog log = LogFactory.obtainLogger(Fax.class, FileLogWriter.class);

	/**
	 * Output formats for createDocument. Only PDF and TIFF are converted there; PNG makes it throw
	 * IllegalArgumentException.
	 */
	public static enum DocumentFormat {
		/** Adobe PDF */
		PDF,
		/** TIFF G4 CCITT Group 4 */
		TIFF,
		PNG;

	}

	/**
	 * Subfolder of the package storage dir that createDocument creates and writes the finished
	 * document into.
	 */
	public static final String DOC_DIR = "faxpdf";

	/**
	 * Column names shared by the field annotations, performTableInstallation and
	 * performTableUpgrade, so a rename must change all three places. COL_FAX_ID is the foreign key
	 * carried by receiver and page child rows.
	 */
	public static final String COL_FAX_ID = "FAX_ID";
	public static final String COL_CREATED_ON = "CREATED_ON";
	public static final String COL_RECEIVERS_DRAFT = "RECEIVERS_DRAFT";
	public static final String COL_SENT_ON = "SENT_ON";
	public static final String COL_ACCOUNT_ID = "ACCOUNT_ID";
	public static final String COL_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String COL_TRANSACTION_ID = "TRANSACTION_ID";
	public static final String COL_PDF_FILE_PATH = "PDF_FILE_PATH";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_SERVER_RESULT = "SERVER_RESULT";
	public static final String COL_DOCUMENT_DATE = "DOCUMENT_DATE";
	public static final String COL_TAGS = "TAGS";
	public static final String COL_RECEIPT_VALUE = "RECEIPT_VAL";
    public static final String COL_RECEIPT_CUR = "RECEIPT_CUR";
	
	@ActiveRecord.PrimaryKey(name = "_ID")
	public long id;

	/**
	 * Loaded together with the fax (lazyLoad false). Every receiver method here reads or changes
	 * this list in place, and getReceivers() hands it out directly.
	 */
	@ActiveRecord.HasMany(relatedClass = Receiver.class, lazyLoad = false, dependOnOwner = true, fkName = COL_FAX_ID)
	public ActiveRecordList<Receiver> receivers;

	/**
	 * Loaded sorted by IDX ascending. addPage and movePage rewrite listIndex so that positions run
	 * 0..n-1, with any cover page held at index 0.
	 */
	@ActiveRecord.HasMany(relatedClass = Page.class, lazyLoad = false, dependOnOwner = true, orderBy = "IDX ASC", fkName = COL_FAX_ID)
	public ActiveRecordList<Page> pages;

	/**
	 * Raw receiver text as last passed to setReceiversByString. While it is non-null,
	 * getReceiversString(false) returns it verbatim instead of rebuilding the text from receivers.
	 */
	@ActiveRecord.Column(name = COL_RECEIVERS_DRAFT, sqlType = "VARCHAR(512) DEFAULT NULL")
	public String receiversDraft;

	@ActiveRecord.Column(name = COL_TAGS, sqlType = "VARCHAR(1024) DEFAULT NULL")
	public String tags;

	@ActiveRecord.Column(name = COL_CREATED_ON, sqlType = "DATETIME DEFAULT CURRENT_TIMESTAMP", hasAutoDefaultValue = true)
	public Date createdOn;

	@ActiveRecord.Column(name = COL_DOCUMENT_DATE, sqlType = "DATETIME DEFAULT NULL")
	public Date documentDate;

	@ActiveRecord.Column(name = COL_SENT_ON, sqlType = "DATETIME DEFAULT NULL")
	public Date sentOn;

	/**
	 * Reset to 0 by makeUnsaved, together with sentOn.
	 */
	@ActiveRecord.Column(name = COL_ACCOUNT_ID, sqlType = "INTEGER DEFAULT NULL")
	public long sentViaAccountId;
	
	/** account type used for sending */
	@ActiveRecord.Column(name = COL_ACCOUNT_TYPE, sqlType = "INTEGER DEFAULT NULL")
	public int sentViaAccountType;

	/**
	 * transaction id
	 */
	@ActiveRecord.Column(name = COL_TRANSACTION_ID, sqlType = "VARCHAR(128) DEFAULT NULL")
	public String transactionId;
	
	/**
	 * Path to the document 
	 */
	@ActiveRecord.Column(name = COL_PDF_FILE_PATH, sqlType = "VARCHAR(1024) DEFAULT NULL")
	public String pdfFilePath;

	/**
	 * antwort vom server
	 */
	@ActiveRecord.Column(name = COL_SERVER_RESULT, sqlType = "VARCHAR(128) DEFAULT NULL")
	public String serverResult;
	
	
	/**
	 * fax status code
	 */
	@ActiveRecord.Column(name = COL_STATUS, sqlType = "VARCHAR(1) DEFAULT NULL")
	public String status;
	
	/**
	 * receipt value, as string
	 */
	@ActiveRecord.Column(name = COL_RECEIPT_VALUE, sqlType = "VARCHAR(20) DEFAULT NULL")
	public String receiptValue;
	/**
	 * receipt currency
	 */
	@ActiveRecord.Column(name = COL_RECEIPT_CUR, sqlType = "CHAR(3) DEFAULT NULL")
	public String receiptCUR;
	

	/**
	 * Names the table FAX at version 6. performTableUpgrade's checks stop at oldVersion < 6, so a
	 * new column needs this number raised and a matching upgrade block.
	 */
	public Fax(Context context) {
		super(context);
		tableName = "FAX";
		tableVersion = 6;
	}

	public String getCreatedOnString() {
		// Null when createdOn is unset; otherwise the date is formatted with Date.toLocaleString
		// in the device locale.
		return (createdOn != null) ? createdOn.toLocaleString() : null;
	}
	
	public File getPdfFile() {
		// Null while pdfFilePath is null; createDocument sets that path. The returned File is not
		// checked for existence.
		File result = (pdfFilePath == null) ? null : new File(pdfFilePath);
		return result;
	}
	
	public String getSentOnString() {
		return (sentOn != null) ? sentOn.toLocaleString() : null;
	}

	/**
	 * Returns the live list, so changes made through it change the fax's pages.
	 */
	public List<Page> getPages() {
		return pages;
	}

	public Page getPage(int idx) {
		return pages.get(idx);
	}

	public int getPagesCount() {
		return pages.size();
	}

	public List<Receiver> getReceivers() {
		return receivers;
	}

	/**
	 * Builds a new list on each call holding the receivers whose contactMethod is identical (==)
	 * to the argument. The list is empty when none match.
	 */
	public List<Receiver> getReceivers(Receiver.ContactMethod contactMethod) {
		ArrayList<Receiver> r = new ArrayList<Receiver>();
		for (Receiver rec : receivers) {
			if (rec.contactMethod == contactMethod) {
				r.add(rec);
			}
		}
		return r;
	}

	public int getReceiversCount() {
		return receivers.size();
	}

	/**
	 * Uses the same match as the filtering getReceivers, but counts without building a list.
	 */
	public int getReceiversCount(Receiver.ContactMethod contactMethod) {
		int count = 0;
		for (Receiver rec : receivers) {
			if (rec.contactMethod == contactMethod) {
				count++;
			}
		}
		return count;
	}

	public String getReceiversString() {
		return getReceiversString(false);
	}

	/**
	 * The draft text is used only outside server mode. Otherwise receivers are joined with ", ",
	 * and outside server mode a trailing ", " is added. Example: receivers A and B give "A, B" in
	 * server mode and "A, B, " otherwise; no receivers and no draft give ", ".
	 */
	public String getReceiversString(boolean servermode) {
		String result = null;
		if ((receiversDraft != null) && !servermode) {
			result = receiversDraft;
		} else {
			int cnt = receivers.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < cnt; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(receivers.get(i).toString());
			}
			if (!servermode) {
				sb.append(", ");
			}
			result = sb.toString();
		}

		return result;
	}
	
	/**
	 * get all receivers as sanitized strings or as sanitized contact data
	 * @param sanitized
	 */
	public String getFormattedNumbersReceiversString(boolean sanitized){
		// Receivers are joined with ", " and no trailing separator. true picks each receiver's
		// getSanitizedString, false its getSanitizedContactData.
		int cnt = receivers.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cnt; i++) {
			if (i > 0)
				sb.append(", ");
			Receiver receiver = receivers.get(i);

			if(sanitized){
				sb.append(receiver. getSanitizedString());
			}else{
				sb.append(receiver.getSanitizedContactData());
			}
		}
		
		return sb.toString();

	}

	
	/**
	 * set receivers list from a comma separated list of receiver addresses
	 * 
	 * @param receiversDraft
	 * @throws Receiver.ReceiverFormatException
	 */
	public void setReceiversByString(String receiversDraft) throws Receiver.ReceiverFormatException {

		// Text equal to the stored draft is not reparsed, and a null argument throws
		// NullPointerException here. equals is called on the argument, so a null stored draft
		// always leads to parsing.
		if (!receiversDraft.equals(this.receiversDraft)) {

			// Splits on commas and skips entries that are blank after trim. For example, "a, ,b"
			// yields receivers only for "a" and "b".
			String[] receiverTexts = receiversDraft.split(",");
			List<Receiver> rc = new ArrayList<Receiver>();

			for (String r : receiverTexts) {

				r = r.trim();
				if (r.length() > 0) {

					Receiver receiver = new Receiver(context);
					receiver.setByString(r);
					rc.add(receiver);
				}
			}
			// replaced only once every entry parsed, so a bad entry keeps the previous receivers
			receivers.clear();
			receivers.addAll(rc);
			this.receiversDraft = receiversDraft;

			// erkunde cover page ref
			// aktualisiere address der coverpage mit neuer info
			CoverPage coverPage = getCoverPage();
			if (coverPage != null) {
				coverPage.setReceiver(getReceiversString(true// servermode
						));
			}
		}
	}

	public void addReceiver(Receiver r) {
		// The cover page shows the receiver's text only when it is the first receiver; adding a
		// second one sets it to null. The check runs before the add, so receivers.size() is the
		// count without r.
		CoverPage cp = getCoverPage();
		if (cp != null) {
			if (receivers.size() == 0) {
				cp.setReceiver(r.toString());
			} else {
				cp.setReceiver(null);
			}
		}
		receivers.add(r);
	}

	/**
	 * Unlike addReceiver(Receiver), this overload does not touch the cover page.
	 */
	public void addReceiver(String displayname, Receiver.ContactMethod contactMethod, String contactData) {
		receivers.add(new Receiver(context, displayname, contactMethod, contactData));
	}

    /**
     * Throws IOException before writing anything if external storage is not mounted. Otherwise it
     * deletes any old file of the same name, renders each page as an image limited to maxWidth x
     * maxHeight, and runs the native conversion. The row is saved only after conversion and
     * cleanup both succeed.
     */
    public File createDocument(DocumentFormat docFormat, int maxWidth, int maxHeight, int jpegQuality) throws IOException {
    	
        if (!ExternalStorage.isMounted()) throw new IOException("Cannot create faxjob file. SD card not mounted.");

        log.info("Creating fax job document: "+getReceiversCount()+" receiver(s), "+getPagesCount()+" page(s).");
        log.info("crop format " + docFormat + " " + maxWidth + "x" + maxHeight
				+ " q=" + jpegQuality);
        logMemoryUsage();
        
        ExternalStorage storage = new ExternalStorage(context);
        // Optional debug settings; the keepTempImages check allows this to be null.
        Properties properties   = storage.loadProperties("debug.properties");

        File faxoutFolder = storage.getPackageDir(DOC_DIR);
        // The name depends on id: for example, id 42 with PDF gives faxjob.00000042.pdf.
        String outputFilename = getDocumentFilename(docFormat);
        faxoutFolder.mkdirs();
        File outputFile = new File(faxoutFolder, outputFilename);
        // Set in memory before conversion and persisted only by the save() at the end.
        pdfFilePath = outputFile.getAbsolutePath();
        
        int transformType;
       
        // delete existing output file
        outputFile.delete();
         
        // One slot per page, filled in page order through idx in the loop below.
        String[] inputFilenames  = new String[pages.size()];
        CropOptions[] cropOptions = new CropOptions[pages.size()];
        
        switch (docFormat) {
	        case PDF:
	            log.info("About to create a PDF document");
	            transformType = 101; // PDF
	            break;
	        case TIFF:
	            log.info("About to create a TIFF G4 document");
	            transformType = 100; // TIFF G4 fax
	            break;
	        default:
	            // PNG ends here with IllegalArgumentException.
	            throw new IllegalArgumentException("Cannot handle DocumentFormat "+docFormat.name());
        }
        

        int idx = 0;
        for (Page page : pages) {
            log.debug("Creating fax image file. " + page.getClass().getName());
            // Writes a temporary image per page named fax_<id>_<idx>, for example fax_42_0 for the
            // first page of fax 42.
            File f = page.createFaxImageFile("fax_"+id+"_"+idx, maxWidth, maxHeight, false, docFormat);
        	
            // Reads the rendered image's real pixel size, which is passed to CropOptions as the
            // input width and length.
            int[] res = BitmapUtils.readResolutionFromFile(f);
            int iw = res[0];
            int ih = res[1];
            logMemoryUsage();

            inputFilenames[idx] = f.getAbsolutePath();

            CropOptions confopt = new CropOptions(-1, -1, -1, -1, -1, -1, -1, -1, 
            								iw,	ih,		// Width and Length of input Image
            								-1.0f,
            								0.0f,
            								0, 0, jpegQuality,
                                            52);

            log.debug("CropOptions für PDF/TIFF: #"+idx+":" + confopt);
            
            // The post-increment keeps inputFilenames[idx] and cropOptions[idx] paired for the
            // same page.
            cropOptions[idx++] = confopt;
        }
        
        // perform conversion to PDF/TIFF
        Crop crop = CropFactory.createCrop(false);
        
        String outputFileTemp = outputFile.getAbsolutePath();
        log.debug("Crop.transformFiles tmp:"+outputFileTemp);
        
        // the native output path always gets the tif extension
        outputFileTemp = outputFileTemp.substring(0,outputFileTemp.length()-3)+"tif";

        // transform input files into outputfile
        int res = crop.transformFiles(inputFilenames,
                                      outputFileTemp,
                                      cropOptions, transformType);

        // A nonzero native result aborts before the temp-image cleanup and save(), so the page
        // images stay on disk and the row is not saved.
        if (res != 0) {
            log.error("native cropresult " + res);
        	throw new IOException("Cannot create faxjob file. native error " + res);
        }
        
	    logMemoryUsage();
		
        
        // keepTempImages=true in debug.properties only logs the temp paths. Any other value, or no
        // properties file, deletes them.
        if (properties != null && "true".equals(properties.getProperty("keepTempImages", "false"))) {
        	// debugging: do not clean up temp image files
        	int i = 1;
        	for (String outputFilename2 : inputFilenames) {
            	log.info("page #"+i+":"+outputFilename2);
        		i++;
			}
        }else{
        	// clean up the resized image files
        	log.info("Clearing temporary image files");
			for (String outputFilename2 : inputFilenames) {
				File f = new File(outputFilename2);
				if (f.delete()) {
					log.info(outputFilename2 + " deleted");
				} else {
					// A failed delete aborts with IOException and skips save().
					throw new IOException("Could not delete temporary image file "+outputFilename2);
				}
			}
		}
        
        log.info("Finished fax job document creation.");

        // Persists pdfFilePath along with the rest of the row.
        save();
        
        log.info("Saved fax job #"+id+" (pdf file="+pdfFilePath+" tiff file="+outputFileTemp+" resultExists="+outputFile.exists()+")");
        
        // The returned File uses the name from getDocumentFilename, not outputFileTemp.
        return outputFile;
    }

	/**
	 * 
	 * @return the latest fax not yet sent (sentOn == null), or null if there is none
	 */
	public Fax findLatestDraft() {
		// The where clause carries its own ORDER BY and LIMIT, selecting the unsent fax with the
		// newest CREATED_ON. An empty result gives null.
		List<?> l = findAll("SENT_ON IS NULL ORDER BY CREATED_ON DESC LIMIT 1", null);
		Fax result = (l.size() > 0) ? (Fax) l.get(0) : null;

		return result;
	}

	public CoverPage getCoverPage() {
		// Only index 0 is examined: addPage inserts a cover page there, and movePage never moves
		// it or puts another page in front of it.
		if (pages.size() > 0) {
			Page p = pages.get(0);
			if (p instanceof CoverPage) {
				return (CoverPage) p;
			}
		}
		return null;
	}
	public boolean hasCoverPage() {
		return pages.size() > 0 && pages.get(0) instanceof CoverPage;
	}

	/**
	 * A second cover page is ignored. A new cover page takes the server-mode receiver text, goes
	 * to index 0, and shifts the others' listIndex up by one, so A(0),B(1) become
	 * Cover(0),A(1),B(2). A normal page is appended with listIndex equal to the previous size.
	 */
	public void addPage(Page p) {
		
		log.info("Adding page to fax object " + p.toString());
		
		// handle special case cover page
		if (p instanceof CoverPage) {
			// add the coverpage if not already present
			if (!hasCoverPage()) {
				((CoverPage) p).setReceiver(getReceiversString(true));
				p.listIndex = 0;
				pages.add(0, p);
                for (int i=1,cnt=pages.size(); i < cnt; i++) {
                    pages.get(i).listIndex = i;
                }
			}
			
		} else { // add the normal page
			p.listIndex = pages.size();
			pages.add(p);
		}
	}

	public void removePageAt(int pageIdx) {
		pages.remove(pageIdx);
	}

	public boolean isSendable() {
		// Requires at least one receiver, at least one page, and no ImagePage still waiting for
		// conversion. The loop stops at the first pending page.
		boolean result = (receivers.size() > 0) && (pages.size() > 0);

		for (Page page:pages) {
			if (page instanceof ImagePage) {
				ImagePage imagePage = (ImagePage)page;
				if (imagePage.conversionPending) {
					result=false;
					log.debug("conversionPending=>not sendable");
					break;
				}
			}
		}
		
		log.debug("isSendable=" + result);
		return result;
	}
	
	public boolean isNonEmpty() {
		// True if either list has entries, for example a fax with receivers but no pages.
		return (receivers.size() > 0) || (pages.size() > 0);
	}

	@Override
	public void makeUnsaved() {
		// Besides the base reset, clears the send record, so the fax counts as unsent again and
		// findLatestDraft can return it.
		super.makeUnsaved();
		this.sentOn = null;
		this.sentViaAccountId = 0;
	}

	/**
	 * Refuses to move the cover page, or to move any page onto index 0 while a cover page exists.
	 * For example, with [Cover, A, B], movePage(2, 1) is allowed but movePage(1, 0) is not. After
	 * the move, every listIndex is renumbered 0..n-1.
	 */
	public void movePage(int fromIdx, int toIdx) {
		
		log.debug("movePage "+fromIdx+"->"+toIdx+" size="+pages.size()+getPage(fromIdx)+" before reindexing:");
		log(pages);
		
		// do not touch the coverpage
		if ((pages.get(fromIdx) instanceof CoverPage) || ((toIdx==0) && hasCoverPage())){
			log.debug("movePage cancelled for coverpage");
			return;
		}
		
		Page p = (Page) pages.move(fromIdx, toIdx);
		int cnt = pages.size();

		for (int i=0 ;i < cnt; i++) {
			pages.get(i).listIndex = i;
		}
		
		log.debug("after reindexing:");
		log(pages);

		log.info("Page moved from " + fromIdx + " to " + toIdx + ": " + p.toString());
	}
	
	/**
	 * Writes each page with its list position at debug level.
	 */
	private void log(ActiveRecordList<Page> pages) {
		for (int i = 0; i < pages.size(); i++) {
			Page p = pages.get(i);
			log.debug("page #"+i+":"+p.toString());
		}		
	}

	/**
	 * Index 0 is left alone. For idx 1 with a cover page present, movePage cancels the move to
	 * index 0.
	 */
	public void movePageForward(int idx) {
		if (idx > 0) {
			movePage(idx, idx-1);
		}
	}

	/**
	 * The last page is left in place.
	 */
	public void movePageBackward(int idx) {
		if (idx < pages.size()-1) {
			movePage(idx, idx+1);
		}
	}

	/**
	 * Takes one of two paths. oldVersion -1 means the version is unknown, so each column is probed
	 * through TableInfo and added only if missing. A known version runs every block above it in
	 * turn; for example, oldVersion 4 adds DOCUMENT_DATE, TAGS, RECEIPT_CUR and RECEIPT_VAL.
	 */
	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion, 
			int newVersion) {
		log.debug("migrate fax table " + oldVersion + "->" + newVersion);
		// unknown old version: add missing columns after checking the existing table
		if (oldVersion == -1) {
			log.debug("Checking for column existence: TRANSACTION_ID");
			TableInfo existingTableDefinition = new TableInfo(db, tableName);

			if (existingTableDefinition.getColumn(COL_TRANSACTION_ID) == null) {
				log.debug("Upgrading FAX table. Adding TRANSACTION_ID column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_TRANSACTION_ID
						+ " VARCHAR(128) DEFAULT NULL;");
			}
			
			if (existingTableDefinition.getColumn(COL_PDF_FILE_PATH) == null) {
				log.debug("Upgrading FAX table. Adding PDF_FILE_PATH column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_PDF_FILE_PATH
						+ " VARCHAR(1024) DEFAULT NULL;");
			}
			
			if (existingTableDefinition.getColumn(COL_DOCUMENT_DATE) == null) {
				log.debug("Upgrading FAX table. Adding DOCUMENT DATE column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_DOCUMENT_DATE
						+ " DATETIME DEFAULT NULL;");
			}

			if (existingTableDefinition.getColumn(COL_TAGS) == null) {
				log.debug("Upgrading FAX table. Adding TAGS column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_TAGS
						+ " VARCHAR(1024) DEFAULT NULL;");
			}

			if (existingTableDefinition.getColumn(COL_RECEIPT_CUR) == null) {
				log.debug("Upgrading FAX table. Adding RECEIPT_CUR column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_RECEIPT_CUR
						+ " CHAR(3) DEFAULT NULL;");
			}

			if (existingTableDefinition.getColumn(COL_RECEIPT_VALUE) == null) {
				log.debug("Upgrading FAX table. Adding RECEIPT_VAL column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_RECEIPT_VALUE
						+ " VARCHAR(20) DEFAULT NULL;");
			}

			// SERVER_RESULT is not probed on its own; it is added only when STATUS is missing.
			if (existingTableDefinition.getColumn(COL_STATUS) == null) {
				log.debug("Upgrading FAX table. Adding STATUS & SERVER_RESULT column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_STATUS
						+ " VARCHAR(1) DEFAULT NULL;");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_SERVER_RESULT
						+ " VARCHAR(128) DEFAULT NULL;");
				
				
			}
			
		}else{

			if (oldVersion < 3) {
				log.debug("Upgrading FAX table. Adding PDF_FILE_PATH column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_PDF_FILE_PATH
						+ " VARCHAR(1024) DEFAULT NULL;");
			}
			if (oldVersion < 4) {
				log.debug("Upgrading FAX table. Adding STATUS & SERVER_RESULT column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_STATUS
						+ " VARCHAR(1) DEFAULT NULL;");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_SERVER_RESULT
						+ " VARCHAR(128) DEFAULT NULL;");
					
			}
			if (oldVersion < 5) {
				log.debug("Upgrading FAX table. Adding DOCUMENT DATE and TAGS column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_DOCUMENT_DATE
						+ " DATETIME DEFAULT NULL;");
				
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_TAGS
						+ " VARCHAR(1024) DEFAULT NULL;");
			}
			if (oldVersion < 6) {
				log.debug("Upgrading FAX table. Adding RECEIPT_VAL column.");
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_RECEIPT_CUR
						+ " CHAR(3) DEFAULT NULL;");
				
				db.execSQL("ALTER TABLE FAX ADD COLUMN " + COL_RECEIPT_VALUE
						+ " VARCHAR(20) DEFAULT NULL;");
			}
		}
	}

	
	/**
	 * Creates the full version-6 schema in one statement. Its column types match the field
	 * annotations and the upgrade SQL.
	 */
	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE FAX(" 
				+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_RECEIVERS_DRAFT + " VARCHAR(512) DEFAULT NULL,"
				+ COL_SENT_ON + " DATETIME DEFAULT NULL,"
				+ COL_ACCOUNT_ID + " INTEGER DEFAULT NULL,"
				+ COL_ACCOUNT_TYPE + " INTEGER DEFAULT NULL,"
				+ COL_TRANSACTION_ID + " VARCHAR(128) DEFAULT NULL,"
				+ COL_PDF_FILE_PATH + " VARCHAR(1024) DEFAULT NULL,"
				+ COL_STATUS + " VARCHAR(1) DEFAULT NULL,"
				+ COL_SERVER_RESULT + " VARCHAR(128) DEFAULT NULL,"
				+ COL_DOCUMENT_DATE + " DATETIME DEFAULT NULL,"
				+ COL_TAGS + " VARCHAR(1024) DEFAULT NULL,"
				+ COL_RECEIPT_CUR + " CHAR(3) DEFAULT NULL,"
				+ COL_RECEIPT_VALUE + " VARCHAR(20) DEFAULT NULL,"
				+ COL_CREATED_ON + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				+ ");"
		);
	}

	
    /**
     * Logs a debug-level snapshot of the Java max heap and of the native heap's size and free
     * space, taken between the steps of createDocument.
     */
    protected void logMemoryUsage() {
        log.debug("Runtime.maxMemory: "+Runtime.getRuntime().maxMemory()+", Native heap size: "+Debug.getNativeHeapSize()+", free: "+Debug.getNativeHeapFreeSize());
        log.debug("Free Java Heap: "+(Runtime.getRuntime().maxMemory() - Runtime.getRuntime().freeMemory()));
    }
	
    /**
     * Unknown formats get an empty extension, so PNG gives "faxjob.<id>." with nothing after the
     * dot.
     */
    protected String createDocumentFileName(DocumentFormat docFormat, String idStr) {
        String extension;
        
        switch (docFormat) {
            case PDF:
            	extension="pdf";
            	break;
            case TIFF:
            	extension="tif";
            	break;
            default:
            	extension="";
        }
        
        return "faxjob."+idStr+"."+extension;
    }

    public String getDocumentFilename(DocumentFormat docFormat) {
        // The id is zero-padded to eight digits: id 42 gives faxjob.00000042.pdf for PDF.
        return createDocumentFileName(docFormat, String.format("%1$08d", id));
    }

	/**
	 * @return true if this fax still has references to all its image sources
	 */
	public boolean hasImageSources() {
		// Starts true, so a fax with no image pages passes. Non-image pages and image pages
		// without a uri are skipped, and the first missing file ends the check with false.
		boolean result = true;
		List<Page> p = getPages();
		for (Page page : p) {
			if (!(page instanceof ImagePage)) continue;
			ImagePage ip = (ImagePage) page;
			if (ip.uri == null) continue;
			File f = new File(ip.uri.getPath());
			if (!f.exists()) {
				result = false;
				log.warn("files have been removed. not editable any more " + id + " " +f.getAbsolutePath());
				break;
			}
		}
		return result;
	}
	
	
	

}
