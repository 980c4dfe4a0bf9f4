/*
 * Runtime exception whose getCause reports the protected cause field, which is never assigned
 * here.
 */
package com.telradex.logging;

public class LogException extends RuntimeException {
	
	protected Throwable cause;

	public LogException() {
		super();
	}
	
	public Throwable getCause() {
		return cause;
	}
}
