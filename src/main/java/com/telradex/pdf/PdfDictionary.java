package com.telradex.pdf;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.util.io.ByteOutputWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Entries keyed by PdfName; orderedKeys fixes the output order. Type and Subtype are fields, not
 * entries, and are always written first.
 */
public class PdfDictionary extends PdfObject {
	private static FxLog log = LogFactory.getLogger(PdfDictionary.class);

	public static final PdfName typeKey = new PdfName("Type");
	public static final PdfName subtypeKey = new PdfName("Subtype");

	HashMap<PdfName, PdfObject> entries = new HashMap<PdfName, PdfObject>();
	ArrayList<PdfName> orderedKeys = new ArrayList<PdfName>();
	PdfName type;
	PdfName subtype;

	/** 
	 * create dictionary without type.
	 */
	public PdfDictionary() {
		this(null, null);
	}

	/** 
	 * create dictionary.
	 * @param type the type
	 */
	public PdfDictionary(PdfName type) {
		this(type, null);
	}
	
	
	/**
	 * create dictionary.
	 * @param type the type
	 * @param subtype the subtype
	 */ 
	public PdfDictionary(PdfName type, PdfName subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	/**
	 * set the type.
	 * @param type the type
	 */
	public void setType(PdfName type) {
		this.type = type;
	}

	/** 
	 * set the subtype.
	 * @param subtype the subtype
	 */
	public void setSubtype(PdfName subtype) {
		this.subtype = subtype;
	}

	/** 
	 * put an entry; a null object removes it.
	 * @param name the key
	 * @param object the object
	 * @return the previous object
	 */
	public PdfObject put(PdfName name, PdfObject object) {
		// A null object removes the key from both the map and the order list.
		PdfObject ret = null;
		if (object == null) {
			orderedKeys.remove(name);
			ret = entries.remove(name);
		} else {
			// A replaced key keeps its original position in orderedKeys.
			ret = entries.put(name, object);
			if (ret != null) {
				if (log.isTraceEnabled()) {
					log.debug("put:" + name + " was " + ret);
				}
				
				int ordinal = 0;
				for (final PdfName array : orderedKeys) {
					if (name.equals(array)) {
						break;
					}

					ordinal++;
				}

				final int index;
				if (ordinal < orderedKeys.size()) {
					index = ordinal;
				} else {
					index = -1;
				}

				orderedKeys.set(index, name);

			} else {
				// New keys are appended, so output follows insertion order.
				orderedKeys.add(name);
			}
		}
		return ret;
	}

	/** 
	 * get PdfObject for name.
	 * @param name name
	 * @return obj 
	 */
	public PdfObject get(PdfName name) {
		// Returns null for an absent key; Type and Subtype are not found here.
		return (PdfObject) entries.get(name);
	}

	/**
	 * toString.
	 * @return the string
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("<< ");
		if (type != null) {
			buffer.append(typeKey.toString());
			buffer.append(' ');
			buffer.append(type.toString());
			buffer.append('\n');
		}
		if (subtype != null) {
			buffer.append(subtypeKey.toString());
			buffer.append(' ');
			buffer.append(subtype.toString());
			buffer.append('\n');
		}
		Iterator i = orderedKeys.iterator();
		while (i.hasNext()) {
			PdfName name = (PdfName) i.next();
			PdfObject obj = (PdfObject) entries.get(name);
			buffer.append(name.toString());
			buffer.append(' ');
			buffer.append(obj.toString());
			buffer.append('\n');
		}
		buffer.append(">>\n");
		return new String(buffer);
	}

	/**
	 * write Dictionary to OutputWriter.
	 * @param out the writer
	 */
	public void write(ByteOutputWriter out) {
		// Writes "<< ", then Type and Subtype, then each entry on its own line, then ">>\n".
		out.writeText("<< ");
		if (type != null) {
			out.writeText(typeKey.toString());
			out.writeChar(' ');
			out.writeText(type.toString());
			out.writeChar('\n');
		}
		if (subtype != null) {
			subtypeKey.write(out);
			out.writeChar(' ');
			out.writeText(subtype.toString());
			out.writeChar('\n');
		}
		
		out.flush();
		
		Iterator i = orderedKeys.iterator();
		while (i.hasNext()) {
			PdfName name = (PdfName) i.next();
			PdfObject obj = (PdfObject) entries.get(name);
			name.write(out);
			out.writeChar(' ');
			out.flush();
			obj.write(out);
			out.writeChar('\n');
			out.flush();
		}
		out.writeText(">>\n");
		out.flush();
	}
}
