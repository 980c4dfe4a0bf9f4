package com.telradex.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.util.FileUtils;
import com.telradex.android.widget.R;
import com.telradex.log.android.AndroidLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Factory Pattern to get customized FxLogging objects.
 * 
 * 
 */


public abstract class LogFactory {
    
	
	/**
	 * Starts as the Android factory. LogConfigurator.initLog swaps it for the log4j one.
	 */
	static LogFactory instance = new AndroidLoggerFactory();
	
	public static LogLevel defaultLevel = LogLevel.INFO;
    
	/** Application context */
    static protected Context appContext;
    
    protected static Hashtable cache = null;
    protected static LogFactory defaultFactory = null;
    
    /**
     * One cached writer instance per writer class, held per factory instance and not synchronized.
     */
    protected HashMap<Class<? extends LogWriter>, LogWriter> writers;


    protected LogFactory() {
    }

    /**
     * Create a new logger instance.
     * 
     * This method has to be implemented by sub classes.
     * 
     * @param key the class which will be class context for log messages.
     * @return a new FxLogging instance for a given class
     */
    public abstract FxLog createLogger(Class key);

    /**
     * Create a new logger instance.
     * 
     * @param key the class which will be class context for log messages.
     * @return a new FxLogging instance for a given class
     */
    public FxLog getLoggerWithWriter(Class key, Class<? extends LogWriter> writerClass) {
        // A logger that is not a PersistableFxLog is still returned, just without a writer.
        FxLog logger = createLogger(key);
        if(logger instanceof PersistableFxLog) {
            ((PersistableFxLog)logger).setWriter(getWriter(writerClass));
        } else {
            Log.w("FxLogFactory", "Cannot attach FxLogWriter: FxLog instance is not a derivative of PersistableFxLog.");
        }
        return logger;
    }

    /**
     * Build an intent to send support requerst with email, includes debug information as attachment.
     * 
     * @param appName name of the app
     * @param writerClass writer whose log file is attached
     * @param attachment optional attachment
     * @return the intent, or null if no context is set
     */
    public Intent buildSupportIntent(String appName, Class<? extends LogWriter> writerClass, Uri[] attachment) {
    	return buildSupportIntentWithOptions(appName, writerClass, attachment, "support_", ".zip", true, true, true);
    }
     
