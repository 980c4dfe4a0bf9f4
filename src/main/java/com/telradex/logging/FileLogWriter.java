/*
 * Appends timestamped log lines to a text file, on external package storage when available and in
 * the app's internal files directory otherwise. write formats each entry under a lock shared by
 * all instances. appendToFile then creates missing directories, trims the file once it passes its
 * size limit, and appends. The file is resolved lazily and needs a context set in LogFactory
 * first.
 */
package com.telradex.logging;

import android.content.Context;

import com.telradex.android.app.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * {@link LogWriter} writing to a file.
 * 
 * This implementation writes the log output to a text file directly.
 * 
 * 
 */
public class FileLogWriter implements LogWriter {

	/**
	 * When true, getDefaultFile tries external package storage before the internal files
	 * directory.
	 */
	private static boolean useCacheDir = true;
	private static String fileName = "log.txt";
	private static int maxSizeKb = 500;
	private static int trimToKb = 100;
	private File file;
	
	/**
	 * Static, so writes and trims from every instance are serialized together.
	 */
	private static Object lock = new Object();

	@Override
	public File getFile() {
		
	    if(file==null) {
	        file = getDefaultFile();
	    }
		return file;
	}
	
	public static File getDefaultFile() {
		File file = null;
		final Context context = getContext();
		if(useCacheDir){
			file = new ExternalStorage(context).getPackageDir(fileName);			
		}
		if(file==null) {
			File cacheDir = context.getFilesDir();
			file = new File(cacheDir, fileName);
		}
		return file;
	}


	@Override
	public void write(LogLevel level, String name, String message)
			throws IOException {
	    synchronized(lock) {
    		DateFormat df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
    		String date = df.format(new Date());
    		String levelName = level.toString();
    		// Each entry starts with a newline rather than ending with one.
    		appendToFile(getFile(), "\n"+date+"["+name+"] <"+levelName+"> "+message);
	    }
	}

	// keeps only the last trimToKb kilobytes once the file exceeds maxSizeKb
	private static void trimFile(File file) throws IOException {
		// Example: a 600 KB file is 614400 bytes, which is over 512000, so the first 512000 bytes
		// are skipped and the last 102400 are kept.
		long max = maxSizeKb*1024;
		long length = file.length();
		if (length - max > 0) {
			File f = new File(file.getParentFile(), fileName+".tmp");
			FileInputStream fis = new FileInputStream(file);
			FileOutputStream fos = new FileOutputStream(f);
			fis.skip(length - trimToKb*1024);
			byte[] buffer = new byte[4096];
			while (fis.available() > 0) {
				final int read = fis.read(buffer);
				if (read > 0) {
					fos.write(buffer, 0, read);
				}
			}
			fis.close();
			fos.close();
			// The temp copy replaces the original, and the final delete removes the temp file if
			// the rename left it behind.
			file.delete();
			f.renameTo(file);
			f.delete();
		} 
	}

	private void appendToFile(File file, String message)
			throws IOException {
		final File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// Trimming runs before the append, so the file can exceed the limit by one message.
		trimFile(file);
		FileOutputStream fos = new FileOutputStream(file, true);
		fos.write(message.getBytes());
		fos.close();
	}
	
	private static Context getContext() {
    	final Context context = LogFactory.getAppContext();
    	if(context==null) {
    		throw new IllegalStateException("Context not set. Hint: You need to set a Context using FxLogFactory.setContext(Context).");
    	}
    	return context;
    }


}
