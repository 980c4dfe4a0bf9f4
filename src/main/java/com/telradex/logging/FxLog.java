package com.telradex.logging;

/**
 * Only trace, debug and info have enabled checks. Fatal takes no cause.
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

	public void warn(Object message);

	public void warn(Object message, Throwable cause);

	public void error(Object message);

	public void error(Object message, Throwable cause);

	public void fatal(Object message);

}
