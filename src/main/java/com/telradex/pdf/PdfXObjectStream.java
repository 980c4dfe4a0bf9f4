/*
 * An InputStream-backed PdfStream whose dictionary is given Type XObject and the caller's Subtype
 * when constructed; setName only delegates to the superclass.
 */
package com.telradex.pdf;

import java.io.InputStream;

public class PdfXObjectStream extends PdfStream
{

  public PdfXObjectStream(PdfName subType, PdfName name, InputStream input, boolean raw)
  {
    super(input, raw);
    dict.setType(X_OBJECT_NAME_KEY);
    dict.setSubtype(subType);
  }

    public static final PdfName NAME_KEY = new PdfName("Name");
    public static final PdfName X_OBJECT_NAME_KEY = new PdfName("XObject");

  @Override
  public void setName(PdfName name)
  {
    super.setName(name);
  }
}
