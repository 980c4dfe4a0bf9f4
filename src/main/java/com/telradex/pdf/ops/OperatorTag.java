/*
 * An empty interface used as the return type of getPaintOperator.
 */
package com.telradex.pdf.ops;

public interface OperatorTag
{
}
