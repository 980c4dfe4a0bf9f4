/*
 * A four-element PdfArray of reals in argument order x, y, x2, y2, since a PDF rectangle lists two
 * corners.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfArray;
import com.telradex.pdf.PdfReal;

public class PdfRectangle extends PdfArray
{

    public PdfRectangle(double x, double y, double x2, double y2)
    {
        add(new PdfReal(x));
        add(new PdfReal(y));
        add(new PdfReal(x2));
        add(new PdfReal(y2));
    }
}
