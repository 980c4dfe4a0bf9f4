package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

/**
 * Text "n g obj\n". Valid only with a store, number > 0 and generation ≥ 0; the no-argument form
 * (-1, -1, null) is invalid.
 */
public class PdfObjectHeader extends PdfObject {
	
	int number, generation;
	PdfObjectResolver store;

	/** 
	 * create an invalid header.
	 */
	public PdfObjectHeader() {
		this(-1, -1, null);
	}
	
	/** 
	 * create header.
	 * @param number number
	 * @param generation generation
	 * @param store store
	 */
	public PdfObjectHeader(int number, int generation, PdfObjectResolver store) {
		this.number = number;
		this.generation = generation;
		this.store = store;
	}
	
	/** 
	 * check whether the header is valid and belongs to the resolver.
	 * @param resolver resolver
	 * @return true if registered with resolver
	 */
	public boolean isRegisteredWith(PdfObjectResolver resolver) {
		return isValid() && resolver == store;
	}
		
	/** 
	 * check the header.
	 * @return true if it has a store, a positive number and a non-negative generation
	 */
	public boolean isValid() {
		return null != store && 0 < number && 0 <= generation;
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
	
	public PdfObjectResolver getStore() {
		return store;
	}
	
	public String toString() {
		return new StringBuilder().append(number).append(" ").append(generation).append(" obj\n").toString();
	}
	
	public void write(ByteOutputWriter out) {
		out.writeText(new StringBuilder().append(number).append(" ").append(generation).append(" obj\n").toString());
	}

	/**
	 * Hash and equality use the text only, so the store is not compared.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	public boolean equals( Object x ) {
		if (! (x instanceof PdfObjectHeader)) {
			return false;
		}
		PdfObjectHeader y = (PdfObjectHeader)x;
		return toString().equals( y.toString() );
	}
	
}
