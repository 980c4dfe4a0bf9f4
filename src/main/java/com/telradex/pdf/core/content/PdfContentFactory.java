/*
 * Builds small anonymous adapters that turn drawing calls into PDF content-stream operator text.
 * getStateOperator wraps a TextState so that each write reaches it, and every other getter takes a
 * ContentState and returns an object whose methods write one operator line per call: operands
 * formatted by num, separated by single spaces, followed by the operator name. The getters keep no
 * state of their own, and output order is call order, so callers must pair beginText with endText
 * and beginPath with endPath as PDF requires. getMarkerOperator and getPaintOperator return
 * objects that add no members.
 */
package com.telradex.pdf.core.content;

import com.telradex.pdf.PdfHexString;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfReal;
import com.telradex.pdf.core.text.TextState;
import com.telradex.pdf.ops.ContentMarker;
import com.telradex.pdf.ops.ContentOperatorFactory;
import com.telradex.pdf.ops.ContentState;
import com.telradex.pdf.ops.OperatorTag;
import com.telradex.pdf.ops.PathBuilder;
import com.telradex.pdf.ops.PathOperator;
import com.telradex.pdf.ops.ResourceOperator;
import com.telradex.pdf.ops.RgbColorOperator;
import com.telradex.pdf.ops.TextOperator;

/**
 * Hands out operators that write PDF content-stream operators into the text source of a
 * ContentState.
 */
public class PdfContentFactory implements ContentOperatorFactory {

    /**
     * All numeric operands below go through PdfReal, so they share one number notation in the
     * stream.
     */
    static String num(double value) {
        return new PdfReal(value).toString();
    }

    public ContentState getStateOperator(final TextState ts) {
        return new ContentState() {
            // Forwards each operator line unchanged; this is how the output of every other
            // operator reaches the text source.
            public void write(String operation) {
                ts.write(operation);
            }
        };
    }

    public RgbColorOperator getColorOperator(final ContentState cs) {
        return new RgbColorOperator() {
            public void setRgbColor(double red, double green, double blue) {
                // rg sets the nonstroking (fill) color; PDF reads each component in the range 0 to
                // 1, and the values are written as given.
                cs.write(num(red) + " " + num(green) + " " + num(blue) + " rg");
            }
        };
    }

    public PathOperator getPathOperator(final ContentState cs) {
        return new PathOperator() {
            public void moveTo(double x, double y) {
                // m starts a new subpath at (x, y); l below appends a straight segment from the
                // current point, so lineTo needs an earlier moveTo.
                cs.write(num(x) + " " + num(y) + " m");
            }

            public void lineTo(double x, double y) {
                cs.write(num(x) + " " + num(y) + " l");
            }
        };
    }

    public TextOperator getTextOperator(final ContentState cs) {
        return new TextOperator() {
            public void beginText() {
                cs.write("BT");
            }

            public void setFont(PdfName fontName, int fontSize) {
                // fontSize is an int, so font sizes are written only as whole numbers.
                cs.write(fontName + " " + fontSize + " Tf");
            }

            /** The text starts at (width, heightAdjust) from the start of the text line. */
            public void showText(String text, double width, double heightAdjust, String encoding, boolean oneChar) {
                // Td offsets are relative to the start of the previous line, so successive
                // showText calls inside one BT/ET block add their offsets together.
                cs.write(num(width) + " " + num(heightAdjust) + " Td");
                // A hex string needs no escaping, whatever bytes the chosen encoding produces.
                cs.write(PdfHexString.create(text, encoding, false) + " Tj");
            }

            public void endText() {
                cs.write("ET");
            }
        };
    }

    public ContentMarker getMarkerOperator(ContentState cs) {
        return new ContentMarker() {
        };
    }

    public OperatorTag getPaintOperator(ContentState cs) {
        return new OperatorTag() {
        };
    }

    /**
     * beginPath and endPath save and restore the graphics state.
     */
    public PathBuilder getPathBuilder(final ContentState cs) {
        return new PathBuilder() {
            public void beginPath() {
                // q pushes the graphics state, so a line width set before the matching Q is
                // dropped again when endPath runs.
                cs.write("q");
            }

            public void setLineWidth(double width) {
                cs.write(num(width) + " w");
            }

            public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
                // c appends a cubic Bezier curve from the current point, with control points (x1,
                // y1) and (x2, y2), ending at (x3, y3).
                cs.write(num(x1) + " " + num(y1) + " " + num(x2) + " " + num(y2) + " " + num(x3) + " " + num(y3) + " c");
            }

            public void endPath() {
                cs.write("Q");
            }
        };
    }

    public ResourceOperator getResourceOperator(final ContentState cs) {
        return new ResourceOperator() {
            public void useResource(PdfName name) {
                // Do paints the named XObject, so the name must be a key in the resources of the
                // page or form being drawn.
                cs.write(name + " Do");
            }
        };
    }
}
