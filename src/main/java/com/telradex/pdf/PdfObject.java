package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfObject implements Cloneable {
	public PdfObject() {
		// nothing
	}

	/** 
	 * write the text form.
	 * @param out the writer
	 */
	public void write(ByteOutputWriter out) {
		// Writes toString(), which is empty here; subclasses override it.
		out.writeText(toString());
	}

	/** 
	 * @return the text form, empty here
	 */
	public String toString() {
		return "";
	}
}
