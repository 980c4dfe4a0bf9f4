/*
 * A checked exception, so callers of the parser must handle or declare it; AfmFont turns it into
 * an IllegalStateException.
 */
package com.telradex.font.afm;

/**
 * An AFM file that breaks the format.
 */
public class AfmFormatException extends Exception {

    public AfmFormatException(String message) {
        super(message);
    }
}
