package com.telradex.pdf;

/**
 * Indirect object whose content is a PdfDictionary, mirrored in dict for direct access.
 */
public class PdfDictObject extends PdfIndirectObject {
	protected PdfDictionary dict;
	
	/** 
	 * create dictionary object.
	 * @param type the type
	 * @param header the header
	 * @param subtype the subtype
	 */
	public PdfDictObject(PdfObjectHeader header, PdfName type, PdfName subtype) {
		super(header);
		dict = new PdfDictionary(type, subtype);
		super.setContent(dict);
	}

	/** 
	 * create dictionary object.
	 * @param type the type
	 * @param header the header
	 */
	public PdfDictObject(PdfObjectHeader header, PdfName type) {
		super(header);
		dict = new PdfDictionary(type);
		super.setContent(dict);
	}
	
	/** 
	 * create dictionary object.
	 * @param header the header
	 */
	public PdfDictObject(PdfObjectHeader header) {
		super(header);
		dict = new PdfDictionary();
		super.setContent(dict);
	}
	
	/**
	 * The content is stored before the cast, so non-dictionary content is kept even though
	 * ClassCastException is thrown.
	 */
	public void setContent(PdfObject content) {
		super.setContent(content); 
		this.dict = (PdfDictionary)content;		
	}
	
	/** 
	 * get the dictionary.
	 * @return dict the dict
	 */
	public PdfDictionary getDict() {
		return dict;
	}
}
