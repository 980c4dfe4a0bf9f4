/*
 * Wraps a PdfStream as a numbered indirect object and writes it as header, stream content and
 * endobj. While writing, it records its own byte size through setOffset, which
 * CrossReferenceTable.loadEntries adds up to place the next object.
 */
package com.telradex.pdf.document;

import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfIndirectObject;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.PdfStream;
import com.telradex.util.io.ByteOutputWriter;

public class IndirectStream extends PdfIndirectObject {

    PdfStream stream;

    public IndirectStream() {
        this(new PdfObjectHeader());
    }

    public IndirectStream(PdfObjectHeader header) {
        // Starts with an empty buffer of initial capacity 2000 and the inflate flag false.
        this(header, new StringBuffer(2000), false);
    }

    public IndirectStream(PdfStream contents) {
        this(contents, false);
    }

    public IndirectStream(PdfStream contents, boolean inflate) {
        this(new PdfObjectHeader(), contents, inflate);
    }

    public IndirectStream(PdfObjectHeader header, StringBuffer content, boolean inflate) {
        super(header);
        stream = new PdfStream(content, inflate);
        super.setContent(stream);
    }


    public IndirectStream(PdfObjectHeader header, PdfStream contents, boolean inflate) {
        super(header);
        this.stream = contents;
        super.setContent(contents);

    }

    public PdfStream getStream() {
        return stream;
    }


    @Override
    public void write(ByteOutputWriter out) {
        // Resetting the counter first makes getBytesSinceReset at the end equal this object's size
        // alone; for example, 120 bytes written here moves the next object's xref offset 120 bytes
        // further.
        out.resetCount();
        header.write(out);
        content.write(out);
        if (!(content instanceof PdfDictionary)) out.writeText("\n");
        out.writeText("endobj\n");
        setOffset(out.getBytesSinceReset());
        out.flush();
    }
}
