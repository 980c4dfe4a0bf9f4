package com.telradex.logging;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telradex.android.app.ExternalStorage;
import com.telradex.log.log4j.Log4jLoggerFactory;

import java.io.File;
import java.util.Properties;

import org.acra.ACRA;
import org.apache.log4j.Level;

/**
 * Configures log4j logging to LogCat and, optionally, to a log file.
 */
public class LogConfigurator {
    static final String TAG = LogConfigurator.class.getName();

    /**
     * Actual log4j initialization
     * 
     */
    public static void configureLog4j(String configFileName, String consolePattern,
            Properties classLevels, Level defaultLevel) {
        // Appender settings are collected on a fresh instance and take effect in configure(). That
        // resets the log4j configuration, so the per-logger levels are set after it.
        de.mindpipe.android.logging.log4j.LogConfigurator log4jConfigurator = new de.mindpipe.android.logging.log4j.LogConfigurator();
        log4jConfigurator.setRootLevel(defaultLevel);
        // A null file name means LogCat only, and the pattern argument is then unused.
        if (configFileName != null) {
            log4jConfigurator.setUseFileAppender(true);
            log4jConfigurator.setFileName(configFileName);
            // The size limit of 500000 and the 10 backups are fixed here; callers cannot change
            // them.
            log4jConfigurator.setMaxFileSize(500000L);
            log4jConfigurator.setMaxBackupSize(10);
            log4jConfigurator.setImmediateFlush(true);
            log4jConfigurator.setFilePattern(consolePattern);
        } else {
            log4jConfigurator.setUseFileAppender(false);
        }
        log4jConfigurator.setUseLogCatAppender(true);
        log4jConfigurator.setLogCatPattern("[%t][%p]: %m%n");
        log4jConfigurator.configure();
        if (classLevels != null) {
            // keys are logger names, values are level names; unknown levels are skipped
            final Level invalidLevel = null;
            for (Object logger : classLevels.keySet()) {
                String loggerName = logger.toString();
                // A key whose value is not a String gives null from getProperty, which also maps
                // to the default and so is skipped.
                Level level = Level.toLevel(classLevels.getProperty(loggerName), invalidLevel);
                // Compared by identity, because toLevel hands back the given default object when
                // the name is not recognized.
                if (level != invalidLevel) {
                    log4jConfigurator.setLevel(loggerName, level);
                    Log.d(TAG, "set log level " + level + " for " + loggerName);
                }
            }
        }
    }

    /**
     * Configures logging to LogCat only.
     * 
     */
    public static void configureLogCatOnly() {
        // Level.ALL lets every message through to LogCat.
        configureLog4j(null, null, null, Level.ALL); // NORES
        Log.w(TAG, "initLog: Logging to LogCat only"); // NORES
    }

    /**
     * Configures logging to LogCat and to a log file, falls back to LogCat only on failure.
     * 
     * @param logClassLevels log level names by logger name, can be <b>null</b>
     * @param suppoertFileName name of the log file
     * @param ctx application context, can be <b>null</b>
     * @param defaultLogLevel {@link Level} for everything else, can be <b>null</b>
     */
    public static void initLog(Properties logClassLevels, String suppoertFileName, Context ctx,
            Level defaultLogLevel) {
        try {
            // With a context the ExternalStorage "logs" package dir is used; without one, "log"
            // under the external storage root. Only the first path is created when it is missing.
            File supportFileDir = ctx != null ? new ExternalStorage(ctx).getPackageDir("logs")
                    : new File(Environment.getExternalStorageDirectory().getPath() + "/log"); // NORES
            if (supportFileDir != null) {
                if (!supportFileDir.exists()) {
                    supportFileDir.mkdirs();
                }
            } else {
                File dataDir = Environment.getExternalStorageDirectory();
                supportFileDir = new File(dataDir.getPath() + "/log"); // NORES
            }
            // A null file name throws here and lands in the LogCat-only fallback below.
            final File supportLogFile = new File(supportFileDir.getPath(), suppoertFileName);
            if (defaultLogLevel == null) {
                defaultLogLevel = Level.ALL;
            }
            configureLog4j(supportLogFile.getPath(), "%d{HH:mm:ss}\u00B0%c{1}\u00B0%t\u00B0%p\u00B0%m%n", logClassLevels,
                    defaultLogLevel); // NORES
            Log.w(TAG, "initLog: Logging to [" + supportLogFile.getPath() + "]"); // NORES
        } catch (Throwable t) {
            Log.e(TAG, "unable to initialize support log file for log4j", t);
            configureLogCatOnly();
        }
        // Runs whether or not the file setup failed, so ACRA and LogFactory move to log4j even in
        // LogCat-only mode.
        try {
            ACRA.log = new Log4jAcraLog();
            LogFactory.instance = new Log4jLoggerFactory();
        } catch (RuntimeException rte) {
            Log.e(TAG, "init log4j failed", rte);
        }
    }

}
