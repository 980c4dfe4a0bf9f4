/*
 * Holds one PDF boolean and emits it as the bare keyword true or false.
 */
package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfBoolean extends PdfObject {

	boolean value;

	/**
	 * create PdfBoolean.
	 * @param value the value
	 */
	public PdfBoolean(boolean value) {
		this.value = value;
	}
	
	
	public String toString() {
		return (value) ? "true" : "false";
	}
	
	public void write(ByteOutputWriter out) {
		// Writes the same keyword toString gives, then flushes the writer.
		if (value) {
			out.writeText("true");
			out.flush();
		} else {
			out.writeText("false");
			out.flush();
		}
	}
}
