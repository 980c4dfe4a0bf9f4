package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered PDF array, written as " [ a b ]": a leading space, and a space after every item.
 */
public class PdfArray extends PdfObject {

	ArrayList<PdfObject> items = new ArrayList<PdfObject>();
	
	/**
	 * add PDF object.
	 * @param x the object
	 */
	public void add(PdfObject x) {
		items.add(x);
	}
	
	/**
	 * get PDF object.
	 * @param index array index
	 * @return object
	 */
	public PdfObject get(int index) {
		return items.get(index);		
	}
	
	/**
	 * replace PDF object.
	 * @param x the object
	 * @param index array index
	 */
	public void set(PdfObject x, int index) {
		items.set(index, x);		
	}
	
	/** 
	 * number of items.
	 * @return item count
	 */
	public int size() {
		return items.size();
	}
	
	
	/**
	 * Same layout as write. Example: items 1 and 2 give " [ 1 2 ]".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append(' ');
		buffer.append('[');
		buffer.append(' ');
		Iterator i = items.iterator();
		while (i.hasNext()) {
			PdfObject next = (PdfObject)i.next();
			buffer.append(next.toString());
			buffer.append(' ');			
		}
		buffer.append(']');
		return new String(buffer);
	}
	
	public void write(ByteOutputWriter out) {
		out.writeChar(' ');
		out.writeChar('[');
		out.writeChar(' ');
		// Flushes after the opening bracket and after every item.
		out.flush();
		Iterator i = items.iterator();
		while (i.hasNext()) {
			PdfObject next = (PdfObject)i.next();
			next.write(out);
			out.writeChar(' ');		
			out.flush();
		}
		out.writeChar(']');	
		out.flush();
	}
}
