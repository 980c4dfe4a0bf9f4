package com.telradex.pdf;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.util.io.ByteOutputWriter;

/**
 * Numbered PDF object "n g obj ... endobj". While its header is valid, it is registered in the
 * header's store.
 */
public class PdfIndirectObject extends PdfOffsetObject implements Cloneable {

	/** logger. */
	private static FxLog log = LogFactory.getLogger(PdfIndirectObject.class);

	protected PdfObject content;
	protected PdfObjectHeader header;
	PdfReference reference;

	/** 
	 * create indirect object, registered if the header is valid.
	 * @param header the header
	 */
	public PdfIndirectObject(PdfObjectHeader header) {
		// A header without a store, with a number ≤ 0 or with a negative generation is not
		// registered; the no-argument constructor always produces such a header.
		this.header = header;
		this.reference = new PdfReference(header);
		if (header.isValid()) {
			resolve(this.header, this);
		}
	}

	/** 
	 * create indirect object with an invalid header.
	 */
	public PdfIndirectObject() {
		this(new PdfObjectHeader());
	}

	/**
	 * register the object with the store of the header.
	 * @param header header
	 * @param this_ this_
	 * @return the previously registered object
	 */
	public static PdfIndirectObject resolve(final PdfObjectHeader header, final PdfIndirectObject this_) {
		return header.getStore().register(header, this_);
	}

	/**
	 * set the content.
	 * @param obj obj
	 */
	public void setContent(final PdfObject obj) {
		content = obj;
	}

	/**
	 * get the header.
	 * @return the header
	 */
	public PdfObjectHeader getHeader() {
		return header;
	}

	/**
	 * set and resolve {@link PdfObjectHeader} header.
	 * @param header the new header
	 */
	public void setHeader(final PdfObjectHeader header) {
		if (log.isTraceEnabled()) {
			log.debug("reregister " + header.toString() + " was "
					+ this.header.toString());
		}
		// Registering null clears the old slot before the new header takes it. resolve
		// dereferences getStore(), so the new header must have a store.
		if (this.header.isValid()) {
			resolve(this.header, null);
		}

		this.header = header;
		resolve(this.header, this);
		// Rebuilt so the reference text matches the new number and generation.
		reference = new PdfReference(this.header);
	}

	/** 
	 * get the reference.
	 * @return the reference
	 */
	public PdfReference getReference() {
		if (log.isTraceEnabled()) {
			log.debug("ref=" + reference.toString());
		}
		return reference;
	}

	/**
	 * toString.
	 * @return the object text
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append(header.toString());
		buffer.append(content.toString());
		if (!(content instanceof PdfDictionary)) {
			buffer.append("\n");
		}

		buffer.append("endobj\n");
		// Records the text length as the offset.
		setOffset(buffer.length());
		return new String(buffer);
	}

	public void write(ByteOutputWriter out) {
		// Resetting the counter makes getBytesSinceReset equal to this object's written length.
		out.resetCount();

		header.write(out);

		content.write(out);

		// A dictionary already ends with ">>\n"; only other content needs a newline before endobj.
		if (!(content instanceof PdfDictionary)) {
			out.writeText("\n");
		}
		out.writeText("endobj\n");
		setOffset(out.getBytesSinceReset());
		out.flush();
	}
}
