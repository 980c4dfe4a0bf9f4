/*
 * A resource dictionary object whose key constants name the resource categories. addProcSet and
 * addFontResources store a ProcSetArray or a FontResources under the ProcSet and Font keys of the
 * underlying dictionary.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;

public class ResourceDictionary extends PdfDictObject
{
  public static final PdfName PROC_SET_KEY = new PdfName("ProcSet");

  public static final PdfName X_OBJECT_KEY = new PdfName("XObject");

  /**
   * The /Font entry represents a dictionary in the resource directory
   */
  public static final PdfName FONT_KEY = new PdfName("Font");

  public static final PdfName EXT_G_STATE_KEY = new PdfName("ExtGState");

  public static final PdfName COLOR_SPACE_KEY = new PdfName("ColorSpace");

  public static final PdfName SHADING_KEY = new PdfName("Shading");

  public static final PdfName PATTERN_KEY = new PdfName("Pattern");

  public static final PdfName PROPERTIES_KEY = new PdfName("Properties");


  /**
   * The no-argument form creates a new PdfObjectHeader for the object.
   */
  public ResourceDictionary()
  {
    this(new PdfObjectHeader());
  }

  public ResourceDictionary(PdfObjectHeader header)
  {
    super(header);
  }


  public void addProcSet(ProcSetArray s)
  {
    dict.put(PROC_SET_KEY, s);
  }

  public void addFontResources(FontResources fonts)
  {
    dict.put(FONT_KEY, fonts);
  }
}
