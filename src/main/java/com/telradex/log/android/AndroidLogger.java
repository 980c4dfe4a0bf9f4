/*
 * Sends FxLog calls both to Android logcat and to the persisted log inherited from
 * PersistableFxLog. Each level method first asks the configured LogLevel whether that level is
 * admitted. It then turns the message into text and passes it to the matching android.util.Log
 * call, with the full logger name as tag. After that it hands the same text to writeLog, or to
 * writeLogWithException when an exception is given.
 */
package com.telradex.log.android;

import android.util.Log;

import com.telradex.logging.LogLevel;
import com.telradex.logging.PersistableFxLog;

import java.io.Serializable;

public class AndroidLogger extends PersistableFxLog implements Serializable {

    /**
     * Used as the logcat tag and as the source name passed to the persisted log.
     */
    protected String name;
    private String shortName;
    /**
     * The threshold that every is*Enabled check consults; it must be non-null before any logging
     * call, because each check calls level.includes.
     */
    private LogLevel level;

    /**
     * Leaves name, shortName and level null.
     */
    public AndroidLogger() {
    }

    public AndroidLogger(String name, LogLevel level) {
        this.name = name;
        // Keeps the text after the last dot, e.g. "com.telradex.Foo" gives "Foo". A name without a
        // dot is kept whole, since lastIndexOf returns -1. The name must not be null.
        this.shortName = name.substring(name.lastIndexOf('.') + 1);
        this.level = level;
    }

    @Override
    public boolean isTraceEnabled() {
        // level.includes decides whether the threshold admits TRACE; every level below repeats
        // this pattern with its own constant.
        return level.includes(LogLevel.TRACE);
    }

    @Override
    public void trace(Object message) {
        if (isTraceEnabled()) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            String s = String.valueOf(message);
            Log.v(name, s);
            // Logcat is written first, then the persisted log, and both are gated by the same
            // single check.
            this.writeLog(LogLevel.TRACE, name, s);
        }
    }

    @Override
    public void trace(Object message, Throwable e) {
        if (isTraceEnabled()) {
            String s = String.valueOf(message);
            Log.v(name, s, e);
            // The exception goes to both sinks; writeLogWithException is the inherited variant
            // that accepts it.
            this.writeLogWithException(LogLevel.TRACE, name, s, e);
        }
    }


    @Override
    public boolean isDebugEnabled() {
        return level.includes(LogLevel.DEBUG);
    }

    @Override
    public void debug(Object message) {
        if (isDebugEnabled()) {
            String s = String.valueOf(message);
            Log.d(name, s);
            this.writeLog(LogLevel.DEBUG, name, s);
        }
    }

    @Override
    public void debug(Object message, Throwable e) {
        if (isDebugEnabled()) {
            String s = String.valueOf(message);
            Log.d(name, s, e);
            this.writeLogWithException(LogLevel.DEBUG, name, s, e);
        }
    }

    public boolean isInfoEnabled() {
        return level.includes(LogLevel.INFO);
    }

    @Override
    public void info(Object message) {
        if (isInfoEnabled()) {
            String s = String.valueOf(message);
            Log.i(name, s);
            this.writeLog(LogLevel.INFO, name, s);
        }
    }

    @Override
    public void info(Object message, Throwable e) {
        if (isInfoEnabled()) {
            String s = String.valueOf(message);
            Log.i(name, s, e);
            this.writeLogWithException(LogLevel.INFO, name, s, e);
        }
    }

    @Override
    public boolean isWarnEnabled() {
        return level.includes(LogLevel.WARN);
    }

    @Override
    public void warn(Object message) {
        if (isWarnEnabled()) {
            String s = String.valueOf(message);
            Log.w(name, s);
            this.writeLog(LogLevel.WARN, name, s);
        }
    }

    @Override
    public void warn(Object message, Throwable e) {
        if (isWarnEnabled()) {
            String s = String.valueOf(message);
            Log.w(name, s, e);
            this.writeLogWithException(LogLevel.WARN, name, s, e);
        }
    }

    public boolean isErrorEnabled() {
        return level.includes(LogLevel.ERROR);
    }

    @Override
    public void error(Object message) {
        if (isErrorEnabled()) {
            String s = String.valueOf(message);
            Log.e(name, s);
            this.writeLog(LogLevel.ERROR, name, s);
        }
    }

    @Override
    public void error(Object message, Throwable e) {
        if (isErrorEnabled()) {
            String s = String.valueOf(message);
            // error and fatal both use Log.e and the ERROR level in the persisted log, so in both
            // outputs they differ only in which threshold admitted them.
            Log.e(name, s, e);
            this.writeLogWithException(LogLevel.ERROR, name, s, e);
        }
    }

    public boolean isFatalEnabled() {
        return level.includes(LogLevel.FATAL);
    }

    @Override
    public void fatal(Object message) {
        // FATAL gates the call, and the entry is recorded at ERROR level in both logs.
        if (isFatalEnabled()) {
            String s = String.valueOf(message);
            Log.e(name, s);
            this.writeLog(LogLevel.ERROR, name, s);
        }
    }

    @Override
    public void fatal(Object message, Throwable e) {
        if (isFatalEnabled()) {
            String s = String.valueOf(message);
            Log.e(name, s, e);
            this.writeLogWithException(LogLevel.ERROR, name, s, e);
        }
    }

}
