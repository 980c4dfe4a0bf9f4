/*
 * Adapts FxLog to a log4j Logger looked up by name. Every call is passed straight through, so
 * level filtering and output follow log4j's configuration for that logger and its parents, not the
 * LogLevel given to the constructor.
 */
package com.telradex.log.log4j;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogLevel;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jLogger implements FxLog, Serializable {

    protected String name;
    private Logger logger;
    private LogLevel level;

    public Log4jLogger() {
    }

    public Log4jLogger(String name, LogLevel level) {
        this.name = name;
        this.level = level;
        // log4j returns the same Logger for the same name, so instances with equal names share one
        // configuration.
        logger = Logger.getLogger(name);
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public void trace(Object message) {
        logger.trace(message);
    }

    @Override
    public void trace(Object message, Throwable e) {
        logger.trace(message, e);
    }


    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(Object message) {
        logger.debug(message);
    }

    @Override
    public void debug(Object message, Throwable e) {
        logger.debug(message, e);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public void info(Object message) {
        logger.info(message);
    }

    @Override
    public void info(Object message, Throwable e) {
        logger.info(message, e);
    }

    @Override
    public boolean isWarnEnabled() {
        // True when the effective level, inherited from a parent if not set here, is WARN or
        // lower, such as INFO or DEBUG; false when it is ERROR.
        return Level.WARN.isGreaterOrEqual(logger.getEffectiveLevel());
    }

    @Override
    public void warn(Object message) {
        logger.warn(message);
    }

    @Override
    public void warn(Object message, Throwable e) {
        logger.warn(message, e);
    }

    /**
     * error and fatal make no level check here; log4j itself discards the message when that level
     * is off.
     */
    @Override
    public void error(Object message) {
        logger.error(message);
    }

    @Override
    public void error(Object message, Throwable e) {
        logger.error(message, e);
    }

    @Override
    public void fatal(Object message) {
        logger.fatal(message);
    }

    @Override
    public void fatal(Object message, Throwable e) {
        logger.fatal(message, e);
    }

}
