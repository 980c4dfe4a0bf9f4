/*
 * Subclasses decide where output rows go; the base class only holds the image size and two colour
 * settings that a subclass's writeLines can read.
 */
package com.telradex.dither;

/**
 * Receives the output of a {@link Dither} in chunks of whole rows.
 */
public abstract class ImageSink {

	protected int width, height;

	/// Saturation (0..255) below which a pixel counts as grey.
	protected int threshold = 56;

	/// Hue step in degrees that colours are quantised to.
	protected int quantStep = 30;

	/**
	 * Only stores the size; nothing is allocated here.
	 */
	public ImageSink(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Writes lines rows from row start, reading value, hue and sat (hue and sat may be null) from
	 * offset size on.
	 */
	public abstract void writeLines(short[] value, int start, int lines, int size, short[] hue, short[] sat);
}
