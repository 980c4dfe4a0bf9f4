package com.telradex.pdf;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.util.io.GrowableMatrix;

public class PdfObjectStore implements PdfObjectResolver {
	/** Log this class. */
	private static FxLog log = LogFactory.getLogger( PdfObjectStore.class );

	protected GrowableMatrix registry = new GrowableMatrix();
	/**
	 * Starts at 1 because valid headers need a number > 0.
	 */
	protected int counter = 1;
	
	/** 
	 * create store; numbering starts at 1.
	 */
	public PdfObjectStore() {
		counter = 1;
	}

	/**
	 * Every header created here has generation 0.
	 */
	public PdfObjectHeader createReference() {
		return new PdfObjectHeader(nextNumber(),0,this);
	}

	/** 
	 * @return the next object number
	 */
	public int nextNumber() {
		// Post-increment: the first call returns 1.
		return counter++;
	}
	
	/** 
	 * register an object under number and generation of the header.
	 * @param header header
	 * @param obj obj
	 * @return the previously registered object, or null if the header is invalid
	 */
	public PdfIndirectObject register(PdfObjectHeader header, PdfIndirectObject obj) {
		// Invalid headers are ignored and give null.
		if( false == header.isValid()) {
			return null;
		}
		int number = header.getNumber();
		int generation = header.getGeneration();
		// Keyed by number and generation; a null obj overwrites the slot.
		PdfIndirectObject ret = (PdfIndirectObject)registry.put(number, generation, obj);
		if (log.isTraceEnabled()) {
			log.debug
			(
				new StringBuilder("register:")
				.append(header.toString())
				.append(":")
				.append((obj == null) ? "" : obj.getClass().getName())
				.toString()
			);
		}
		return ret;
	}
}
