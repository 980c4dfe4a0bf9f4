/*
 * A PdfArray of procedure set names that starts with the one passed to the constructor. The
 * constants give the PDF, Text, ImageB, ImageC and ImageI names to add.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfArray;
import com.telradex.pdf.PdfName;

public class ProcSetArray extends PdfArray
{

  public ProcSetArray(PdfName name)
  {
    add(name);
  }

  public static final PdfName PDF_PROC = new PdfName("PDF");

  public static final PdfName TEXT_PROC = new PdfName("Text");

  public static final PdfName IMAGE_B_PROC = new PdfName("ImageB");

  public static final PdfName IMAGE_C_PROC = new PdfName("ImageC");

  public static final PdfName IMAGE_I_PROC = new PdfName("ImageI");
}
