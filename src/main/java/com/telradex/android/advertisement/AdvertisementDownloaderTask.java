/*
 * Downloads advertisement lists for a set of sources and stores new or changed ads in the
 * ADVERTISEMENT table. onPreExecute announces the start on the main thread. doInBackground then
 * hands the sources to download. On a slow connection download skips the work; otherwise it calls
 * fetchJson to get one JSON body per source, then saveAdvertisements to parse them, compare each
 * ad with its stored row, prefetch images and bulk insert. download always ends by broadcasting
 * how many rows it queued, and onCancelled sends a separate cancel broadcast.
 */
package com.telradex.android.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telradex.android.cache.BitmapCache;
import com.telradex.android.data.Advertisement;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.json.JsonMapperHolder;
import com.telradex.android.net.HttpHelper;
import com.telradex.android.net.NetworkUtil;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches ad JSON for each source, on fast connections only. It stores new or changed ads in
 * ADVERTISEMENT, prefetches their images, and announces start, finish and cancel through local
 * broadcasts.
 */
public class AdvertisementDownloaderTask extends AsyncTask<AdvertisementDownloaderTask.AdvertisementSource, Void, Void> {

    /**
     * Shared by all instances; its debug setting also decides whether whole JSON bodies and full
     * ad details are logged.
     */
    private static final FxLog log = LogFactory.getLogger(AdvertisementDownloaderTask.class);

    /**
     * Used for the broadcasts, the database helper and the image cache, and held for the task's
     * whole run.
     */
    private Context context;
    /**
     * Maps each downloaded JSON body to an AdvertisementVO array in saveAdvertisements.
     */
    private ObjectMapper objectMapper;
    private HttpHelper httpHelper;
    /**
     * Shared instance from BitmapCache.getInstance, keyed by Advertisement.createImageKey;
     * downloadImage checks it to skip images already stored.
     */
    private BitmapCache imageCache;

    public AdvertisementDownloaderTask(Context context) {
        this.context = context;
        this.objectMapper = new JsonMapperHolder().getMapper();
        this.httpHelper = new HttpHelper();
        this.imageCache = BitmapCache.getInstance();
    }

    /**
     * Runs on the AsyncTask worker thread, so all network and database work in download stays off
     * the main thread. It returns null because results reach listeners only by broadcast.
     */
    @Override
    protected Void doInBackground(AdvertisementSource... sources) {
        return download(sources);
    }

    /**
     * Runs on the main thread before doInBackground, so listeners get the started broadcast ahead
     * of the finished one.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent("com.telradex.android.ad.AdvertisementDownloaderTask.action_broadcast_advertisement_download_started");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * numLoaded stays 0 when the connection is slow or the fetch throws, and the finished
     * broadcast is sent in every case, so each run that reaches the end sends exactly one finished
     * event. The method never checks isCancelled, so a run cancelled midway can send finished as
     * well as the cancelled broadcast.
     */
    protected Void download(final AdvertisementSource... sources) {
        int numLoaded = 0;
        // The connection check is made once, before any source is fetched.
        if (NetworkUtil.isFastConnection(context)) {
            try {
                HashMap<AdvertisementSource, String> map = fetchJson(sources);
                numLoaded = saveAdvertisements(map);

            } catch (ClientProtocolException e) {
                log.error("There is a problem with the HTTP protocol version", e);
            }
        } else {
            log.debug("Skip downloading, because of a slow network connection");
        }

        Intent intent = new Intent("com.telradex.android.ad.AdvertisementDownloaderTask.action_broadcast_advertisement_download_finished");
        // The count comes from saveAdvertisements: rows queued for insert, new plus updated, not
        // the number of ads in the JSON.
        intent.putExtra("extra_num_adverts", numLoaded);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        return null;
    }

