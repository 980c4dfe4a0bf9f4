package com.telradex.android.fax.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.util.FileUtils;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.graphics.BitmapManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 
 * Represents a single page of a TELRADEX fax document. Pages of different subclasses can be part of the same document,
 * however, every page inherits the same database table from its parent.
 * <p>
 * <ul>
 * Standard page types:
 * <li>{@get TYPE_IMAGE}</li>
 * <li>{@get TYPE_TEXT}</li>
 * <li>{@get TYPE_FILE}</li>
 * <li>{@get TYPE_COVER}</li>
 * <li>{@get TYPE_DATEV}</li>
 * <li>{@get TYPE_DATEV_SEP}</li>
 * <li>{@get TYPE_GENERIC_FORM}</li>
 * </ul>
 * 
 * 
 */
public class Page extends ActiveRecord {
	/**
	 * Holds handle to logger.
	 */
	static private FxLog log = LogFactory.obtainLogger(Page.class, FileLogWriter.class);

	/**
	 * Page type for image pages.
	 */
	final static public int TYPE_IMAGE = 0;

	/**
	 * Page type for text pages.
	 */
	final static public int TYPE_TEXT = 1;

	
	/**
     * Page type for cover pages.
     */
    final static public int TYPE_COVER = 2;
    
	/**
	 * Page type for file preview pages
	 */
	final static public int TYPE_FILE = 3;

	/**
     * Page type for datev pages
     */
    final static public int TYPE_DATEV = 4;
     /**
     * Page type for datev separator pages
     */
    final static public int TYPE_DATEV_SEP = 5;

    /**
     * Page type for generic forms pages
     */
    final static public int TYPE_GENERIC_FORM = 6;
    

	/**
	 * Reference page size in pixels. TextPage scales everything by height / 1190, so a height of
	 * 595 gives a scale of 0.5 and a width of 420.
	 */
	static public final int FULL_WIDTH_PX = 840;

	static public final int FULL_HEIGHT_PX = 1190;

	/**
	 * Android ignores the quality value for PNG, so this only affects JPEG output, where 100 is
	 * the highest quality.
	 */
	static public final int IMAGE_COMPRESS_QUALITY = 100;

	/**
	 * Name of the directory which holds the page image files
	 */
	static final public String PAGES_DIR = "pages";
	
	/**
	 * Holds handle to external provider for manageing external storage (SD card etc.)
	 */
	static private ExternalStorage esMgr;
	

    // available data columns in underlying PAGE table
	@PrimaryKey(name = "_ID")
	public long id;
	
	/**
	 * These fields map to the same PAGE columns that PageTable and performTableInstallation
	 * declare. Keep names and types in step across all three. TYPE also selects the subclass in
	 * recordFactory.
	 */
	@Column(name = "TYPE", sqlType = "TINYINT(1) DEFAULT 0")
	public int pageType;
	
	@Column(name = "IDX", sqlType = "INTEGER DEFAULT 0")
	public int listIndex;

	@Column(name = "FAX_ID", sqlType = "INTEGER NOT NULL")
	public long faxId;

	// reference to fax object to which this page belongs
	protected Fax owner;

	/**
	 * Cached bitmaps are keyed by width only. clearCache recycles every entry, so a bitmap taken
	 * from here must not be used after that call.
	 */
	protected HashMap<Integer, Bitmap> thumbCache = new HashMap<Integer, Bitmap>();

	public Page(Context context) {
		super(context);
		this.tableName = "PAGE";
		this.tableVersion = 2;
        
         // esMgr is static and replaced by every constructor, so writeImageFile for all pages uses
         // the context of the most recently constructed page.
         esMgr = new ExternalStorage(context);
	}

