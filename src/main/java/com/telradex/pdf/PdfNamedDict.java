package com.telradex.pdf;

public class PdfNamedDict extends PdfDictObject {
	public static final PdfName nameKey = new PdfName("Name");
	
	protected PdfName name;

	/** 
	 * create named dictionary object.
	 * @param header header
	 * @param name name
	 * @param type type
	 * @param subtype subtype
	 */
	public PdfNamedDict(PdfObjectHeader header, PdfName name, 
			PdfName type, PdfName subtype) {
		super(header, type, subtype);
		if (name != null) {
			setName(name);
		}
	}
	
	
	/** 
	 * create named dictionary object.
	 * @param header header
	 * @param name name
	 */
	public PdfNamedDict(PdfObjectHeader header, PdfName name) {
		super(header);
		if (name != null) {
			setName(name);
		}
	}
	
	/** 
	 * set the name.
	 * @param name name
	 */
	public void setName(PdfName name) {
		// The name is kept both as the /Name entry and in the field.
		super.dict.put(PdfNamedDict.nameKey, name);
		this.name = name;
	}
	
	public void setContent(PdfObject content) {
		super.setContent(content);
		// Re-read from the new dictionary: null if /Name is absent, and ClassCastException if it
		// is not a name.
		this.name = (PdfName) super.dict.get(PdfNamedDict.nameKey);
	};

}
