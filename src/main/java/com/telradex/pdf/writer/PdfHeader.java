/*
 * Produces the PDF version line that opens the file, version 1.2 by default.
 */
package com.telradex.pdf.writer;

import com.telradex.util.io.ByteOutputWriter;

public class PdfHeader {

	public String signature = "%PDF";
	int majorVersion;
	int minorVersion;

	public PdfHeader(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public PdfHeader() {
		this(1,2);
	}

	@Override
	public String toString() {
		// Gives, for example, "%PDF-1.2 " followed by a carriage return and a fixed comment line
		// ending in CR LF.
		String result = signature + "-" + majorVersion + "." + minorVersion +  " \r%\u00e2\u00e3\u00cf\u00d3\r\n";
		return result;
	}
    public void write(ByteOutputWriter out){
	    out.writeText(this.toString());
        out.flush();
    }

}
