package com.telradex.android.imaging.enhance;

import android.graphics.Bitmap;

import com.telradex.dither.ImageSink;

/**
 * An image dithering backend implementation that writes the dither
 * output into an Android Bitmap image.
 */
public class HsvBitmapSink extends ImageSink {
	
	/// A bitmap that this sink writes the dither result into.
	private Bitmap	bitmap;
	
	/// A pixel buffer for writing raw bitmap data of Android Bitmap objects.
	private int[]	pixels;
	
	/**
	 * Creates a new HsvBitmapSink that dithers into the given bitmap
	 * object. The image dimensions must be provided upfront, as the
	 * underlying ImageSink implementation needs that information.
	 * 
	 * @param bitmap The pre-allocated Bitmap object that the dither result
	 *        is rendered into. Its image dimensions must match width and
	 *        height.
	 *  @param width Image width in pixels that the bitmap to write to has.
	 *  @param height Image height in pixels that the bitmap to write to has.
	 */
	public HsvBitmapSink(Bitmap bitmap, int width, int height) {
		super(width, height);
		this.bitmap = bitmap;
	}

	/**
	 * Writes the scanline chunk given by the parameters into the Bitmap
	 * data of the underlying Android Bitmap object.
	 */
	@Override
	public void writeLines(short[] value, int start, int lines, int size,
			short[] hue, short[] sat) {
		// Prepare pixel buffer to store output data before writing it
		// into the Bitmap:
		int bufSize = width * lines;
		
		// The buffer is kept across calls and reallocated only when width * lines differs from the
		// previous call.
		if (pixels == null || pixels.length != bufSize) {
			pixels = new int[bufSize];
		}
		
		// We now write all dithered pixels into the pixel buffer first,
		// *then* store that buffer into the Bitmap using a single call.
		// Writing each pixel separately into the Bitmap would be way
		// too slow.
		int totalPixels = width;
		
		// Clip the processed lines to the image height, so that no line
		// beyond the image bounds is processed.
		int endLine = start + lines;
		if (endLine > height) {
			endLine = height;
		}
		
        if (hue == null || sat == null) {
            for(int lineIx=start; lineIx<endLine; lineIx++) {

                for(int xIx=0; xIx<totalPixels; xIx++) {
                    // size is the running read offset into the input arrays. It advances once per
                    // pixel across every line of the chunk.
                    short shade = value[size++];

                    // The grey shade is copied into red, green and blue with opaque alpha. For
                    // example, shade 0x80 gives 0xFF808080.
                    int rgb =
                        (shade << 16) |
                        (shade << 8) |
                        shade |
                        0xFF000000;

                    pixels[(lineIx - start) * totalPixels + xIx] = rgb;
                }
            }
        } else {
        for(int lineIx=start; lineIx<endLine; lineIx++) {

            for(int xIx=0; xIx<totalPixels; xIx++) {
                short h = hue[size];
                short s = sat[size];
                int v = value[size++];
                short hueThreshold = 0;
                short hF = 0;
                int p = 0;
                int q = 0;
                int t = 0;
                int swap = 0;

                // shade is a two-level saturation flag: 0 below threshold, 0xFF otherwise.
                int shade = s<threshold ? 0 : 0xFF;

                // HSV to RGB conversion:
                // p = v * (1 - s)
                // q = v * (1 - s * f)
                // t = v * (1 - s * (1 - f))

                // Quantize the hue to multiples of quantStep:
                hueThreshold = (short)((short)(h * 360 / 255) + quantStep/2 - 1) ;
                // The 0..255 hue is scaled to degrees, then rounded to a multiple of quantStep.
                // With h = 128 and quantStep 30: 128*360/255 = 180, then 180+15-1 = 194, 194/30 =
                // 6, 6*30 = 180.
                hueThreshold /= quantStep;
                hueThreshold *= quantStep;

                // Saturation below threshold: write the pixel as a grey shade
                if (shade == 0) {
                // The value is copied into red, green and blue with opaque alpha, and the next
                // pixel is processed.
                pixels[(lineIx - start) * totalPixels + xIx] =
                    ((v&0xFF) << 16) | ((v&0xFF) << 8) | (v&0xFF) | 0xFF000000;
                continue;
                }

                // hF is the position inside the 60 degree sector, scaled by shade. For example,
                // hue 90 with shade 255 gives 255*30/60 = 127.
                hF = (short)((shade*(hueThreshold%60)) / 60);
                // These are fixed-point forms of the formulas above, with 256 standing for 1.0.
                // With shade 0xFF and v = 200, p = (1*200)/256 = 0.
                p = ((256 - shade)*v)/256;
                q = ((256 - (shade*hF)/256)*v) / 256;
                t = ((256 - (shade*(256-hF))/256)*v) / 256;

                // The sector index is 0..5. Any quotient of 5 or more, including a rounded hue of
                // 360, takes the default branch.
                switch (hueThreshold/60) {
                case 0:
                // red:
                swap = p;
                p = v;
                v = t;
                t = swap;
                break;

                case 1:
                // green:
                t = p;
                p = q;
                break;

                case 2:
                // green2:
                break;

                case 3:
                // blue:
                t = v;
                v = q;
                break;

                case 4:
                // blue2:
                swap = v;
                v = p;
                p = t;
                t = swap;
                break;

                default:
                // red2:
                t = q;
                swap = p;
                p = v;
                v = swap;
                }

                // t becomes blue, p becomes red and v becomes green, each masked to 8 bits.
                int rgb =
                    (t&0xFF) |
                    ((p&0xFF) << 16) |
                    ((v&0xFF) << 8) |
                    0xFF000000;

                pixels[(lineIx - start) * totalPixels + xIx] = rgb;
            }
        }
        }


		// Now the entire pixel buffer is filled. So we can store it into
		// the Bitmap image data:
		bitmap.setPixels(pixels, 0, totalPixels, 0, start, width, lines);
	}

}
