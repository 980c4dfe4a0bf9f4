/*
 * Keeps bitmaps under string keys through one process-wide instance. isCached asks an in-memory
 * LRU cache first and then checks for the key's PNG file on external storage, and saveBitmap
 * compresses a bitmap to PNG and writes it to that file. Each key maps to key.png in an images
 * directory, which is resolved from the first Context given and recreated when missing.
 */
package com.telradex.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.telradex.android.app.ExternalStorage;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Looks up bitmap images in an in memory {@link android.support.v4.util.LruCache}
 * and writes them as PNG files to the External Storage.
 *
 */
public class BitmapCache {

    private static final FxLog log                 = LogFactory.getLogger(BitmapCache.class);
    private static       BitmapCache instance      = null;
    private static final String      imageDirName  = "cache" + File.separator + "images";
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private final Object     lock        = new Object();
    private ExternalStorage storage;
    private File            cacheDir;
    /**
     * Capacity 1024 is in kilobytes because sizeOf reports each entry in KB, so about 1 MB of
     * pixel data fits before the least recently used entries are evicted.
     */
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(1024) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeInKb(key, value);
        }

        protected int sizeInKb(String key, Bitmap value) {
            // Row bytes times rows, integer-divided by 1024: a 100x100 ARGB_8888 bitmap has 400
            // row bytes, so 400*100/1024 = 39 KB, and anything under 1 KB counts as 0.
            return (value.getRowBytes() * value.getHeight()) / 1024;
        }
    };

    private BitmapCache() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }

    protected File getCacheDir(Context context) {
        if (cacheDir == null) {
            storage = new ExternalStorage(context);
            cacheDir = storage.getStorageSubDir(imageDirName);
        }

        if (cacheDir != null && !cacheDir.exists())
            cacheDir.mkdirs();

        return cacheDir;
    }

    public synchronized boolean isCached(Context context, final String key) {
        File file;
        boolean result = false;

        // A null key counts as not cached, so false is returned without touching memory or disk.
        if (key != null) {
            if (memoryCache.get(key) != null) {
            	result = true;
            } else {
                file = getImageFile(context, key);
                result = file.exists();
            }
        }
        return result;
    }

    public void saveBitmap(Context context, final String key, final Bitmap bitmap) throws IOException {
        OutputStream os;
        File file;
        ByteArrayOutputStream data;

        if (!ExternalStorage.isMounted())
            throw new IOException("SD-card is not mounted");

        synchronized (lock) {

            data = new ByteArrayOutputStream();
            // The whole PNG is built in memory before the file is opened; PNG is lossless, so the
            // quality value 75 has no effect.
            bitmap.compress(compressFormat, 75, data);
            file = getImageFile(context, key);
            if (!file.exists())
                file.createNewFile();

            os = null;

            try {
                // FileOutputStream truncates an existing file, so saving again under the same key
                // replaces the old image.
                os = new FileOutputStream(file);
                os.write(data.toByteArray());

                if (log.isTraceEnabled())
                    log.debug("Written '" + key + "' successful to disk @ '" + file.getAbsolutePath() + "'");

            } finally {
                if (os != null)
                    os.close();
            }
        }
    }

    private File getImageFile(final Context context, final String key) {
        return new File(getCacheDir(context), key + ".png");
    }
}