	/**
	 * Pseudo-abstract method for creating a thumbnail-preview box.
	 * 
	 * <p>
	 * Inheriting classes should override this method to create thumbnails from their content.
	 * </p>
	 * 
	 * @param width
	 *            width of the thumbnail
	 * @param height
	 *            height of the thumbnail
	 * @param keepRatio
	 *            if TRUE maintain the predefined page ratio, otherwise scale to whole size defined by WIDTH
	 *            and HEIGHT ; the latter may distort the original image!
	 * @return a thumbnail for the page (general implementation returns NULL, inheriting classes should override this)
	 */
	public Bitmap createThumbnail(int width, int height, boolean keepRatio) {
		// The new Throwable records the current stack, so the log shows which caller reached this
		// base version.
		if (log.isDebugEnabled())
			log.trace("pseudo-abstract Creating thumbnail (" + width + "x" + height + ") should be overridden an NOT be called!",
					new Throwable());
		return null;
	}

	/**
	 * Creates a temporary image file for faxing.
	 * 
	 * <p>
	 * This method should NOT be overwritten by inheriting classes! It internally uses createThumbnail(width, height).
	 * </p>
	 * 
	 * @param name
	 *            base name of the image file
	 * @param width
	 *            width of file image
	 * @param height
	 *            height of file image
	 * @param keepRatio
	 *            if TRUE maintain the predefined page ratio, otherwise scale to
	 *            whole size ; the latter may distort the original image!
	 * @param documentFormat
	 *            png or jpg
	 * @return the written image file, which can be used for faxing (or NULL if not applicable)
	 */
	public File createFaxImageFile(String name, int width, int height, boolean keepRatio, Fax.DocumentFormat documentFormat) {
		if (log.isDebugEnabled())
			log.debug("createFaxImageFile (" + width + "x" + height + ") " + name);

		// The bitmap is recycled right after writing, so it must belong to this call alone and not
		// be one that is still referenced elsewhere.
		Bitmap result = createThumbnail(width, height, keepRatio);

		File f = writeImageFile(result, name, documentFormat);

		// clean up
		BitmapManager.recycleBitmap(result);
		// Requests a collection right after the recycle so the pixel memory is reclaimed before
		// the next page is rendered.
		System.gc();

		return f;
	}

	/**
	 * Pseudo-abstract method for creating editing intents.
	 * 
	 * <p>
	 * Inheriting classes should override this method to create an Intent (for editing Activity).
	 * </p>
	 * 
	 * <p>
	 * Page editing with an Intent is done like this:<br>
	 * 1.) EditingIntent=Page.createEditingIntent() <br>
	 * 2.) startActivityForResult(EditingIntent) <br>
	 * 3.) caller.onActivityResult(RESULT) > Page.handleEditingResult(RESULT)
	 * </p>
	 * 
	 * @return null (should be overriden by inheriting classes)
	 */
	public Intent createEditingIntent() {
		return null;
	}

	/**
	 * Pseudo-abstract method for handling editing activity results.
	 * 
	 * <p>
	 * Inheriting classes should override this method to process the result of their editing Activity.
	 * </p>
	 * 
	 * @param result
	 *            from the current editing activity
	 * @return true if the result was successfully processed (false should be returned by overriding method)
	 */
	public boolean handleEditingResult(Intent result) {
		return false;
	}

	/**
	 * Shortcut for accessing the settings object from {@get TelradexFaxApplication} from inheriting classes.
	 * 
	 * @return persisted settings for this app
	 */
	protected SharedPreferences getPrefereces() {
		return ((TelradexFaxApplication) this.context.getApplicationContext()).getPreferences();
	}

