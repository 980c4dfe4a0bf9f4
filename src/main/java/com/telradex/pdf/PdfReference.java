package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfReference extends PdfObjectHeader {
	/**
	 * Copies number, generation and store from the header.
	 */
	public PdfReference(PdfObjectHeader header) {
		number = header.getNumber();
		generation = header.getGeneration();
		store = header.getStore();
	}

	/** 
	 * @return the generation
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * toString.
	 * @return PdfReferenceString
	 */
	public String toString() {
		// Text "n g R"; for example 12 0 gives "12 0 R". The inherited equals and hashCode use
		// this text, so a reference never equals its header.
		return new StringBuilder().append(number).append(" ")
				.append(generation).append(" R").toString();
	}

	/** 
	 * write the reference text.
	 * @param out out
	 */
	public void write(ByteOutputWriter out) {
		out.writeText(new StringBuilder().append(number).append(" ")
				.append(generation).append(" R").toString());
	}

}
