/*
 * A source reports its size and fills buffers the caller supplies, so one set of arrays can serve
 * every chunk of rows.
 */
package com.telradex.dither;

/**
 * Image data for a {@link Dither}, read in chunks of whole rows.
 */
public interface ImageSource {

	int getWidth();

	int getHeight();

	/**
	 * Reads lines rows from row start into value (grey), hue and sat (each may be null), writing
	 * from offset size on.
	 */
	void readLines(short[] value, int start, int lines, int size, short[] hue, short[] sat);
}
