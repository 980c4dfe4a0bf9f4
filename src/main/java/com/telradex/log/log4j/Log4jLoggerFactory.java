/*
 * Caches one Log4jLogger per logger name and creates it under a lock on first request. An entry
 * for the name in the static levels table overrides the inherited defaultLevel, and the chosen
 * level is written to logcat. The Log4jLogger itself filters by log4j configuration.
 */
package com.telradex.log.log4j;

import android.util.Log;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.LogLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Log4jLoggerFactory extends LogFactory {

    protected Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private Map<String, FxLog> loggers = new HashMap<String, FxLog>();
    private static HashMap<String, LogLevel> levels;

    @Override
    public FxLog createLogger(Class clazz) {
        // Loggers are keyed by full class name.
        return getLogger(clazz.getName());
    }

    public FxLog getLogger(String name) {
        // The lock makes concurrent first calls for one name return the same instance.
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
                    Log.i("FxLog", "## set logger " + name + " " + defaultLevel + " props:" + (levels == null ? "null" : ("" + levels.size())));
                }

                fxLog = new Log4jLogger(name, logLevel);
                loggers.put(name, fxLog);
            }
            return fxLog;
        }
    }

}