	/**
	 * Upgrades the table of installations which still use an older table version.
	 * 
	 * @param db
	 *            database handle
	 * @param oldVersion
	 *            old version nr. as save in SQLite
	 * @param newVersion
	 *            new version as defined by this feature
	 */
	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 installations are upgraded. The version 2 CREATE TABLE already has DATA_4
		// to DATA_7. The first failing ALTER skips the remaining ones, and the failure is only
		// logged.
		if (oldVersion == 1) {
			String[] alterStr = {"ALTER TABLE PAGE ADD DATA_4 VARCHAR(128);",
					"ALTER TABLE PAGE ADD DATA_5 VARCHAR(128);", "ALTER TABLE PAGE ADD DATA_6 VARCHAR(128);",
					"ALTER TABLE PAGE ADD DATA_7 VARCHAR(128);"

			};
			try {
				for (String sql : alterStr) {
					db.execSQL(sql);
				}
			} catch (Exception e) {
				log.warn("unable to create table for Page", e);
			}
		}
	}

	/**
	 * Saves a bitmap image as file in the pages directory.
	 * 
	 * <p>
	 * Clients are responsible to delete or manage these files as needed!
	 * 
	 * @param bmp
	 *            handle to bitmap image
	 * @param name
	 *            filename to save
	 * @param documentFormat
	 *            png or jpg
	 * @return handle to file (NULL in case any mayor I/O problem)
	 */
	protected File writeImageFile(Bitmap bmp, String name, Fax.DocumentFormat documentFormat) {
		// Files go into the PAGES_DIR directory under the package dir. A file with the same name
		// and extension is overwritten. Returns null only when the file cannot be opened.
		File result = null;
		File baseDir = esMgr.getPackageDir(PAGES_DIR);
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}

		try {

			// A null format or any format other than PNG is written as JPEG.
			if (documentFormat != null && documentFormat.equals(Fax.DocumentFormat.PNG)) {
				result = new File(baseDir, name + ".png");
				FileOutputStream out = new FileOutputStream(result);
				bmp.compress(Bitmap.CompressFormat.PNG, IMAGE_COMPRESS_QUALITY, out);
			} else {
				result = new File(baseDir, name + ".jpg");
				FileOutputStream out = new FileOutputStream(result);
				bmp.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESS_QUALITY, out);
			}
		} catch (FileNotFoundException e) {
			Log.d("TELRADEXFax", "Error", e);
			result = null;
		}
		return result;
	}

	/**
	 * inMutable and setHasAlpha need API 11. Both are used only behind the SDK_INT checks below.
	 */
	@SuppressLint("NewApi")
	protected File writeImageFile(InputStream in, String name, Fax.DocumentFormat documentFormat) {
		File result = null;

		File baseDir = esMgr.getPackageDir(PAGES_DIR);
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}

		try {
			if (documentFormat != null && documentFormat.equals(Fax.DocumentFormat.PNG)) {
				File destination = new File(baseDir, name + ".png");

				Bitmap bm = null;
				BitmapFactory.Options opt = new BitmapFactory.Options(); // ARGB is default, which is fine for us

				if (Build.VERSION.SDK_INT >= 11) {
					// The decoded bitmap must be mutable for setPixel to work. Below API 11 it is
					// not, so the transparency pass is skipped as well.
					opt.inMutable = true; // allow us to manipulate our stuff
				}

				bm = BitmapFactory.decodeStream(in, null, opt);

				// make every pixel lighter than half brightness transparent
				if (Build.VERSION.SDK_INT >= 11) {
					bm.setHasAlpha(true);
					final int w = bm.getWidth();
					final int h = bm.getHeight();
					int i, j;
					for (i = 0; i < w; i++) {
						for (j = 0; j < h; j++) {
							int pixel = bm.getPixel(i, j);
							// Compares the RGB sum with 384, which is an average of 128, and
							// ignores alpha. For example, 0x808080 sums to 384 and becomes
							// transparent, while 0x7F7F7F sums to 381 and stays.
							if ((((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) >= (128 * 3))) {
								bm.setPixel(i, j, Color.TRANSPARENT);
							}
						}
					}
				}

				result = new File(baseDir, name + ".png");
				FileOutputStream out = new FileOutputStream(result);
				// PNG is lossless, so the quality argument of 0 does not reduce the image.
				bm.compress(Bitmap.CompressFormat.PNG, 0, out);

				// clean up
				BitmapManager.recycleBitmap(bm);
				System.gc();

				out.close();
			} else {
				// For JPEG the stream bytes are copied unchanged, without decoding. The file gets
				// the .jpg name whatever the input holds, and the input stream is not closed here.
				result = new File(baseDir, name + ".jpg");

				OutputStream outputStream = new FileOutputStream(result);

				int bytesCopied = FileUtils.copyStream(in, outputStream);

				log.info("page image " + result.getAbsolutePath() + " with " + bytesCopied + " bytes written");
			}

		} catch (IOException e) {
			Log.d("TELRADEXFax", "Error", e);
			return null;
		}

		return result;
	}

	/**
	 * Instantiates a new object from the a DB cursor row (which contains all attributes for a {@get Page}).
	 * 
	 * @param c
	 *            DB cursor
	 * @return a new instance of the child class which corresponds to the {@get PAGE_TYPE}s
	 */
	@Override
	protected ActiveRecord recordFactory(Cursor c) {
		// Only the TYPE column is read here. The returned instance is empty and gets filled from
		// the cursor afterwards. TYPE_FILE has no case and falls to the default, as does any
		// unknown value.
		int tp = c.getInt(c.getColumnIndex("TYPE"));
		Page p = null;

		// instantiate correct sub-class using the factory method and feeding it with the cursor
		switch (tp) {
		case TYPE_IMAGE:
			log.debug("recordFactory image type=" + tp);
			p = new ImagePage(context);
			break;
		case TYPE_TEXT:
			log.debug("recordFactory text type=" + tp);
			p = new TextPage(context);
			break;
		case TYPE_COVER:
			log.debug("recordFactory cover type=" + tp);
		    p = new CoverPage(context);
            break;
		case TYPE_DATEV:
			log.debug("recordFactory datev type=" + tp);
			p = new DatevCoverPage(context);
			break;
		case TYPE_DATEV_SEP:
			log.debug("recordFactory datev_sep type=" + tp);
			p = new DatevSeparatorPage(context);
			break;
		case TYPE_GENERIC_FORM:
			log.debug("recordFactory form type=" + tp);
			p = new GenericFormPage(context);
			break;
		default:
			throw new ActiveRecordException("Unknown page type " + tp);
		}

		return p;
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
		// make sure that the ON DELETE CASCADE constraint is working as expected!
		final String pageTable = "CREATE TABLE PAGE(" + "_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + "IDX"
				+ " INTEGER DEFAULT 0" + "," + "FAX_ID" + " INTEGER NOT NULL" + "," + "DATA" + " VARCHAR(8000)" + ","
				+ "DATA_2" + " VARCHAR(128)" + "," + "DATA_3" + " VARCHAR(128)" + "," + "DATA_4" + " VARCHAR(128)" +
				"," + "DATA_5" + " VARCHAR(128)" + "," + "DATA_6" + " VARCHAR(128)" + "," + "DATA_7" + " VARCHAR(128)"
				+ "," + "TYPE" + " TINYINT(1) DEFAULT 0" + "," + "FOREIGN KEY(FAX_ID) REFERENCES FAX(_ID) ON DELETE CASCADE"
				+ ");";

		// A failure, for example when the table already exists, is logged and not rethrown.
		try {
			db.execSQL(pageTable);
		} catch (Exception e) {
			log.warn("unable to create table for Page", e);
		}
	}

	/**
	 * Free resources this page may have allocated like cached bitmap images for example.
	 * 
	 * <p>
	 * Clients should make sure this method is called before garbage collection is forced.
	 * </p>
	 */
	synchronized public void clearCache() {
		// Holds the page lock while recycling, so this does not run alongside another synchronized
		// method of this page.
		for (Bitmap bmp : thumbCache.values()) {
			bmp.recycle();
		}
		thumbCache.clear();
	}
}
