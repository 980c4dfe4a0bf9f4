/*
 * The one method operator adapters need, so any text sink can be wrapped.
 */
package com.telradex.pdf.ops;

/**
 * The content being drawn. The operators a ContentOperatorFactory hands out for one state all
 * write into it, so their output keeps the order of the calls.
 */
public interface ContentState
{
    void write(String operation);
}
