package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfReal extends PdfObject {
	double value;
	
	public PdfReal(double value) {
		this.value = value;
	}
	
	public boolean equals(Object x) {
		return (x instanceof PdfReal && value == ((PdfReal)x).value);
	}

	
	/**
	 * Magnitudes up to 0.0001 print as "0" with no sign. Example: 3.5 gives prefix "3", suffix
	 * 50000, "0000050000".substring(5, 9) = "5000", so "3.5000", trimmed to "3.5".
	 */
	public String toString() {
		String ret;
		double tmpval = value;
		
		int isNegative = 0;
		if (tmpval < 0) {
			isNegative = 1;
			tmpval *= -1;
		}
		
		if (tmpval <= 0.0001) {  //isZero
			ret = "0";
		} else {
			int prefix = (int)(tmpval); // break into prefix and suffix parts
    		String prefixStr = String.valueOf(prefix);
        	
			int oldlen = prefixStr.length();

			// The cast truncates; it does not round.
			int suffix = (int) ((tmpval - prefix) * 100000); // get 5 decimal digits
			ret = "00000" + suffix;
			int newlen = ret.length();
			// A prefix of six or more digits is printed without decimals.
			if (6 - oldlen > 0) {
				// keep 6 digits altogether
				ret = ret.substring(newlen - 5, newlen - oldlen);
	    
				ret = prefixStr + "."
					+ ret; // catenate parts
				
				// remove trailing zeroes on other side of decimal
				ret = trimZeros(ret); 
			} else {
				ret = prefixStr;
			}
			if (isNegative == 1) {
				ret = "-" + ret;
			}
		}
		return ret;
	}

	/* in = 0.00 => return = 0   */
	private String trimZeros(String inStr) {
		// The caller always passes text containing ".", so the scan stops there at the latest;
		// "3.000" becomes "3".
		final int end = inStr.length() - 1;
		int cursor = end;
		for (; inStr.charAt(cursor) == '0'; cursor--) {
			// find last nonzero
		}
		if (inStr.charAt(cursor) == '.') { // if we land on a dot, skip forward
			cursor--;
		}
		final int hi = cursor + 1;
	
		return inStr.substring(0, hi);
	}

	
	public void write(ByteOutputWriter out) {
		out.writeText(this.toString());
		out.flush();
	}
}
