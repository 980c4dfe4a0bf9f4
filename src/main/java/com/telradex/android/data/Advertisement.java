package com.telradex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.advertisement.AdvertisementDownloaderTask.AdvertisementSource;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.db.schema2.TableInfo;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents advertisements including introduction pages (App Starts) as well as push messages.
 */
public class Advertisement extends ActiveRecord {

    private final static FxLog log = LogFactory.getLogger(Advertisement.class);

    public final static String TABLE_NAME = "ADVERTISEMENT";

    public final static int TABLE_VERSION = 3;

    public final static String COL_ID = "_ID";
    public final static String COL_TYPE = "TYPE";
    public final static String COL_STATUS = "STATUS";
    public final static String COL_SRV_OBJ_ID = "SRV_OBJ_ID";
    public final static String COL_LANGUAGE = "LANGUAGE";
    public final static String COL_TITLE = "TITLE";
    public final static String COL_DESCRIPTION = "DESCRIPTION";
    public final static String COL_IMAGE_URL = "IMAGE_URL";
    public final static String COL_MORE_URL = "MORE_URL";
    public final static String COL_LAST_MODIFIED_ON_SERVER = "LAST_MODIFIED_ON_SRV";

    /**
     * Unique Advertisement ID in the local database.
     */
    @PrimaryKey(name = COL_ID)
    public long id;

    /**
     * The type of advertisement as defined by {@link Type}.
     */
    @Column(name = COL_TYPE, sqlType = "TEXT NOT NULL")
    public Type type;

    /**
     * The {@link Status} of the ad.
     */
    @Column(name = COL_STATUS, sqlType = "TEXT NOT NULL DEFAULT 'NEW'")
    public Status status;

    /**
     * The unique advertisement ID from the server. Together with the language, these two values
     * must be unique.
     */
    @Column(name = COL_SRV_OBJ_ID, sqlType = "INTEGER")
    public long srvObjId;

    /**
     * The language of the text contents of the advertisement.
     */
    @Column(name = COL_LANGUAGE, sqlType = "TEXT DEFAULT 'en'")
    public String language;

    /**
     * The title of the advertisement for the defined language.
     */
    @Column(name = COL_TITLE, sqlType = "TEXT")
    public String title;

    /**
     * A (short) description for the advertisement for the defined language.
     */
    @Column(name = COL_DESCRIPTION, sqlType = "TEXT")
    public String description;

    /**
     * The image or banner url for this advertisement.
     */
    @Column(name = COL_IMAGE_URL, sqlType = "TEXT")
    public String imageUrl;

    /**
     * An additional url which points to a web address related to the advertisement contents.
     */
    @Column(name = COL_MORE_URL, sqlType = "TEXT")
    public String moreUrl;

    /**
     * Time when the advertisement entry was last modified on the server.
     */
    @Column(name = COL_LAST_MODIFIED_ON_SERVER, sqlType = "TEXT")
    public Date lastModifiedOnServer;

    /**
     * One row per language and server ID; created on install and when upgrading from versions
     * below 3.
     */
    private static final String CREATE_ADVERT_UNIQUE_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS advertisment_index ON " + TABLE_NAME + " ( " + COL_LANGUAGE + ", " + COL_SRV_OBJ_ID + " );";

    /**
     * Type of advertisement.
     */
    public enum Type {
        /**
         * Stored by name in TYPE and used in image keys, so renaming a constant breaks existing
         * rows and keys.
         */
        NONE,
        BANNER_AD,
        INTRO_PAGE,
        PUSH_MESSAGE,
        ;
    }

    ;

    /**
     * Status of the advertisement. This represents it's local status and not on the server.
     */
    public enum Status {
        /**
         * Stored by name in STATUS, so renaming a constant breaks existing rows and the 'NEW'
         * column default.
         */
        NONE,
        /**
         * New advertisements are not read yet.
         */
        NEW,
        /**
         * Already read advertisement
         */
        READ,
        SKIPPED,
        ;
    }

    ;

    public Advertisement(Context context) {
        super(context);
        this.tableName = TABLE_NAME;
        this.tableVersion = TABLE_VERSION;
    }

    @Override
    protected void performTableInstallation(SQLiteDatabase dataBase) {

        // Column names here must match the COL_ constants used by the annotations above.
        String sql = "CREATE TABLE " + tableName +
                "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "TYPE TEXT NOT NULL, " +
                "STATUS TEXT NOT NULL DEFAULT 'NEW', " +
                "SRV_OBJ_ID INTEGER, " +
                "LANGUAGE TEXT, " +
                "TITLE TEXT, " +
                "DESCRIPTION TEXT, " +
                "IMAGE_URL TEXT, " +
                "MORE_URL TEXT, " +
                "LAST_MODIFIED_ON_SRV TEXT " +
                ");";

        try {

            dataBase.execSQL(sql);
            dataBase.execSQL(CREATE_ADVERT_UNIQUE_INDEX_SQL);

            TableInfo tableInfo = new TableInfo(dataBase, this.tableName);
            // The upgrade path from version 1 to tableVersion also runs on a fresh install.
            this.performAutomaticTableUpgrade(dataBase, TABLE_NAME, 1, this.tableVersion, tableInfo);

        } catch (Exception ex) {
            log.warn("Unable to create table for " + tableName, ex);
            throw new IllegalStateException("Cannot create database table " + tableName + ".", ex);
        }

    }

