/*
 * Collects the indirect objects of a document in insertion order and writes or renders them one
 * after another. addObject gives an object a fresh number from the shared PdfObjectResolver when
 * its header is not registered with that resolver, so objects built elsewhere get numbered by it.
 * The length field caches the body size and is set back to -1 whenever an object is added.
 */
package com.telradex.pdf.writer;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.pdf.PdfIndirectObject;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfObjectResolver;
import com.telradex.util.io.ByteOutputWriter;

import java.util.Enumeration;
import java.util.Vector;

public class PdfBody {
    private static FxLog log = LogFactory.getLogger(PdfBody.class);


    Vector objects = new Vector();
    PdfObjectResolver idGenerator;
    long length;

    public PdfBody(PdfObjectResolver numberGenerator) {
        this.idGenerator = numberGenerator;
        length = -1;
    }

    public void addObject(PdfIndirectObject object) {
        length = -1;
        addObject(object, false);
    }



    /**
     * With renumber false, an unregistered header is replaced through createReference while a
     * registered one is kept; with renumber true, the header is left untouched.
     */
    public void addObject(PdfIndirectObject object, boolean renumber) {
        length = -1;
        if (!renumber) {
            /*
                only set a new header if the current one is not
                registered with the id generator
            */

            PdfObjectHeader header = object.getHeader();
            if (!header.isRegisteredWith(idGenerator)) {
                if (log.isTraceEnabled()) {
                    log.debug("id_valid==" + header.isRegisteredWith(idGenerator) + " before " + header.toString());
                }
                object.setHeader(idGenerator.createReference());
                if (log.isTraceEnabled()) {
                    header = object.getHeader();
                    log.debug("id_valid==" + header.isRegisteredWith(idGenerator) + " after " + header.toString());
                }
            } else {
                if (log.isTraceEnabled()) {
                    log.debug("id was valid :" + header.isRegisteredWith(idGenerator) + " after " + header.toString());
                }
            }
        }
        objects.addElement(object);
    }

    public Enumeration getObjects() {
        return objects.elements();
    }

    public int getCount() {
        return objects.size();
    }

    @Override
    public String toString() {
        StringBuffer body = new StringBuffer(64000);
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            body.append(((PdfIndirectObject) e.nextElement()).toString());
        }
        // Caches the length, in characters, of the rendered text.
        length = body.length();
        return new String(body);
    }

    protected void write(ByteOutputWriter out) {

        // Objects are written in insertion order, which is the order
        // CrossReferenceTable.loadEntries assumes when it sums their sizes into offsets.
        length = 0;
        out.resetCount();
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            ((PdfIndirectObject) e.nextElement()).write(out);
            out.flush();
        }
        length = out.getBytesSinceReset();

    }
}
