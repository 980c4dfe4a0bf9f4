/*
 * Represents a single page dictionary whose media box, parent and contents are set through
 * setters. PageTree.addPage calls setParent, so a page added to a tree needs no separate parent
 * call. The remaining name constants are keys for callers to use directly.
 */
package com.telradex.pdf.document;

import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfReference;
import com.telradex.pdf.encoding.PdfRectangle;

public class PdfPage extends PdfDictObject {


    /**
     * keys
     */
    public final static PdfName MEDIA_BOX = new PdfName("MediaBox");

    public final static PdfName PARENT = new PdfName("Parent");
    public final static PdfName RESOURCES = new PdfName("Resources");
    public final static PdfName CONTENTS = new PdfName("Contents");
    public final static PdfName CROP_BOX = new PdfName("CropBox");
    public final static PdfName ROTATE = new PdfName("Rotate");
    public final static PdfName THUMB = new PdfName("Thumb");

    public final static PdfName ANNOTS = new PdfName("Annots");
    public final static PdfName BEADS = new PdfName("B");
    public final static PdfName DURATION = new PdfName("Dur");
    public final static PdfName HIDDEN = new PdfName("Hid");
    public final static PdfName TRANSITION = new PdfName("Trans");
    public final static PdfName ADDITIONAL_ACTIONS = new PdfName("AA");


    public final static PdfName PAGE_TYPE = new PdfName("Page");

    public PdfPage() {
        this(new PdfObjectHeader());
    }


    public PdfPage(PdfObjectHeader header) {
        // Hands PAGE_TYPE to PdfDictObject, the same way PageTree and DocumentCatalog hand over
        // their own names.
        super(header,PAGE_TYPE);
    }

    public void setMediaBox(PdfRectangle rectangle){
        dict.put(MEDIA_BOX,rectangle);
    }



    public void setParent(PdfReference parent) {
        dict.put(PARENT, parent);
    }

    /**
     * Takes a reference, so the content stream, such as an IndirectStream, is written as its own
     * body object.
     */
    public void setContents(PdfReference contents){
        dict.put(CONTENTS, contents);
    }

}
