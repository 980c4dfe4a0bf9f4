/*
 * Builds and writes the cross-reference section of a PDF file from the body's objects. loadEntries
 * turns the objects, in body order, into running byte offsets. It then places them by object
 * number into arrays and splits them into subsections wherever numbering skips. write emits the
 * xref keyword followed by each subsection. loadEntries must run after the body is written, since
 * it reads each object's written size from getOffset.
 */
package com.telradex.pdf.writer;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.pdf.PdfIndirectObject;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfObjectResolver;
import com.telradex.util.io.ByteOutputWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CrossReferenceTable {
    private static FxLog log = LogFactory.getLogger(CrossReferenceTable.class);


    /**
     * Marks array slots for object numbers between min and max that no object uses.
     */
    private static int EMPTY_SLOT = -1;
    int count = 0;
    Vector subsections = new Vector();
    PdfObjectResolver context;

    public CrossReferenceTable(PdfObjectResolver context) {
        this.context = context;
    }

    public void addSubsection(XRefSubsection subsection) {
        subsections.addElement(subsection);
    }

    /*
    rearrange records sequentially by object number and build the subsections
    */
    public void loadEntries(Enumeration objects, int count, int currentOffset) {
        if (log.isTraceEnabled()) {
            log.debug("loadXRef: size=" + count + " offset=" + currentOffset);
        }


        // Maps each object header to the offset where that object starts; a key equal to one
        // already stored replaces its earlier offset.
        Hashtable table = new Hashtable();
        int num, min = -1, max = -1;
        while (objects.hasMoreElements()) {
            PdfIndirectObject obj = (PdfIndirectObject) objects.nextElement();


            PdfObjectHeader id = obj.getHeader();
            num = id.getNumber();
            if (log.isTraceEnabled()) {
                log.debug("num: " + num + " offset=" + currentOffset);
            }
            if (min == -1 || min > num) min = num;
            if (max == -1 || max < num) max = num;
            // The offset stored is the running total before this object, so the first object
            // starts at the offset passed in, which DocumentWriter sets to the header size.
            table.put(id, new Integer(currentOffset));
            currentOffset += obj.getOffset();

        }
        // Arrays are indexed by object number minus min, so gaps in numbering remain as EMPTY_SLOT
        // entries.
        int size = max - min + 1;
        int offsets[] = new int[size];
        int generations[] = new int[size];
        int numbers[] = new int[size];
        for (int i = 0; i < size; i++) {
            offsets[i] = EMPTY_SLOT;
        }

        Enumeration e = table.keys();
        PdfObjectHeader id;

        while (e.hasMoreElements()) {
            id = (PdfObjectHeader) e.nextElement();
            // create entry
            num = id.getNumber();
            Integer offset = (Integer) table.get(id);
            if (log.isTraceEnabled()) {
                log.debug("set [" + (num - min) + "] num: " + num + " offset=" + offset.toString());
            }
            offsets[num - min] = offset.intValue();
            generations[num - min] = id.getGeneration();
            numbers[num - min] = id.getNumber();
        }

        // create sections
        XRefSubsection s;
        // When numbering starts at 1, the first subsection begins at object 0 with a free head
        // entry of generation 65535; otherwise it begins at min with no free entry.
        if (min == 1) {
            s = new XRefSubsection(0);
            s.addEntry(new XRefEntry(0, 65535, true));
        } else {
            s = new XRefSubsection(min);
            if (log.isTraceEnabled()) {
                log.debug("new sub >" + min);
            }
        }
        // Worked case: objects 1, 2 and 4, written in that order with sizes 50, 60 and 70 after a
        // 15-byte header, give offsets [15, 65, empty, 125]. The loop fills subsection 0 with
        // entries for objects 0, 1 and 2, meets the gap, closes that subsection and opens
        // subsection 4 with offset 125.
        for (int i = 0; i < offsets.length; i++) {
            if (log.isTraceEnabled()) {
                log.debug("add to sub id[" + i + "]=" + offsets[i]);
            }
            if (offsets[i] == EMPTY_SLOT) {
                // Skips the whole run of empty slots; the outer loop's increment then moves past
                // the entry added below.
                while (i < offsets.length && offsets[i] == EMPTY_SLOT) {
                    i++;
                }
                if (i < offsets.length) {
                    addSubsection(s);
                    s = new XRefSubsection(numbers[i]);
                    s.addEntry(new XRefEntry(offsets[i], generations[i], false));
                }
            } else {
                s.addEntry(new XRefEntry(offsets[i], generations[i], false));
            }
        }
        // The last open subsection is added only here, after the loop.
        addSubsection(s);
        if (log.isTraceEnabled())
            log.debug("sub added:" + s.toString());

    }
    @Override
    public String toString() {
        if (log.isTraceEnabled())
            log.debug("toString xref:");
        StringBuffer refs = new StringBuffer(64000);
        refs.append("xref\n");
        Enumeration e = subsections.elements();
        XRefSubsection sub;
        while (e.hasMoreElements()) {
            sub = (XRefSubsection) e.nextElement();
            if (log.isTraceEnabled()) {
                log.debug("write sub:" + sub.toString());
            }
            refs.append(sub.toString());
        }
        return new String(refs);
    }
    public void write(ByteOutputWriter out) {
        if (log.isTraceEnabled())
            log.debug("write xref:");
        out.writeText("xref\n");
        out.flush();
        Enumeration e = subsections.elements();
        Object sub;
        while (e.hasMoreElements()) {
            sub = e.nextElement();
            if (log.isTraceEnabled()) {
                log.debug("write sub:" + sub.toString());
            }
            if (sub instanceof PdfIndirectObject) {
                ((PdfIndirectObject) sub).write(out);
            } else if (sub instanceof XRefSubsection) {
                ((XRefSubsection) sub).write(out);
            } else if (sub instanceof XRefEntry) {
                ((XRefEntry) sub).write(out);
            } else {
                log.error("PdfXRef: Unexpected object in class PdfXRef ignored ");
            }
        }

    }


}
