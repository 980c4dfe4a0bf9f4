package com.telradex.logging;

import android.util.Log;

/**
 * Abstract implementation extending {@link FxLog} adding the functionality
 * to attach an {@link LogWriter}.
 * 
 * 
 */
public abstract class PersistableFxLog implements FxLog {

    /**
     * With no writer set, both write methods do nothing.
     */
    private LogWriter writer;

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    /**
     * Write a log message.
     * 
     * @param level
     * @param key
     * @param message
     */
    protected void writeLog(LogLevel level, String key, String message) {
        if (writer != null) {
            // Any writer failure, including errors, is only reported to LogCat, so logging never
            // throws to the caller.
            try {
                writer.write(level, key, message);
            } catch (Throwable t) {
                Log.e("PersistableFxLog", "Exception while writing to log.", t);
            }
        }
    }

    /**
     * Write a log message with exception.
     * 
     * @param level
     * @param key
     * @param message
     */
    protected void writeLogWithException(LogLevel level, String key, String message, Throwable t) {
        if (writer != null) {
            try {
                // The message, the exception line and each stack frame are separate write calls.
                // Only t's own frames are written, not those of its causes.
                writer.write(level, key, message);
                // write exception log
                writer.write(level, key, "Exception " + t.getClass().getName() + ": " + t.getLocalizedMessage());
                for (StackTraceElement e : t.getStackTrace()) {
                    String msg = e.getClassName() + "#" + e.getMethodName() + " (" + e.getFileName() + ", "
                    + e.getLineNumber() + ")";
                    writer.write(level, key, msg);
                }
            } catch (Throwable t1) {
                Log.e("PersistableFxLog", "Exception while writing to log.", t1);
            }
        }
    }

}
