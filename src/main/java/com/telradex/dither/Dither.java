/*
 * Holds the settings that the dither algorithms share. A subclass supplies dither, which reads
 * rows from the source and writes rows to the sink, and sample, which reads one value from a
 * row-major buffer. The fields are protected so subclasses read them directly.
 */
package com.telradex.dither;

/**
 * Base of the dither algorithms: reads an {@link ImageSource} and writes the result into an
 * {@link ImageSink}.
 */
public abstract class Dither {

	/// Rows (and columns) of the local window.
	protected int windowLength = 15;

	/// Prints intermediate values and timings.
	protected boolean debug = false;

	/// "mono", "grey" or a colour mode, see setMode().
	protected String algorithm = "mono";

	/// Smallest and largest local mean of the last row processed.
	protected long min, max;

	/// A fixed threshold for algorithms that use one.
	protected int threshold = 128;

	/**
	 * @param mode "mono" or "grey" for grey input only; anything else also reads hue and saturation.
	 */
	public void setMode(String mode) {
		// Stored as given, without validation.
		this.algorithm = mode;
	}

	public void setThreshold(int threshold) {
		// Stored without a range check. ImageSink has its own threshold field, which is a separate
		// setting.
		this.threshold = threshold;
	}

	public abstract void dither(ImageSource source, ImageSink target);

	/**
	 * @return the value at column x of row y in data, rows being srcWidth long.
	 */
	protected abstract int sample(int[] data, int x, int srcWidth, int y);
}
