/*
 * Declares one call that sets a color from red, green and blue values.
 */
package com.telradex.pdf.ops;

public interface RgbColorOperator
{
    void setRgbColor(double redCol, double greenCol, double blueCol);

}
