/*
 * Assembles a complete PDF file from four parts written in order: header, body, cross-reference
 * table and trailer. Body, table and trailer share one PdfObjectResolver that numbers objects. The
 * byte sizes of header and body, measured from the output writer's total count, give both the
 * starting offset for the xref entries and the trailer's startxref value.
 */
package com.telradex.pdf.writer;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.pdf.PdfObjectResolver;
import com.telradex.pdf.PdfObjectStore;
import com.telradex.util.io.ByteOutputWriter;

import java.io.OutputStream;

public class DocumentWriter {
    private static FxLog log = LogFactory.getLogger(DocumentWriter.class);


    PdfHeader header;
    PdfBody body;
    CrossReferenceTable xref;
    PdfTrailer trailer;

    public DocumentWriter() {
        // Without a resolver, a new PdfObjectStore numbers the objects.
        this(new PdfObjectStore());
    }

    public DocumentWriter(PdfObjectResolver numberGenerator) {
        header = new PdfHeader();
        body = new PdfBody(numberGenerator);
        xref = new CrossReferenceTable(numberGenerator);
        trailer = new PdfTrailer(numberGenerator);
    }


    public PdfTrailer getTrailer() {
        return trailer;
    }


    public PdfBody getBody() {
        return body;
    }

    public void setHeader(PdfHeader header) {
        this.header = header;
    }

    @Override
    public String toString() {
        StringBuffer document = new StringBuffer(64000);
        String headerText = header.toString();
        String bodyText = body.toString();
        String refText = "";
        if (xref != null) {
            // In this text form, offsets are counted in characters of the header string rather
            // than bytes written.
            xref.loadEntries(body.getObjects(), body.getCount(), headerText.length());
            refText = xref.toString();
        }
        // startxref points at the first character of the xref keyword, right after header and
        // body.
        trailer.setStartXref(headerText.length() + bodyText.length());
        String trailerText = trailer.toString();

        document.append(headerText).append(bodyText).append(refText).append(trailerText);

        if (log.isTraceEnabled()) {
            log.debug("\n" +
                    "header:" + headerText.length() + "\n" +
                    "body:" + bodyText.length() + "\n" +
                    "cross_reference:" + refText.length() + "\n" +
                    "trailer:" + trailerText.length() + "\n" +
                    "total:" + (headerText.length() + bodyText.length() + refText.length() + trailerText.length()));
        }

        return new String(document);
    }


    public void write(OutputStream outputStream) {
        ByteOutputWriter out = new ByteOutputWriter(outputStream);
        write(out);
        out.flush();
    }


    public void write(ByteOutputWriter out) {
        // Sizes come from differences of getTotalBytes, so the writer may already hold earlier
        // output; for example, a 15-byte header and a 300-byte body put xref 315 bytes after the
        // header's start.
        int start = out.getTotalBytes();
        header.write(out);
        int headerSize = out.getTotalBytes() - start;
        start = out.getTotalBytes();
        body.write(out);
        int bodySize = out.getTotalBytes() - start;


        if (xref != null) {
            // Loaded only after body.write, because each object's size is recorded while it is
            // written.
            xref.loadEntries(body.getObjects(), body.getCount(), headerSize);
            xref.write(out);
        } else {
            if (log.isTraceEnabled()) {
                log.debug("cross_reference does not exist");
            }
        }

        trailer.setStartXref(headerSize + bodySize);
        trailer.write(out);
        out.flush();
    }

}
