/*
 * Logging contract for loggers made by LogFactory: each of six severities takes any message
 * object, with an overload that also carries a Throwable. Error and fatal have no enabled check,
 * so callers cannot test those two before building a message.
 */
package com.telradex.logging;

/**
 * Trace, debug, info and warn have enabled checks.
 */
public interface FxLog {

	public void trace(Object message);

	public void trace(Object message, Throwable cause);

	public boolean isTraceEnabled();

	public void debug(Object message);

	public void debug(Object message, Throwable cause);

	public boolean isDebugEnabled();

	public void info(Object message);

	public void info(Object message, Throwable cause);

	public boolean isInfoEnabled();

	public boolean isWarnEnabled();

	public void warn(Object message);

	public void warn(Object message, Throwable cause);

	public void error(Object message);

	public void error(Object message, Throwable cause);

	public void fatal(Object message);

	public void fatal(Object message, Throwable cause);

}
