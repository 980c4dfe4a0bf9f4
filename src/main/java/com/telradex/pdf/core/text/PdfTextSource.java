/*
 * Buffers content operators in memory, each ended by a newline, and returns them as one string in
 * write order.
 */
package com.telradex.pdf.core.text;

/**
 * Collects the text of a content stream: one operator a line. toString() is the stream content.
 */
public class PdfTextSource implements TextState {

    private final StringBuilder text = new StringBuilder();

    public void write(String operation) {
        text.append(operation).append('\n');
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
