package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.graphics.Polygon;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * BigImageView subclass implementing pinch-zoom capability.
 *
 */
public class BigImageViewFroyo extends BigImageView {
	
	/**
	 * Log output goes to the file writer, so the per-move zoom lines below are written to it as
	 * well.
	 */
	private static final FxLog log = LogFactory.obtainLogger(BigImageViewFroyo.class, FileLogWriter.class);
	
	// Used to determine relativeZoom value
	private double viewDiagonal;
	
	private PointF lastFirstPoint = new PointF();
	private PointF lastSecondPoint = new PointF();
	private PointF firstPoint = new PointF();
	private PointF secondPoint = new PointF();
	
	private double zoomFactor;
	
	private boolean pinching = false;

	/**
	 * Required Java-beans constructor. See {@link BigImageView#BigImageView(Context, AttributeSet)}
	 * for details.
	 */
	public BigImageViewFroyo(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewDiagonal = 0;
	}

	/**
	 * Required Java-beans constructor. See {@link BigImageView#BigImageView(Context, AttributeSet, int)}
	 * for details.
	 */
	public BigImageViewFroyo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewDiagonal = 0;
	}
	
	

	/**
	 * Handles "pinch-zoom" gesture detection.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only multi-pointer events are handled. Single-pointer events return false without
		// reaching the superclass.
		if(event.getPointerCount() > 1) {
			firstPoint.x = event.getX(0);
			firstPoint.y = event.getY(0);
			secondPoint.x = event.getX(1);
			secondPoint.y = event.getY(1);
			
			// Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match whichever finger changed.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN: {
					// Records the finger positions when the pinch starts. ACTION_MOVE measures the
					// distance against these values.
					lastFirstPoint.x = firstPoint.x;
					lastFirstPoint.y = firstPoint.y;
					lastSecondPoint.x = secondPoint.x;
					lastSecondPoint.y = secondPoint.y;
					pinching = true;
					return true;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP: {
					pinching = false;
					return true;
				}
				case MotionEvent.ACTION_MOVE: {
					// Example: on a 480x800 view the diagonal is about 933. Spreading the fingers
					// from 200 to 300 px apart subtracts 100 / 933 ≈ 0.107 from zoomFactor.
					double currentDelta = Polygon.distance(lastFirstPoint, lastSecondPoint);
					double delta = Polygon.distance(firstPoint, secondPoint) - currentDelta;
					double deltaAmplitude = delta/viewDiagonal;
					zoomFactor -= deltaAmplitude;
					log.debug("Zoom factor: " + zoomFactor);
					lastFirstPoint.x = firstPoint.x;
					lastFirstPoint.y = firstPoint.y;
					lastSecondPoint.x = secondPoint.x;
					lastSecondPoint.y = secondPoint.y;

					invalidate();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Draws the full size bitmap scaled by the current zoom factor.
	 *
	 * @param canvas Canvas to draw into.
	 */
	@Override
	protected void drawBaseImage(Canvas canvas) {
		try {
			// This must be checked before getFullSizeBitmap(), because after that call the bitmap
			// is loaded.
			boolean firstLoad = fullSizeBitmap == null;
			// Loads fullSizeBitmap if needed
			getFullSizeBitmap();
			int viewWidth = getWidth();
			int viewHeight = getHeight();

			int bitmapWidth = fullSizeBitmap.getWidth();
			int bitmapHeight = fullSizeBitmap.getHeight();

			if(viewDiagonal == 0) {
				viewDiagonal = Polygon.distance(new PointF(0, 0), new PointF(viewWidth, viewHeight)); 
			}

			// zoomFactor is seeded only on the first load, so pinch changes survive later redraws.
			if(firstLoad) {
				int[] dimensions = BitmapUtils.fitDimensions(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
				// The width is widened before dividing, so the ratio keeps its fraction. For example,
				// 2592 / 480 gives 5.4.
				zoomFactor = (double)bitmapWidth / dimensions[0];
			}

			Rect sourceRect = new Rect();
			Rect destRect = new Rect();

			sourceRect.top = 0;
			sourceRect.left = 0;
			sourceRect.bottom = bitmapHeight;
			sourceRect.right = bitmapWidth;
			
			destRect.top = 0;
			destRect.left = 0;
			// A larger zoomFactor gives a smaller destination. A 2592 px wide bitmap at factor 5.4
			// draws 480 px wide.
			destRect.bottom = (int)(bitmapHeight/zoomFactor);
			destRect.right = (int)(bitmapWidth/zoomFactor);

			canvas.drawBitmap(fullSizeBitmap, sourceRect, destRect, null);
		} catch(FileNotFoundException e) {
			showLoadError();
		} catch(IOException e) {
			showLoadError();
		}
	}
}
