/*
 * Base scan-provider account, persisted as an active record in a table with provider, username,
 * password, path and tags columns. path and tags are the scan-specific columns added here, and
 * subclasses reuse them, together with the inherited username and password, for their own
 * settings. When rows are loaded, recordFactory reads PROVIDER and builds the matching subclass,
 * so each stored account comes back with its own label and editor activity.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.scan.activity.ScanProviderCredentialsEditorActivity;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class LoginScanProviderAccount extends LoginFaxProviderAccount {
    private static FxLog log = LogFactory.getLogger(LoginScanProviderAccount.class);

    /**
     * path and tags map to the PATH and TAGS columns, and their names and sizes must match those
     * created in performTableInstallation.
     */
    @ActiveRecord.Column(name = COL_PATH, sqlType = "VARCHAR(1024)")
    public String path;

    public static final String COL_PATH = "PATH";

    @ActiveRecord.Column(name = COL_TAGS, sqlType = "VARCHAR(1024)")
    public String tags;

    public static final String COL_TAGS = "TAGS";


    public LoginScanProviderAccount(Context context) {
        super(context);
    }


    @Override
    public int getTypeId() {
        return 3;
    }


    // Instantiates the account subclass matching the stored provider
    @Override
    protected ActiveRecord recordFactory(Cursor cursor) {
        // PROVIDER is declared NOT NULL in the table created below, so providerName is expected to
        // be non-null before equals is called on it.
        String providerName = cursor.getString(cursor.getColumnIndex("PROVIDER"));

        // The checks run from top to bottom and the first equal name wins; for example, a row
        // whose PROVIDER equals DROPBOX's string yields a DropboxAccount. A name that matches none
        // of them falls through to the parent's recordFactory. SCAN2SAF is compared by name()
        // while the others use toString().
        return providerName.equals(FaxFacade.Provider.DATEV.toString()) ? new DatevReceiptAccount(context) :
                providerName.equals(FaxFacade.Provider.DROPBOX.toString()) ? new DropboxAccount(context) :
                providerName.equals(FaxFacade.Provider.FASTBILL.toString()) ? new FastBillReceiptAccount(context) :
                providerName.equals(FaxFacade.Provider.TELRADEX.toString()) ? new TelradexReceiptAccount(context) :
                providerName.equals(FaxFacade.Provider.TELRADEX_TIMESHEET.toString()) ? new TelradexTimesheetAccount(context) :
                providerName.equals(FaxFacade.Provider.GOOGLEDOCS.toString()) ? new GoogleDocsAccount(context) :
                providerName.equals(FaxFacade.Provider.INS.toString()) ? new InsSystemsReceiptAccount(context) :
                providerName.equals(FaxFacade.Provider.SCAN2DAV.toString()) ? new Scan2DAVAccount(context) :
                providerName.equals(FaxFacade.Provider.SCAN2EMAIL.toString()) ? new Scan2EmailAccount(context) :
                providerName.equals(FaxFacade.Provider.SCAN2SDCARD.toString()) ? new SDCardAccount(context) :
                providerName.equals(FaxFacade.Provider.TELEKOM_CLOUD.toString()) ? new TelekomCloudAccount(context) :
                providerName.equals(FaxFacade.Provider.SCAN2SAF.name()) ? new StorageAccessFrameworkAccount(context) :
                super.recordFactory(cursor);
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return ScanProviderCredentialsEditorActivity.class;
    }


    @Override
    protected void performTableInstallation(SQLiteDatabase db) {
        // _ID is autoincremented, and SQLite fills CREATED_ON with the insert time when no value
        // is given.
        db.execSQL("CREATE TABLE " + tableName + "(" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PROVIDER VARCHAR(24) NOT NULL," +
                "USERNAME VARCHAR(256)," +
                "PASSWORD VARCHAR(256)," +
                "PATH VARCHAR(1024)," +
                "TAGS VARCHAR(1024)," +
                "CREATED_ON DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ");");
    }
}