    /**
     * Build an intent to send support requerst with email, includes debug information as attachment.
     * 
     * @param appName name of the app
     * @param writerClass writer whose log file is attached
     * @param attachment optional attachment
     * @param fileprefix e.g. "support_"
     * @param fileextention e.g. ".zip", should include the dot (".")
     * @param addLogs whether to add the log files
     * @param backupDb whether to add a database backup
     * @param storePrefs whether to add the default shared preferences
     * @return the intent, or null if no context is set
     */
    @SuppressLint("SimpleDateFormat")
    public Intent buildSupportIntentWithOptions(String appName, Class<? extends LogWriter> writerClass, Uri[] attachment, final String fileprefix, final String fileextention, boolean addLogs, boolean backupDb, boolean storePrefs) {
        Intent intent = null;
        final Context context = getAppContext();
        if(context!=null) {
            File file = getWriter(writerClass).getFile();
            String body = context.getString(R.string.support_body);
            try {
                // The name is the prefix, then local time as yyyyMMdd_HHmm, then the extension.
                // Two calls within the same minute overwrite the same zip.
                File zipFile = new ExternalStorage(getAppContext()).getPackageDir(fileprefix+new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date())+fileextention);
                if(zipFile==null) {
                    throw new IOException("external package directory is not available");
                }
                File logDir = zipFile.getParentFile();
                if(!logDir.exists()){
                	logDir.mkdirs();
                } 

                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
                if (addLogs) {
                    if (file.exists()) {
                        // The writer's file is always stored as "log.txt". A file of that name in
                        // the logs dir would be a duplicate entry, which ZipOutputStream rejects
                        // with an IOException and sends to the catch below.
                        zos.putNextEntry(new ZipEntry("log.txt")); //NORES
                        FileInputStream fis = new FileInputStream(file);
                        FileUtils.copyStream(fis, zos);
                        fis.close();
                        zos.closeEntry();
                    }
                    File logsDir = new ExternalStorage(context).getPackageDir("logs");
                    if (logsDir.exists() && logsDir.isDirectory()) {
                        for (File logFile : logsDir.listFiles()) {
                            if (logFile.exists() && logFile.canRead()) {
                                zos.putNextEntry(new ZipEntry(logFile.getName()));
                                FileInputStream fis = new FileInputStream(logFile);
                                FileUtils.copyStream(fis, zos);
                                fis.close();
                                zos.closeEntry();
                            }
                        }
                    }
                }
                if (attachment != null) {
                    for (Uri uri : attachment) {
                        File extra = new File(uri.getPath());
                        if (extra.exists()) {
                            zos.putNextEntry(new ZipEntry(extra.getName()));
                            FileInputStream fis = new FileInputStream(extra);
                            FileUtils.copyStream(fis, zos);
                            fis.close();
                            zos.closeEntry();
                        }
                    }
                }
                if(backupDb) {
                    // The database copy goes to a temporary file that is removed once its bytes
                    // are in the zip.
                    File dbBackup = File.createTempFile("support_",".db");
                    ActiveRecord.backupDB(getAppContext(), true, dbBackup, R.string.error_could_not_backup_db_to_sd_card);
                    zos.putNextEntry(new ZipEntry("backup.db")); //NORES
                    FileInputStream fis = new FileInputStream(dbBackup);
                    FileUtils.copyStream(fis, zos);
                    fis.close();
                    zos.closeEntry();
                    dbBackup.delete();
                }
                if(storePrefs) {
                    Properties p = new Properties();
                    Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences( getAppContext().getApplicationContext()).getAll();
                    Set<String> keys = prefs.keySet();
                    for(String key : keys) {
                        Object value = prefs.get(key);
                        // Properties cannot hold null values, so null preferences are stored as
                        // the literal "<null>".
                        if(value==null) {
                            p.setProperty(key, "<null>");
                        } else {
                            p.setProperty(key, value.toString());
                        }
                    }
                    zos.putNextEntry(new ZipEntry("prefs.properties"));
                    p.store(zos, "PreferenceManager.getDefaultSharedPreferences");
                    zos.closeEntry();
                }
                zos.flush();
                zos.close();
                Log.i("FxLogFactory", "support file size="+zipFile.length()+" "+zipFile.getAbsolutePath());
                // From here the intent attaches the zip instead of the plain log.
                file = zipFile;
            } catch (IOException e) {
                Log.e("FxLogFactory", "unable to zip support files", e);
                // fall back to attaching the plain log file if there is one
                if(!file.exists()) {
                    // With no log file either, nothing is attached and the exception message
                    // replaces the body text.
                    file = null;
                    body = e.getMessage();
                }
            }
            
            
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");  //NORES
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.support_email) });
            intent.putExtra(Intent.EXTRA_SUBJECT, "["+appName+"] Support Request"); //NORES
            intent.putExtra(Intent.EXTRA_TEXT, body);
            
            // An attachment is added only when the chosen file exists.
            if (file!=null && file.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        return intent;
    }
    
    /**
     * Attach a writer to a specific class/logger instance.
     * 
     * @param writerClass writer to attach, or null to detach
     * @param key class of the logger
     */
    public static void attachWriter(Class<? extends LogWriter> writerClass, Class key) {
        // The writer is set on whatever createLogger returns for the key. A null writerClass
        // clears it.
        FxLog logger = getLogger(key);
        if(logger instanceof PersistableFxLog) {
            ((PersistableFxLog)logger).setWriter(writerClass!=null?getInstance().getWriter(writerClass):null);
        } else {
            Log.w("FxLogFactory", "Logger object is not a derivate of PersistableFxLog.");
        }
    }
    

    /**
     * Create a new logger instance.
     * 
     * @param key the class which will be class context for log messages.
     * @return a new FxLogging instance for a given class
     */
    public static FxLog getLogger(Class key) {
        // Each call asks the current factory to create a logger, so the result follows any later
        // factory swap.
        return getInstance().createLogger(key);
    }

    /**
     * Create a new logger instance.
     * 
     * @param key the class which will be class context for log messages.
     * @return a new FxLogging instance for a given class
     */
    public static FxLog obtainLogger(Class key, Class<? extends LogWriter> writerClass) {
        return getInstance().getLoggerWithWriter(key, writerClass);
    }

    
    /**
     * Set the Android context object.
     * 
     * @param context
     */
    public static void setAppContext(Context context) {
        LogFactory.appContext = context;
        Log.d("FxLog", "defaultLevel=" + defaultLevel + " debuggable=false");
    }

    /**
     * Receive the android context object.
     * 
     * @return the context, or null if not set
     */
    public static Context getAppContext() {
        return appContext;
    }
    
    
    public static LogFactory getInstance() {
    	return instance;
    }
    
    /**
     * Writers are built reflectively through a no-arg constructor. On failure null is returned and
     * nothing is cached, so the next call tries again.
     */
    private LogWriter getWriter(Class<? extends LogWriter> clz) {
        if(writers==null) writers= new HashMap<Class<? extends LogWriter>, LogWriter>();
        LogWriter logWriter;
        if(writers.containsKey(clz)) {
            logWriter = writers.get(clz);
        } else {
            try {
                logWriter = clz.newInstance();
                writers.put(clz, logWriter);
            } catch (Exception e) {
                Log.e("FxLogFactory", "Cannot create FxLogWriter instance.", e);
                logWriter = null;
            }
        }
        return logWriter;
    }

}
