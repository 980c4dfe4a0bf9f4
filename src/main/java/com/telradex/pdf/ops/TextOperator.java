/*
 * Declares calls to begin and end text, set a named font with an integer size, and show text.
 */
package com.telradex.pdf.ops;

import com.telradex.pdf.PdfName;

public interface TextOperator
{
  void beginText();
    void setFont(PdfName fontName, int fontSize);
    void showText(String text, double width, double heightAdjust, String encoding , boolean oneChar);
  void endText();
}
