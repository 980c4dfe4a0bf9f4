package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfName extends PdfObject {

	/**
	 * prefixedText is "/" + text; for example "Type" becomes "/Type".
	 */
	String text, prefixedText;

	/**
	 * create PdfName.
	 * @param x the text
	 */
	public PdfName(String x) {
		text = x;
		prefixedText = "/" + x;
	}

	/**
	 * get the text without prefix.
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * hashcode.
	 * @return hash of the prefixed text
	 */
	public int hashCode() {
		return prefixedText.hashCode();
	}

	/**
	 * Equality and hashCode both use prefixedText, so equal names work as HashMap keys.
	 */
	public boolean equals(Object x) {
		return (x instanceof PdfName && 0 == prefixedText
				.compareTo(((PdfName) x).prefixedText));
	}

	public String toString() {
		return prefixedText;
	}

	public void write(ByteOutputWriter out) {
		out.writeText(prefixedText);
		out.flush();
	}
}
