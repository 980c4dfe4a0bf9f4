/*
 * Abstract base for font dictionaries. The constructor passes the Font name and the given name to
 * PdfNamedDict, and the two setters put BaseFont and Encoding entries into its dictionary.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfNamedDict;
import com.telradex.pdf.PdfObjectHeader;

 public abstract class PdfFont extends PdfNamedDict
  {

    public static final PdfName FONT_KEY = new PdfName("Font");
    public static final PdfName BASE_FONT_KEY = new PdfName("BaseFont");
    public static final PdfName ENCODING_KEY = new PdfName("Encoding");

    public static final PdfName TO_UNICODE_KEY = new PdfName("ToUnicode");



    public PdfFont(PdfObjectHeader header, PdfName name)
    {
      super(header, null, FONT_KEY, name);
    }
    public void setBaseFont(PdfName baseFont)
    {
      dict.put(BASE_FONT_KEY, baseFont);
    }

    public void setEncoding(PdfName encoding)
    {
      dict.put(ENCODING_KEY, encoding);
    }
  }
