/*
 * Registers indirect objects under headers and hands out fresh object headers.
 */
package com.telradex.pdf;

public interface PdfObjectResolver {
		PdfIndirectObject register(PdfObjectHeader reference, PdfIndirectObject obj);
		PdfObjectHeader createReference();
}
