/*
 * Declares path construction calls: begin and end, line width, and a curve given by three
 * coordinate pairs.
 */
package com.telradex.pdf.ops;

public interface PathBuilder
{
    // path drawing
    void beginPath();
    void setLineWidth(double num);
    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3);
    void endPath();
}
