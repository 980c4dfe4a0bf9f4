/*
 * Draws a bitmap onto a canvas after running it through each algorithm in list order, chaining one
 * algorithm's output into the next through two scratch bitmaps that match the input's size and
 * config.
 */
package com.telradex.android.imaging.enhance;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telradex.android.graphics.BitmapManager;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.ArrayList;

/**
 * ImageEnhancer takes a Bitmap object as input, runs several
 * enhancement algorithms on it and draws the result.
 */
public class ImageEnhancer {
	
	private static final FxLog log = LogFactory.getLogger(ImageEnhancer.class);

	/**
	 * An implementation returns true from whichever method it performs; apply tries drawEnhanced
	 * first and calls processBitmap only when that returns false.
	 */
	public interface ImageAlgorithm {
		boolean drawEnhanced(Canvas c, Bitmap background, float x, float y);
		boolean processBitmap(Bitmap src, Bitmap dst);
		
	}
	
	private ArrayList<ImageAlgorithm> algorithms = new ArrayList<ImageAlgorithm>();
	
	public void apply(Canvas dst, Bitmap dummy, float x, float y) {
		Bitmap enhanced = BitmapManager.createTrackedBitmap(dummy.getWidth(), dummy.getHeight(), dummy.getConfig());
		Bitmap enhance = BitmapManager.createTrackedBitmap(dummy.getWidth(), dummy.getHeight(), dummy.getConfig());
		Bitmap target;
		
		Canvas enhanceDst = new Canvas(enhance);
		Canvas prePage = new Canvas(enhanced);
		
		boolean firstReference = true;
		Bitmap source = null;
		
		for(ImageAlgorithm alg: algorithms) {
			if(firstReference) {
				source = dummy;
				firstReference = false;
			} else {
				// Each later algorithm reads enhanced, which holds the previous algorithm's output
				// copied in below.
				source = enhanced;
			}
			
			if(alg.drawEnhanced(enhanceDst, source, 0.0F, 0.0F)) {
				
			} else if(alg.processBitmap(source, enhance)) {
				
			} else {
				failUnimplemented();
			}
			
			prePage.drawBitmap(enhance, 0.0F, 0.0F, null);
		}
		
		// With an empty list the input is drawn unchanged, since enhanced was never written.
		if(algorithms.size() > 0) {
			target = enhanced;
		} else {
			target = dummy;
		}

		dst.drawBitmap(target, x, y, null);
		
		// Recycled only after the draw above, because target may be enhanced.
		BitmapManager.recycleBitmap(enhanced);
		BitmapManager.recycleBitmap(enhance);
	}
	
	private void failUnimplemented() {
		throw new IllegalStateException("ImageEnhancementAlgorithm "+getClass().getCanonicalName()+
		" neither implements drawEnhanced nor processBitmap.");
	}
}
