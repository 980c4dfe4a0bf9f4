/*
 * Holds one PDF integer as a long and emits it as plain decimal digits.
 */
package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfInteger extends PdfObject {

	long value;

	public PdfInteger(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	
	/**
	 * Equal only to another PdfInteger holding the same value; any other type gives false.
	 */
	public boolean equals(Object x) {
		return (x instanceof PdfInteger && value == ((PdfInteger)x).value);
	}
	
	public String toString() {
		return Long.toString(value);
	}
	
	public void write(ByteOutputWriter out) {
		out.writeString( Long.toString( value ));
		out.flush();
	}
}
