package com.telradex.logging;

import java.io.File;
import java.io.IOException;

/**
 * Interface for a log writer.
 * 
 * 
 */
public interface LogWriter {

	/**
	 * Write a log message.
	 * 
	 * @param level
	 * @param key
	 * @param message
	 * @throws IOException 
	 */
	public void write(LogLevel level, String key, String message) throws IOException;
	
	/**
	 * Get the log file associated with this writer (if possible).
	 * 
	 * @return the log file
	 */
	public File getFile();

}
