/*
 * Holds the document information dictionary, whose entries are set through setters keyed by the
 * name constants. Unlike the catalog, page and page tree objects, it passes no type name to its
 * superclass.
 */
package com.telradex.pdf.document;

import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfString;

public class DocumentInfo extends PdfDictObject {


    /**
     * keys
     */
    public final static PdfName AUTHOR = new PdfName("Author");
    public final static PdfName CREATION_DATE = new PdfName("CreationDate");
    public final static PdfName MOD_DATE = new PdfName("ModDate");
    public final static PdfName CREATOR = new PdfName("Creator");
    public final static PdfName PRODUCER = new PdfName("Producer");
    public final static PdfName TITLE = new PdfName("Title");
    public final static PdfName SUBJECT = new PdfName("Subject");
    public final static PdfName KEYWORDS = new PdfName("Keywords");


    public DocumentInfo() {
        this(new PdfObjectHeader());
    }


    public DocumentInfo(PdfObjectHeader header) {
        super(header);
    }


    /**
     * Replaces the argument with a new string made of its value plus a fixed suffix, so the stored
     * Creator is never the passed object; a null argument throws NullPointerException.
     */
    public void setCreator(PdfString creator) {
        creator = new PdfString(creator.getValue() + " using Acme Docs");
        dict.put(CREATOR, creator);
    }

    public void setTitle(PdfString title) {
        dict.put(TITLE, title);
    }



}
