/*
 * Defines a Type 1 font object whose constructor hands the TYPE1 name to PdfFont. It also provides
 * name constants that callers put into the font dictionary. These cover the fourteen standard PDF
 * base font names plus the keys for character range, widths and font descriptor.
 */
package com.telradex.pdf.font;

import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfObjectHeader;
import com.telradex.pdf.encoding.PdfFont;

public class Type1Font extends PdfFont {


    /**
     * Courier, Helvetica and Times each come in four styles; together with Symbol and ZapfDingbats
     * that makes fourteen base names.
     */
    public static final  PdfName COURIER = new PdfName("Courier");
    public static final  PdfName COURIER_BOLD = new PdfName("Courier-Bold");
    public static final  PdfName COURIER_OBLIQUE = new PdfName("Courier-Oblique");
    public static final  PdfName COURIER_BOLD_OBLIQUE = new PdfName("Courier-BoldOblique");

    public static final  PdfName HELVETICA = new PdfName("Helvetica");
    public static final  PdfName HELVETICA_BOLD = new PdfName("Helvetica-Bold");
    public static final  PdfName HELVETICA_OBLIQUE = new PdfName("Helvetica-Oblique");
    public static final  PdfName HELVETICA_BOLD_OBLIQUE = new PdfName("Helvetica-BoldOblique");

    public static final  PdfName SYMBOL = new PdfName("Symbol");

    public static final  PdfName TIMES_ROMAN = new PdfName("Times-Roman");
    public static final  PdfName TIMES_BOLD = new PdfName("Times-Bold");
    public static final  PdfName TIMES_ITALIC = new PdfName("Times-Italic");
    public static final PdfName TIMES_BOLD_ITALIC = new PdfName("Times-BoldItalic");

    public static final PdfName ZAPF_DINGBATS = new PdfName("ZapfDingbats");

    /**
     * FirstChar and LastChar bound the character codes that the Widths array covers, one width per
     * code from first to last.
     */
    public static final  PdfName FIRST_CHAR = new PdfName("FirstChar");
    public static final  PdfName LAST_CHAR = new PdfName("LastChar");
    public static final  PdfName WIDTHS = new PdfName("Widths");
    public static final  PdfName FONT_DESCRIPTOR = new PdfName("FontDescriptor");


    public static final PdfName TYPE1 = new PdfName("Type1");

    public Type1Font() {
        this(new PdfObjectHeader());
    }


    public Type1Font(PdfObjectHeader header) {
        super(header, TYPE1);
    }


}
