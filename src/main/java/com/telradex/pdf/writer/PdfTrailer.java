/*
 * Writes the PDF trailer: the trailer keyword, a dictionary of Size, Root and Info entries set by
 * callers, then startxref with the cross-reference offset and the end-of-file marker.
 * DocumentWriter sets startXref just before writing, once header and body sizes are known.
 */
package com.telradex.pdf.writer;

import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfInteger;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObject;
import com.telradex.pdf.PdfObjectResolver;
import com.telradex.pdf.PdfReference;
import com.telradex.util.io.ByteOutputWriter;

public class PdfTrailer extends PdfObject {
	
	public final static PdfName SIZE = new PdfName("Size");
	public final static PdfName PREV = new PdfName("Prev");
	public final static PdfName ROOT = new PdfName("Root");
	public final static PdfName INFO = new PdfName("Info");
	public final static PdfName ID = new PdfName("ID");
	public final static PdfName ENCRYPT = new PdfName("Encrypt");


	PdfDictionary dictionary;
	int startXref;
    PdfObjectResolver context;

	/**
	 * Leaves startXref at 0 until setStartXref is called, whereas the no-argument constructor
	 * starts it at -1.
	 */
	public PdfTrailer(PdfObjectResolver context) {
		dictionary = new PdfDictionary();
		this.context = context;

	}
	public PdfTrailer(int startXref) {
		dictionary = new PdfDictionary();
		this.startXref = startXref;
	}
	public PdfTrailer() {
		this(-1);
	}
	public void setSize(PdfInteger size) {
		dictionary.put(SIZE, size);
	}
	public void setRoot(PdfReference root) {
		dictionary.put(ROOT, root);
	}
	public void setInfo(PdfReference info) {
		dictionary.put(INFO, info);
	}
	public void setStartXref(int startXref) {
		this.startXref = startXref;
	}

	@Override
	public String toString() {
		return "trailer\n" + dictionary.toString() + "startxref\n" + startXref + "\n%%EOF\n";
	}
    @Override
    public void write(ByteOutputWriter out){
        // Emits the same text that toString returns.
        out.writeText("trailer\n" + dictionary.toString() + "startxref\n" + startXref + "\n%%EOF\n");
    }
}
