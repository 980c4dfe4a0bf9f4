/*
 * Creates and caches one AndroidLogger per name. Each logger's level comes from a name-to-level
 * table read from the app asset log.properties, or from the inherited defaultLevel when the name
 * is not in the table. loadLevels should run before loggers are requested: a level is looked up
 * only when a logger is first created, so a later load leaves existing loggers unchanged.
 */
package com.telradex.log.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class AndroidLoggerFactory extends LogFactory {

    protected Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private Map<String, FxLog> loggers = new HashMap<String, FxLog>();
    /**
     * Static, so one table serves every factory instance; it stays null until loadLevels runs.
     */
    private static HashMap<String, LogLevel> levels;

    @Override
    public FxLog createLogger(Class clazz) {
        // Keys are full class names; for example, the property
        // com.telradex.android.advertisement.AdvertisementDownloaderTask=DEBUG sets the level of
        // that class's logger.
        return getLogger(clazz.getName());
    }

    public FxLog getLogger(String name) {
        // Locking the cache makes concurrent first requests for one name share a single logger.
        synchronized (loggers) {
            FxLog fxLog = loggers.get(name);
            if (fxLog == null) {
                LogLevel logLevel = null;
                if (levels != null) {
                    logLevel = levels.get(name);
                }
                if (logLevel == null) {
                    logLevel = defaultLevel;
                }

                if (logLevel != defaultLevel) {
                    Log.i("FxLog", "## set logger " + name + " " + logLevel);
                } else {
                    // The table size prints as null if loadLevels never ran, and as 0 if the asset
                    // could not be read.
                    Log.i("FxLog", "## set logger " + name + " " + defaultLevel + " props:" + (levels == null ? "null" : ("" + levels.size())));
                }

                fxLog = new AndroidLogger(name, logLevel);
                loggers.put(name, fxLog);
            }
            return fxLog;
        }
    }

    public static void loadLevels(Context context) {
        // Replaced by an empty table before loading, so an unreadable file leaves an empty table
        // rather than the previous one.
        levels = new HashMap<String, LogLevel>();
        Properties properties = loadProperties("log.properties", context);
        if (properties == null) {
            return;
        }
        for (Object o : properties.keySet()) {
            String key = o.toString();
            // Each value is passed unchanged to LogLevel.valueOf.
            LogLevel value = LogLevel.valueOf(properties.getProperty(key).toString());
            Log.d("FxLog", "## load " + key + " level " + value);
            levels.put(key, value);
        }
    }

    public static Properties loadProperties(String fileName, Context context) {
        Properties properties = new Properties();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.e("FxLog", "", e);
            // A missing or unreadable asset yields null, which loadLevels treats as no overrides.
            properties = null;
        }
        return properties;
    }
}
