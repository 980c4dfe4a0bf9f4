/*
 * Builds the page tree node that lists pages in its Kids array and keeps Count in step with it.
 * addPage ties both directions together: the page's reference goes into Kids, and the tree's
 * reference becomes the page's Parent.
 */
package com.telradex.pdf.document;

import com.telradex.pdf.PdfArray;
import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfInteger;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;

public class PageTree extends PdfDictObject {

    /**
     * keys
     */
    public final static PdfName KIDS = new PdfName("Kids");
    public final static PdfName COUNT = new PdfName("Count");
    public final static PdfName PARENT = new PdfName("Parent");
    public final static PdfName PAGES = new PdfName("Pages");
    public final static PdfName MEDIA_BOX = new PdfName("MediaBox");
    public final static PdfName RESOURCES = new PdfName("Resources");
    public final static PdfName CROP_BOX = new PdfName("CropBox");
    public final static PdfName ROTATE = new PdfName("Rotate");


    public final static PdfName DURATION = new PdfName("Dur");
    public final static PdfName HIDDEN = new PdfName("Hid");
    public final static PdfName TRANSITION = new PdfName("Trans");

    public PageTree() {
        this(new PdfObjectHeader());
    }

    public PageTree(PdfObjectHeader header) {
        super(header, PAGES);
        // Kids must exist before addPage, which casts it to PdfArray and appends to it.
        setKids(new PdfArray());
    }

    public void setKids(PdfArray kids) {
        dict.put(KIDS, kids);
    }

    public void addPage(PdfPage page) {
        PdfArray kids = (PdfArray) dict.get(KIDS);
        kids.add(page.getReference());
        page.setParent(this.getReference());
        // Count is recomputed from the array size rather than incremented, so the third addPage
        // sets Count to 3.
        setCount(new PdfInteger(kids.size()));
    }

    public void setCount(PdfInteger count) {
        dict.put(COUNT, count);
    }

}