    /**
     * AsyncTask calls this on the main thread after cancel, once doInBackground has returned, in
     * place of onPostExecute.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        Intent intent = new Intent("com.telradex.android.ad.AdvertisementDownloaderTask.action_broadcast_advertisement_download_cancelled");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Sends a HTTP GET request to fetch the given resource
     *
     * @return the JSON for each {@link AdvertisementSource}
     */
    private HashMap<AdvertisementSource, String> fetchJson(final AdvertisementSource... sources) throws ClientProtocolException {
        // Sized to the number of sources. A null sources array or a null client yields an empty
        // map, and saveAdvertisements then queues nothing.
        final HashMap<AdvertisementSource, String> map = new HashMap<AdvertisementSource, String>(sources != null ? sources.length : 0);
        HttpClient httpClient = httpHelper.createHttpClient();
        if ((httpClient != null) && (sources != null)) {
            try {
                // Each source gets its own request on the shared client. A failing source is
                // logged and left out of the map, and the loop moves on to the next one.
                for (AdvertisementSource s : sources) {
                    /**
                     * Make the HTTP GET request
                     */
                    HttpGet httpGet = null;
                    try {
                        HttpHelper.HttpMethod method = HttpHelper.HttpMethod.GET;
                        httpGet = (HttpGet) httpHelper.createRequest(httpClient, method, s.uri);

                        HttpResponse result = httpClient.execute(httpGet);
                        if (result != null) {
                            // Success is judged by HttpHelper.isSuccessful here, whereas
                            // downloadImage accepts only status 200.
                            if (httpHelper.isSuccessful(result)) {
                                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                result.getEntity().writeTo(baos);
                                // ByteArrayOutputStream.toString decodes with the platform default
                                // charset. An empty or whitespace-only body becomes "[]", which
                                // parses to an empty array, so the source adds no rows instead of
                                // causing a parse error.
                                String json = baos.toString().trim();
                                if (TextUtils.isEmpty(json)) {
                                    json = "[]";
                                }
                                // AdvertisementSource equality uses uri, type and locale. Two
                                // equal sources in the arguments are therefore both fetched but
                                // share one map entry, and the later body replaces the earlier
                                // one.
                                map.put(s, json);

                                // The full body is logged only when debug is enabled, and then at
                                // info level.
                                if (log.isDebugEnabled()) {
                                    log.info("Downloaded atvertisements from '" + s.uri + "' JSON:\n" + json);
                                } else {
                                    log.info("Downloaded atvertisements from '" + s.uri + "'");
                                }
                            } else {
                                // Closing the error body lets the connection be released; this
                                // source gets no map entry.
                                result.getEntity().getContent().close();
                                StatusLine statusLine = result.getStatusLine();
                                log.warn("HTTP error " + statusLine.getStatusCode() + ": " + statusLine.getReasonPhrase());
                            }
                        } else {
                            log.error("Response was null");
                        }
                    } catch (final IOException e) {
                        log.error("Failed to download advertisements from '" + s.uri + "'", e);
                    } catch (final Throwable t) {
                        log.error("Failed to execute ad download", t);
                    } finally {
                        /**
                         * Close any open HttpGet connection
                         */
                        if (httpGet != null) {
                            // Released after each request, whether it succeeded or failed, before
                            // the next source reuses the client.
                            httpHelper.releaseRequest(httpClient, httpGet);
                        }
                    }
                }
            } finally {
                // The client is released once, after every source has been tried.
                httpHelper.releaseClient(httpClient);
            }
        }
        return map;
    }

