package com.telradex.android.imaging.enhance;

import android.graphics.Bitmap;

import com.telradex.dither.ImageSource;

/**
 * An image dithering HSV color source that retrieves color data from
 * an Android Bitmap object.
 */
public class HsvBitmapSource implements ImageSource {

	/// Source image dimensions to be pulled from the given bitmap.
	private int height, width;
	
	/// The Bitmap object that image data is pull from.
	private Bitmap bitmap;
	
	/// An integer pixel buffer used to load Bitmap content for conversion.
	private int[] scratch;
	
	/// A float buffer used to perform RGB -> HSV color space conversion.
	private float hsv[] = new float[3]; 
	
	/// A pixel buffer used to set Bitmap pixel values as a whole.
	private int[] pix;
	
	/**
	 * Constructs a new HsvBitmapSource using the underlying bitmap.
	 * 
	 * @param bitmap The Bitmap to read image data from.
	 */
	public HsvBitmapSource(Bitmap bitmap) {
		this.height = bitmap.getHeight();
		this.width	= bitmap.getWidth();
		this.bitmap = bitmap;
		this.pix 	= new int[3];
	}

	/**
	 * Returns image width of this source.
	 * 
	 * @return Image width in pixels.
	 */
	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * Returns image height of this source.
	 * 
	 * @return Image height in pixels.
	 */
	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Fetches one image chunk of <b>lines</b> many lines, starting
	 * at scanline <b>start</b>, from the underlying bitmap image and
	 * stores it into <b>sat, value</b> and <b>hue</b> arrays.
	 * 
	 * @param value A pre-allocated buffer that this method writes
	 * 	 the chunk's grey color data into.
	 * @param start The first scanline that this method reads from the
	 *   underlying bitmap image. Counting starts at 0.
	 * @param lines Number of scanlines that are read from the bitmap,
	 * 		starting from <b>start</b>.
	 * @param size Offset into <b>hue, sat, value</b> at which this method
	 *   starts writing the chunk's data.
	 * @param hue A pre-allocated buffer that this method writes
	 *   the chunk's hue color data into. May also be <b>null</b> if hue
	 *   data is not of importance.
	 * @param sat A pre-allocated buffer that this method writes
	 * 	 the chunk's saturation data into. May also be <b>null</b> if
	 *   saturation data is not of importance.
	 */
	@Override
	public void readLines(short[] value, int start, int lines, int size,
			short[] hue, short[] sat) {
		int imageSize = lines * width;
		int offset = size;
		
		// The scratch buffer is reused as long as lines * width stays the same between calls.
		if (scratch == null || scratch.length != imageSize) {
			scratch = new int[imageSize];
		}
		
		int bufSize = width;
		
		// The stride equals width, so rows are packed back to back. The requested lines must lie
		// inside the bitmap, or getPixels throws IllegalArgumentException.
		bitmap.getPixels(scratch, 0, bufSize, 0, start, width, lines);

		for (int i=0; i<imageSize; i++) 
		{
			float h, s, v;
			int rgb = scratch[i];
			// Bitmap pixels are packed ARGB ints. Alpha is dropped here.
			int r = (rgb >> 16) & 0xFF;
			int g = (rgb >> 8)  & 0xFF;
			int b = (rgb)  		& 0xFF;

			// Conversion from RGB color space to HSB ("hue saturation brightness").
			// A 24bit true color image is converted.
			
			// if only grey data is needed by the consumer
			if (hue==null && sat==null)
			{
				// Simple conversion used in most 8bit greyscale images:
				// Just average all color components.
				value[offset] = (short)((r + g + b) / 3);			
			}
			else
			{
				int rgbMin = 0, rgbMax = 0, rgbDelta = 0;
				rgbMax = g > b ? g : b;
				rgbMax = r > rgbMax ? r : rgbMax;
				rgbMin = g < b ? g : b;
				rgbMin = r < rgbMin ? r : rgbMin;
				rgbDelta = rgbMax - rgbMin;

				// Brightness is exactly the maximum rgb component.
				v = (float)rgbMax / (float)255.0;

				// Initial saturation:
				if (rgbMax > 0) {
					// Black (rgbMax 0) gets saturation 0 instead of dividing by zero.
					s = (float)rgbDelta / (float)rgbMax;
				} else {
					s = 0;
				}		

				// Hue calculation:
				if (rgbDelta > 0) {
					float hf, rf, gf, bf;
					// Hue sector formula. For r=255, g=128, b=0: delta 255, gf is about 0.498 and
					// bf = 1, so hf is about 0.502 and h is about 0.084, which stores as hue 21
					// (about 30 degrees).
					rf = (float)(rgbMax - r) / (float)rgbDelta;
					gf = (float)(rgbMax - g) / (float)rgbDelta;
					bf = (float)(rgbMax - b) / (float)rgbDelta;
					if (r == rgbMax) {
						hf = bf - gf;
					} else if (g == rgbMax) {
						hf = rf - bf + 2;
					} else {
						hf = gf - rf + 4;					
					}

					// hf is negative when red is the maximum and b > g. Adding 6 wraps it into
					// 0..6, so h stays below 1.
					if (hf < 0) hf += 6;
					h = hf / 6;
				} else {
					h = 0;	
				}
				
				// Hue/sat in alternative representation. Only between 0..255 (=8 bit depth range).
				float fhue		= h * 255;
				float fsat 	    = s * 255;
				float bright	= v * 255;

				// The casts truncate: value and sat fall in 0..255, and hue stays at most 254
				// because h < 1.
				value[offset] = (short)bright;
				if (hue!=null) hue[offset] = (short)fhue;
				if (sat!=null) sat[offset] = (short)fsat;
			}
			
			// offset advances in both branches, so each call writes lines * width entries starting
			// at size.
			offset++;
		}
	}

}
