package com.telradex.android.fax.data;

/**
 * A StructuredForms object is a DTO that holds the structured form pages
 * of a document.
 * 
 * 
 */
public class StructuredForms {

	/**
	 * Document id of the fax.
	 */
	public String docId;

	public StructuredFormPage formPages[];

	/**
	 * The array is stored without a copy and may be null.
	 */
	public StructuredForms(String docId, StructuredFormPage formPages[]) {
		this.docId = docId;
		this.formPages = formPages;
	}
	
}
