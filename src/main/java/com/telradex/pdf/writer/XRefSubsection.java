/*
 * Groups cross-reference entries for a run of consecutive object numbers starting at firstObject.
 * toString and write both emit a header line of first number and entry count, then each entry's
 * line in the order added. Entries therefore have to be added for consecutive numbers without
 * gaps.
 */
package com.telradex.pdf.writer;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.util.io.ByteOutputWriter;

import java.util.Enumeration;
import java.util.Vector;

public class XRefSubsection {
    private static FxLog log = LogFactory.getLogger(XRefSubsection.class);


    int count;
    Vector entries = new Vector();
    int firstObject;

    public XRefSubsection(int firstObject) {
        this.firstObject = firstObject;
    }

    public void addEntry(XRefEntry entry) {
        count++;
        entries.addElement(entry);
    }

    @Override
    public String toString() {
        StringBuffer subsection = new StringBuffer(64000);
        // The count comes from the entries vector, so a subsection at 0 with three entries starts
        // with "0 3 " and a newline.
        subsection.append(firstObject + " " + entries.size() + " \n");
        Enumeration e = entries.elements();
        XRefEntry entry;
        while (e.hasMoreElements()) {
            entry = (XRefEntry) e.nextElement();
            if (log.isTraceEnabled()) {
                log.debug("toString >" + entry.toString());
            }
            subsection.append(entry.toString());
        }
        return new String(subsection);
    }

    public void write(ByteOutputWriter out) {
        out.writeText(firstObject + " " + entries.size() + " \n");
        out.flush();
        Enumeration e = entries.elements();
        XRefEntry entry;
        while (e.hasMoreElements()) {
            entry = (XRefEntry) e.nextElement();
            if (log.isTraceEnabled()) {
                log.debug("write: new sub >" + entry);
            }
            entry.write(out);
        }
        out.flush();
    }
}
