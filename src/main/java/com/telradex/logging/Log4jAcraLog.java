/*
 * Routes ACRA's internal logging into log4j through a single logger named after the ACRALog
 * interface. Verbose maps to trace, and debug, info, warn and error map to their log4j
 * counterparts. Every tag argument is ignored, so all ACRA output lands under that one logger
 * name. The constructor announces the switch both to LogCat and to log4j.
 */
package com.telradex.logging;

import android.util.Log;

import org.acra.log.ACRALog;
import org.apache.log4j.Logger;

final class Log4jAcraLog implements ACRALog {

    Logger logger;

    Log4jAcraLog() {
        logger = Logger.getLogger(ACRALog.class);
        Log.w(LogConfigurator.TAG + ".ACRALog4j", "ACRA will log to log4j from now on");
        logger.warn("ACRA will log to log4j from now on");
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        logger.trace(msg, tr);
        // Every method returns 0 regardless of what was logged.
        return 0;
    }

    @Override
    public int v(String tag, String msg) {
        logger.trace(msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        logger.debug(msg, tr);
        return 0;
    }

    @Override
    public int d(String tag, String msg) {
        logger.debug(msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        logger.info(msg, tr);
        return 0;
    }

    @Override
    public int i(String tag, String msg) {
        logger.info(msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        logger.warn(msg, tr);
        return 0;
    }

    @Override
    public int w(String tag, Throwable tr) {
        // This overload has no message text, so an empty string is passed.
        logger.warn("", tr);
        return 0;
    }

    @Override
    public int w(String tag, String msg) {
        logger.warn(msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        logger.error(msg, tr);
        return 0;
    }

    @Override
    public int e(String tag, String msg) {
        logger.error(msg);
        return 0;
    }

    @Override
    public String getStackTraceString(Throwable tr) {
        // Logs the throwable at trace level, then returns Android's formatted stack trace.
        logger.trace("getStackTraceString:", tr);
        return Log.getStackTraceString(tr);
    }
}
