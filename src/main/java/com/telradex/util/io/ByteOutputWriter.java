/*
 * Writes text to an OutputStream as one byte per char and keeps two counters. totalBytes covers
 * the writer's whole life, while bytesSinceReset is zeroed by resetCount. The string, object and
 * array writers all pass through writeChars, whereas writeChar and writeBytes write directly. On
 * an IOException, writeChars logs it and rethrows it wrapped in a RuntimeException; writeChar,
 * writeBytes, flush and close only set the failed flag.
 */
package com.telradex.util.io;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A byte stream writer based on an OutputStream. Text is written as bytes.
 * Chars are converted by taking only their lowest byte.
 * 
 */
public class ByteOutputWriter {
	private static FxLog log = LogFactory.getLogger(ByteOutputWriter.class);
	OutputStream out;
	boolean failed;
	int totalBytes;
	int bytesSinceReset;

	/**
	 * Create an Writer writing the Bytes to this OutputStream
	 * 
	 * @param out
	 *            a stream to write to
	 */
	public ByteOutputWriter(OutputStream out) {
		super();
		this.out = out;
		this.failed = false;
		this.totalBytes = 0;
		this.bytesSinceReset = 0;
	}

	/** write a substring */
	public void writeSubstring(java.lang.String s, int off, int cnt) {
		char[] data;
		data = s.toCharArray();
		writeChars(data, off, cnt);
	}

	/** write a String */
	public void writeString(java.lang.String text) {
		writeSubstring(text, 0, text.length());
	}

	/** Write this much from an array of characters. */
	public void writeChars(char[] cb, int off, int len) {
		byte[] out;
		int i;
		int c;
		if (cb.length <= len)
			len = cb.length;
		out = new byte[len];
		for (i = 0; i < len; i++) {
			// Keeps the low 8 bits and maps 128..255 into the signed byte range. For example, 'é'
			// (233) becomes -23 and '€' (U+20AC) keeps 0xAC, which is -84, so any higher bits are
			// lost.
			c = (char) ((int) cb[i + off] & 255);
			if (c > 127)
				c = c - 256;
			out[i] = (byte) c;
		}
		// Both counters grow before the write, so bytes from a failed write are still counted.
		totalBytes += len;
		bytesSinceReset += len;
		try {
			this.out.write(out);
		} catch (java.io.IOException e) {
			this.failed = true;
			log.error("error " + e);
			throw new RuntimeException(e);
		}
	}

	public void writeAllChars(char[] cb) {
		writeChars(cb, 0, cb.length);
	}

	public void writeText(String text) {
		writeString(text);
	}

	/**
	 * Writes the object's toString text, so a null object throws NullPointerException.
	 */
	public void writeObject(Object object) {
		writeCharArray(object.toString().toCharArray());
	}

	public void writeCharArray(char[] cb) {
		writeAllChars(cb);
	}

	/**
	 * Write a single character as its lowest byte.
	 * 
	 * @param c
	 *            a character
	 */
	public void writeChar(char c) {
		byte[] out = new byte[1];
		// Uses the same low-byte truncation as writeChars, so 'é' is written as -23.
		int x = (char) ((int) c & 255);
		out[0] = (byte) (x > 127 ? x - 256 : x);
		totalBytes++;
		bytesSinceReset++;
		try {
			this.out.write(out);
		} catch (java.io.IOException e) {
			this.failed = true;
		}
	}

	/**
	 * Flush and close the underlying stream.
	 */
	public void close() {
		// Clears failed first, so after close the flag reflects only whether flush or close threw.
		this.failed = false;
		try {
			this.out.flush();
			this.out.close();
		} catch (java.io.IOException e) {
			this.failed = true;
		}
	}

	/**
	 * Flush the underlying stream.
	 */
	public void flush() {
		try {
			this.out.flush();
		} catch (java.io.IOException e) {
			this.failed = true;
		}
	}

	public void writeBytes(byte[] data, int from, int to) {
		try {
			totalBytes += to;
			bytesSinceReset += to;
			out.write(data, from, to);
		} catch (java.io.IOException e) {
			System.err.println("error " + e);
			this.failed = true;
		}
	}

	public int getTotalBytes() {
		return this.totalBytes;
	}

	public int getBytesSinceReset() {
		return this.bytesSinceReset;
	}

	/**
	 * Zeroes only bytesSinceReset; totalBytes keeps counting across resets.
	 */
	public void resetCount() {
		this.bytesSinceReset = 0;
	}

}
