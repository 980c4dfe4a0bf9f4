/*
 * Loads the metrics once in the constructor and pairs them with a size; both fields are final.
 */
package com.telradex.pdf.core.afm;

import com.telradex.font.afm.AfmFontMetrics;
import com.telradex.font.afm.AfmFormatException;

import java.io.IOException;

/**
 * A font at a size, with the metrics read from the class path resource fonts/name.afm.
 */
public class AfmFont {

    private final AfmFontMetrics metrics;
    private final double size;

    public AfmFont(String name, double size) {
        // Both checked failures become IllegalStateException with the font name, so constructing a
        // font needs no try block, but a missing or broken metrics file fails at run time.
        try {
            this.metrics = new AfmFontMetrics(name, null);
        } catch (AfmFormatException e) {
            throw new IllegalStateException("bad metrics for font " + name, e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metrics for font " + name, e);
        }
        this.size = size;
    }
}
