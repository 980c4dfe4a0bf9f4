package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoiOverlayView extends GridOverlayView{
	/**
	 * Dashes are 10 px on, 10 px off.
	 */
	private DashPathEffect dashEffect = new DashPathEffect(new float[]{10,10}, 0);
	Paint roiPaint = new Paint();
	private RectF roi;
	private Rect drawnRoi;

	public RoiOverlayView(Context context) {
		super(context);
	}

	public RoiOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoiOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/** Returns the region of interest.
	 *
	 * @return a rectangle defining the region of interest.
	 */
	public RectF getRoi() {
		return roi;
	}

	/** Defines the region of interest for drawing purposes. This is given as a rectangle
	 * on the area of the grid, relative to the grid dimensions.
	 *
	 * @param roi - a rectangle representing the ROI.
	 */
	public void setRoi(RectF roi) {
		// This does not invalidate, so the new ROI shows at the next redraw.
		this.roi = roi;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs first because it sets the grid fields toScreenRect reads.
		super.onDraw(canvas);

		// Draw region of interest if given.
		if (roi != null) {
			roiPaint.setColor(Color.BLUE);
			roiPaint.setStyle(Style.STROKE);
			roiPaint.setStrokeWidth(3);
			roiPaint.setPathEffect(dashEffect);

			// Scale ROI to display ROI.
			Rect r = toScreenRect(roi);
			canvas.drawRect(r, roiPaint);
			// This keeps the last drawn rectangle, which survives a later null ROI.
			this.drawnRoi = r;
		}
	}

	private Rect toScreenRect(RectF r) {
		Rect result = new Rect();
		// ROI values are fractions of the grid, e.g. gridWidth 800, gridLeft 100 and left 0.25
		// give 300.
		result.left = (int) (gridWidth * r.left) + gridLeft;
		result.top = (int) (gridHeight * r.top) + gridTop;
		result.right = (int) (gridWidth * r.right) + gridLeft;
		result.bottom = (int) (gridHeight * r.bottom) + gridTop;

		return result;
	}

	public Rect getDrawedRoi() {
		return drawnRoi;
	}
}
