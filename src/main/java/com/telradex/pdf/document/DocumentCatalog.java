/*
 * Models the root catalog dictionary of a PDF document, filled through setters. The constructor
 * hands the CATALOG name to PdfDictObject. The public name constants supply the keys and page-mode
 * values that callers put into that dictionary. setPages links the catalog to the page tree by
 * reference, so the tree object must already have its own reference when it is set here.
 */
package com.telradex.pdf.document;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfReference;

public class DocumentCatalog extends PdfDictObject {
    private static FxLog log = LogFactory.getLogger(DocumentCatalog.class);

    /* enumerated values of page mode */
    public static final PdfName USE_NONE = new PdfName("UseNone");
    public static final PdfName USE_OUTLINES = new PdfName("UseOutlines");
    public static final PdfName USE_THUMBS = new PdfName("UseThumbs");
    public static final PdfName FULL_SCREEN = new PdfName("FullScreen");

    /* precomputed PdfNames */
    public static final PdfName PAGES = new PdfName("Pages");
    public static final PdfName OUTLINES = new PdfName("Outlines");
    public static final PdfName PAGE_MODE = new PdfName("PageMode");
    public static final PdfName OPEN_ACTION = new PdfName("OpenAction");
    public static final PdfName ACRO_FORM = new PdfName("AcroForm");
    public static final PdfName THREADS = new PdfName("Threads");
    public static final PdfName DESTS = new PdfName("Dests");
    public static final PdfName NAMES = new PdfName("Names");
    public static final PdfName URI = new PdfName("URI");
    public static final PdfName AA = new PdfName("AA");
    public static final PdfName VIEWER_PREFERENCES = new PdfName("ViewerPreferences");
    public static final PdfName CATALOG = new PdfName("Catalog");

    public DocumentCatalog() {
        this(new PdfObjectHeader());
    }

    public DocumentCatalog(PdfObjectHeader header) {
        super(header, CATALOG);
    }


    /**
     * Stores a reference rather than the tree itself, so the page tree must be written as a
     * separate indirect object for the reference to resolve.
     */
    public void setPages(PdfReference pages) {
        dict.put(PAGES, pages);
    }

    public void setViewerPreferences(PdfDictionary viewerPreferences) {
        dict.put(VIEWER_PREFERENCES, viewerPreferences);
    }


}