    /**
     * Parses the given JSON format, create new Advertisements and insert them in the DB
     *
     * @param jsonMap the downloaded JSON for each source
     * @return the number of new or updated advertisements
     */
    private int saveAdvertisements(final HashMap<AdvertisementSource, String> jsonMap) {
        // Rows from all sources are collected here and written in one transaction at the end,
        // after all reads and image downloads.
        final List<ContentValues> insertValues = new ArrayList<ContentValues>();
        Advertisement database = new Advertisement(context);
        // the queries below are raw SQL: make sure the table exists first
        database.forceInstall();
        for (final AdvertisementSource s : jsonMap.keySet()) {
            final String json = jsonMap.get(s);
            final AdvertisementVO[] advertisements;
            try {
                // A JSON null literal makes readValue return null, and that source is skipped like
                // an unparsable one. Each failure skips only its own source.
                if ((advertisements = objectMapper.readValue(json, AdvertisementVO[].class)) == null) {
                    continue;
                }
            } catch (JsonParseException e) {
                log.error("Failed to parse advertisement JSON response", e);
                continue;
            } catch (JsonMappingException e) {
                log.error("Failed to map advertisement JSON response to AdvertisementVO", e);
                continue;
            } catch (IOException e) {
                log.error("Failed to read advertisement from JSON response");
                continue;
            }
            
            // Rows are matched by server id and language. A source without a locale is stored
            // under English, so a source with a null locale and one with an English locale look up
            // the same rows.
            final String language = s.locale != null ? s.locale.getLanguage() : Locale.ENGLISH.getLanguage();
            // The same format parses stored stamps and writes new ones, so values written by this
            // method can be parsed back on the next run.
            final SimpleDateFormat sqLiteDateFormat = ActiveRecord.getSQLiteDateFormat();

            /**
             * Open the database for reading
             */
            final SQLiteDatabase db = database.getReadableDatabase();
            // Nothing is written until every source has been processed, so an ad listed twice in
            // one run is checked both times against the table as it stood before the run, and both
            // copies get queued.
            for (final AdvertisementVO adVO : advertisements) {
                /**
                 * The modification time stamp is in seconds, convert it to millis
                 */
                final Date lastModified = new Date(adVO.lastModified * 1000);

                /**
                 * Check if the current Ad data already exists
                 */
                boolean isUpdate = false;
                boolean isNewVersion = false;
                // One row is enough: the query asks for distinct LAST_MODIFIED_ON_SRV values,
                // limited to 1, for this server id and language.
                final Cursor c = db.query(true, "ADVERTISEMENT",
                        new String[]{"LAST_MODIFIED_ON_SRV"},
                        "SRV_OBJ_ID = ? and LANGUAGE = ?",
                        new String[]{String.valueOf(adVO.serverId), language},
                        null, null, null, "1");
                // No row means a new ad, which is inserted. A row with an empty stamp counts as an
                // update that is not newer, so it is skipped. A stored stamp older than the
                // server's marks a new version; an equal or later one is skipped; an unparsable
                // one is treated as modified. Example: a server value of 1,500 seconds becomes
                // 1,500,000 ms, which is after a stored stamp that parses to 1,000,000 ms.
                if (c.moveToFirst()) {
                    isUpdate = true;
                    String lastModifiedString = c.getString(0);
                    if (!TextUtils.isEmpty(lastModifiedString)) {
                        try {
                            final Date localLastModified = sqLiteDateFormat.parse(lastModifiedString);
                            if (lastModified.after(localLastModified)) {
                                isNewVersion = true;
                            }
                        } catch (ParseException e) {
                            log.error("Failed to parse 'lastModifiedOnServer', handle it as modified");
                            isNewVersion = true;
                        }
                    }
                }
                c.close();

                /**
                 * Load ads if they are new or modified
                 */
                if (!isUpdate || isNewVersion) {
                    /**
                     * Create image and more url
                     */
                    final String moreUrl = Advertisement.createAbsoluteUrl(adVO.url, s);
                    final String imageUrl = Advertisement.createAbsoluteUrl(adVO.image, s);

                    /**
                     * Create content value for bulk insert
                     */
                    final ContentValues values = new ContentValues();
                    // s.type must be non-null here, or toString throws. STATUS is set to NEW for
                    // updated ads as well as new ones.
                    values.put("TYPE", s.type.toString());
                    values.put("STATUS", Advertisement.Status.NEW.toString());
                    values.put("SRV_OBJ_ID", adVO.serverId);
                    values.put("LANGUAGE", language);
                    values.put("TITLE", adVO.title);
                    values.put("DESCRIPTION", adVO.fullArticle);
                    values.put("MORE_URL", moreUrl);
                    values.put("IMAGE_URL", imageUrl);
                    // Stored in the same format that is parsed above, so the next run compares
                    // against this value.
                    values.put("LAST_MODIFIED_ON_SRV", sqLiteDateFormat.format(lastModified));
                    insertValues.add(values);

                    if (log.isDebugEnabled()) {
                        log.debug("Loaded new or updated Ad - {Advertisement|" +
                                "id=" + adVO.serverId + ", " +
                                "type=" + s.type + ", " +
                                "title=" + adVO.title + ", " +
                                "desc=" + adVO.fullArticle + ", " +
                                "imageUrl=" + imageUrl + ", " +
                                "moreUrl=" + moreUrl + ", " +
                                "modified=" + adVO.lastModified +
                                "}");
                    }

                    /**
                     * Download image, force the download if the ad was modified
                     */
                    final String k = Advertisement.createImageKey(s.type, language, adVO.serverId);
                    // force is true only for modified ads, so their image is fetched again even if
                    // it is cached, while new ads reuse a cached image with the same key. The
                    // download runs synchronously, before the rows are inserted.
                    downloadImage(imageUrl, k, isNewVersion);
                }
            }
        }

        /**
         * Insert batch of database records allowing for an upsert on the DB table
         */
        SQLiteDatabase db = database.getWritableDatabase();
        // The inserts run only when a writable handle is returned.
        if (db != null) {
            // If anything throws before setTransactionSuccessful, endTransaction rolls back every
            // queued row together.
            db.beginTransaction();
            try {
                for (final ContentValues values : insertValues) {
                    // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and
                    // inserts the new one, which is how updated ads overwrite their old rows.
                    // Which columns clash depends on the table's constraints.
                    db.insertWithOnConflict("ADVERTISEMENT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Counts the queued rows, new plus updated.
        return insertValues.size();
    }

    /**
     * Fetches one image and writes it to the cache under k. It does nothing when url or k is
     * empty, or when k is already cached and force is false. Errors are logged and swallowed, so a
     * failed image does not stop saveAdvertisements.
     */
    private void downloadImage(final String url, final String k, boolean force) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(k) && (force || !imageCache.isCached(context, k))) {
            if (log.isDebugEnabled()) {
                log.debug("Download image for '" + k + "' from '" + url + "'");
            }

            // Each image gets its own client, which is released in the finally block below.
            HttpClient httpClient = httpHelper.createHttpClient();
            if (httpClient != null) {
                HttpGet httpGet = null;
                try {
                    httpGet = (HttpGet) httpHelper.createRequest(httpClient, HttpHelper.HttpMethod.GET, url);
                    HttpResponse result = httpClient.execute(httpGet);
                    if (result != null) {
                        final StatusLine statusLine = result.getStatusLine();
                        final HttpEntity entity = result.getEntity();
                        // Only status 200 is accepted here.
                        if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
                            // decodeStream returns null for data it cannot decode; in that case
                            // nothing is cached and nothing is logged.
                            final Bitmap bitmap = BitmapFactory.decodeStream(entity.getContent());
                            if (bitmap != null) {
                                /**
                                 * Write the image to the cache
                                 */
                                imageCache.saveBitmap(context, k, bitmap);
                                // Releases the pixel memory at once instead of waiting for garbage
                                // collection.
                                bitmap.recycle();

                                if (log.isDebugEnabled()) {
                                    log.debug("Downloaded '" + url + "' from the interweb");
                                }
                            }
                        } else {
                            /**
                             * Close the content to release the connection
                             */
                            entity.getContent().close();
                            log.error("Downloading " + url + "failed: " + statusLine.getReasonPhrase());
                        }
                    }
                } catch (ClientProtocolException e) {
                    log.error("There is a problem with the HTTP protocol version", e);
                } catch (Exception ex) {
                    log.error("Downloading image from '" + url + "' failed", ex);
                } finally {
                    /**
                     * Clean up Http resources
                     */
                    if (httpGet != null) {
                        httpHelper.releaseRequest(httpClient, httpGet);
                    }
                    // Once created, the client is released on every path.
                    httpHelper.releaseClient(httpClient);
                }
            } else {
                log.error("Failed to create HTTP client");
            }
        }
    }

    /**
     * Describes one place to fetch ads from. equals and hashCode cover all three fields, so it can
     * key the map that fetchJson returns. The fields are public and mutable, so changing one after
     * the source has been put in a map makes that entry unreachable by lookup.
     */
    public static class AdvertisementSource {

        public URI uri;

        public Advertisement.Type type;

        /**
         * May be null, in which case saveAdvertisements uses English as the language.
         */
        public Locale locale;

        /**
         * Standard 31-multiplier hash over locale, type and uri, with 0 for null fields,
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((locale == null) ? 0 : locale.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            result = prime * result + ((uri == null) ? 0 : uri.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            AdvertisementSource other = (AdvertisementSource) obj;
            if (locale == null) {
                if (other.locale != null) {
                    return false;
                }
            } else if (!locale.equals(other.locale)) {
                return false;
            }
            // type is compared by reference, while locale and uri are compared with equals.
            if (type != other.type) {
                return false;
            }
            if (uri == null) {
                if (other.uri != null) {
                    return false;
                }
            } else if (!uri.equals(other.uri)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "{Advertisement.Source|uri = " + uri + ", type = " + type + "lang = " + (locale != null ? locale.getLanguage() : null) + "}";
        }
    }
}
