/*
 * Declares moveTo and lineTo, each taking one x, y point.
 */
package com.telradex.pdf.ops;

public interface PathOperator
{
    void moveTo(double x, double y);

    void lineTo(double x, double y);
}
