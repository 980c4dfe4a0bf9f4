/*
 * Picks the encoder for a PDF stream's body from its dictionary, so the bytes written match what
 * the /Filter entry declares.
 */
package com.telradex.pdf.core.filters;

import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfObject;
import com.telradex.pdf.PdfStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes stream content with the filter named by a stream dictionary's /Filter entry.
 */
public class OutputFilters {

    /**
     * Returns a stream that encodes what is written to it with the dictionary's /Filter and
     * passes the result to out; out itself when there is no filter. Closing the returned stream
     * ends the encoding.
     */
    public static OutputStream wrap(PdfDictionary dict, OutputStream out) throws IOException {
        PdfObject filter = dict.get(PdfStream.FILTER_KEY);
        if (filter == null) {
            return out;
        }
        // Only a single FlateDecode name is accepted; any other value, including an array of
        // filters, reaches the exception. Closing a DeflaterOutputStream also closes out.
        if (PdfStream.FLATE_DECODE.equals(filter)) {
            return new DeflaterOutputStream(out);
        }
        throw new IOException("unsupported output filter " + filter);
    }
}
