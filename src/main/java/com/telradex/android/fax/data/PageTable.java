package com.telradex.android.fax.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.db.activerecord.ActiveRecord;

/**
 * Represents the underlying PAGE table. In the FAX-ActiveRecord structure this is the root of all data fields but NOT
 * the root for the hierarchy. With every migration of DB an extension of this table might be required.
 * <p>
 * By default the PAGE table has at least the following attributes (although their actual usage might depend on the
 * meaning which is context specific for each page type):
 * <ul>
 * <li>{@get id}</li>
 * <li>{@get listIndex}</li>
 * <li>{@get faxId}</li>
 * <li>{@get data}</li>
 * <li>{@get data2}</li>
 * <li>{@get data3}</li>
 * <li>{@get data4}</li>
 * <li>{@get data5}</li>
 * <li>{@get data6}</li>
 * <li>{@get data7}</li>
 * <li>{@get pageType}</li>
 * </ul>
 * 
 */
public class PageTable extends ActiveRecord {
	/**
	 * Holds handle to logger.
	 */
	static private FxLog log = LogFactory.obtainLogger(PageTable.class, FileLogWriter.class);

	// available data columns in underlying PAGE table
	@PrimaryKey(name = "_ID")
	public long id;

	/**
	 * Declares every PAGE column, including DATA to DATA_7, so rows can be accessed regardless of
	 * page type. Creating and upgrading the table is left to Page.
	 */
	@Column(name = "TYPE", sqlType = "TINYINT(1) DEFAULT 0")
	public int pageType;

	@Column(name = "IDX", sqlType = "INTEGER DEFAULT 0")
	public int listIndex;

	@Column(name = "FAX_ID", sqlType = "INTEGER NOT NULL")
	public long faxId;

	/**
	 * SQLite does not enforce VARCHAR lengths, so 8000 here and 128 in Page's CREATE TABLE store
	 * the same way.
	 */
	@Column(name = "DATA", sqlType = "VARCHAR(8000)")
	public String data;

	@Column(name = "DATA_2", sqlType = "VARCHAR(8000)")
	public String data2;

	@Column(name = "DATA_3", sqlType = "VARCHAR(8000)")
	public String data3;

	@Column(name = "DATA_4", sqlType = "VARCHAR(8000)")
	public String data4;

	@Column(name = "DATA_5", sqlType = "VARCHAR(8000)")
	public String data5;

	@Column(name = "DATA_6", sqlType = "VARCHAR(8000)")
	public String data6;

	@Column(name = "DATA_7", sqlType = "VARCHAR(8000)")
	public String data7;

	
	public PageTable(Context context) {
		super(context);
		this.tableName = "PAGE";
		// Must match Page.tableVersion, because both classes share the PAGE table.
		this.tableVersion = 2;
	}

	/**
	 * Left empty so that only Page alters the shared table.
	 */
	@Override
	protected void performTableUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected void performTableInstallation(SQLiteDatabase db) {
	}
}
