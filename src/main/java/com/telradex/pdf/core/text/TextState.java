package com.telradex.pdf.core.text;

/**
 * Receives the operators of a page's content stream, in drawing order.
 */
public interface TextState {

    /**
     * Appends one operator with its operands, e.g. "/Helv 12 Tf".
     */
    void write(String operation);
}