    @Override
    protected void performTableUpgrade(SQLiteDatabase dataBase, int oldVersion,
                                       int newVersion) {

        // IF NOT EXISTS makes repeating this harmless; SQL errors, e.g. existing rows sharing
        // language and server ID, are only logged.
        if (oldVersion < 3) {
            try {
                dataBase.execSQL(CREATE_ADVERT_UNIQUE_INDEX_SQL);
            } catch (SQLException e) {
                log.info("error while upgrading", e);
            }
        }
    }

    public String getImageKey() {
        return createImageKey(this.type, this.language, this.srvObjId);
    }

    public static String createImageKey(Type type, String language, long advertisementId) {
        // Only type and server ID form the key, so all translations of an ad share one image; e.g.
        // BANNER_AD with 42 gives "banner_ad_42". Locale.ENGLISH keeps the lowercasing independent
        // of the device locale.
        return (type.toString() + "_" + advertisementId).toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String toString() {
        return "{Advertisement|id=" + id +
                ", type=" + type +
                ", status=" + status +
                ", srvObjId=" + srvObjId +
                ", lang=" + language +
                ", title=" + title +
                ", description=" + description +
                ", imageUrl=" + imageUrl +
                ", moreUrl=" + moreUrl +
                ", lastModifiedOnServer=" + lastModifiedOnServer +
                "}";
    }


    /**
     * Creates an absolute URL for provided input strings. If the url is a partial url, the provided
     * {@link URI} reference is used to get the scheme and authority.
     *
     * @param url                if this url is a partial url (e.g. /folder/image.jpg) it will be combined with the uri
     * @param advertisementSource used to extract the scheme and authority if url is a partial url.
     * @return absolute url
     */
    public static String createAbsoluteUrl(String url, AdvertisementSource advertisementSource) {

        if (log.isTraceEnabled()) {
            log.debug("createAbsoluteUrl: " + url + " " + advertisementSource);
        }

        if (url != null && advertisementSource != null) {

            // Remove back slashes from the url.
            url = url.replace("\\", "");

            if (url.startsWith("/")) {

                URI uri = advertisementSource.uri;
                String scheme = uri.getScheme();

                // A source URI without a scheme defaults to http.
                return (scheme == null ? "http" : scheme) + "://" + uri.getAuthority() + url;
            }
        }

        return url;
    }

    /**
     * Load all advertisements from database which match the provided locale (language).
     *
     * @return a list of loaded {@link Advertisement}s, or null if the context is null or there
     * are no advertisements stored.
     */
    public static List<Advertisement> getAdvertisements(Context context, Locale locale) {

        List<Advertisement> advertlist = null;

        if (context != null) {

            // A null locale falls back to English, so only English rows are selected.
            if (locale == null) {
                locale = Locale.ENGLISH;
            }

            // English rows drive the result: an ad with no English row is never listed, even if a
            // row in the requested language exists. The unique index allows at most one joined row
            // per English row.
            String sql = "SELECT COALESCE(org._ID, eng._ID) AS id FROM ADVERTISEMENT AS eng " +
                    "LEFT OUTER JOIN ADVERTISEMENT AS org ON " +
                    "eng.SRV_OBJ_ID = org.SRV_OBJ_ID AND org.LANGUAGE = ? " +
                    "WHERE eng.LANGUAGE = ?;";

            log.debug(sql);

            Advertisement adv = new Advertisement(context);

            // The query finds the best advertisement ID for each advertisement.
            // This will be the language ID if available or the english ID if the language entry is not
            // available. The result will be an array of these IDs.
            Cursor cursor = adv.getReadableDatabase().rawQuery(sql, new String[]{locale.getLanguage(), Locale.ENGLISH.getLanguage()});

            try {
            // No rows leaves advertlist null rather than empty, as documented.
            if (cursor.moveToFirst()) {

                String[] param = new String[cursor.getCount()];
                int i = 0;

                do {
                    param[i++] = String.valueOf(cursor.getLong(0));
                } while (cursor.moveToNext());

                // Converts an array [1, 2, 3] into a query parameter like "?,?,?". This is
                // a little bit error-prone because it does not check if the params are
                // valid IDs. It expects that the param array only contains IDs.
                String in = "";
                for (i = 0; i < param.length; i++) {
                    in += (i == 0 ? "?" : ",?");
                }

                // IDs are bound as parameters; the order of the result comes from findAll, not
                // from the first query.
                ActiveRecord.ResultList resultList = adv.findAll("_ID IN (" + in + ")", param);

                advertlist = new ArrayList<Advertisement>();

                for (Object ar : resultList) {
                    advertlist.add((Advertisement) ar);
                }
            }
            } finally {
                cursor.close();
            }
        }

        return advertlist;
    }

    /**
     * <b>For debugging only!</b> This will change the status for ALL advertisements!
     */
    public static void debugSetAllAdvertismentsStatus(Context context, Status status) {

        Advertisement adv = new Advertisement(context);

        SQLiteDatabase db = adv.getWritableDatabase();

        try {
            // Status is written by enum name, matching how the TEXT column stores it.
            db.execSQL("UPDATE ADVERTISEMENT SET STATUS = ?", new Object[]{status.toString()});
        } catch (SQLException sqlex) {
            log.warn("Failed to set ad status for all to '" + status + "'", sqlex);
        }
    }

}
