package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telradex.android.imaging.R;
import com.telradex.android.imaging.page.PageFormat;

/**
 * Draws a centred frame with the page format's aspect ratio, plus centre lines.
 */
public class GridOverlayView extends View {

	/** The width in pixel of the grid. */
	protected int gridWidth;
	/** The height in pixel of the grid. */
	protected int gridHeight;
	/** The left offset of the grid. */
	protected int gridLeft;
	/** The top offset of the grid. */
	protected int gridTop;

	private Bitmap cameraBitmap;

	private int strokeWidth = 2;
	private int thinStrokeWidth = 1;
	
	/** Percentage of display size taken up by grid. */
	protected float fillRatio = 0.8f;
	/** Color of the grid. Default is WHITE. */
    private int gridColor = Color.WHITE;
    
    /** The currently used paper format. */
    protected PageFormat paperFormat = PageFormat.DIN_AX;

	public GridOverlayView(Context context) {
		super(context);
	}

	public GridOverlayView (Context context, AttributeSet attr) {
		super(context, attr);
	}

	public GridOverlayView (Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
    /**
     * Set color of the grid.
     * @param color
     */
	public void setColor(int color) {
	    gridColor = color;
	    invalidate();
	}

	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// this allow us to fill our parent layout
		int w = MeasureSpec.getSize(widthMeasureSpec); 
		int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth();
	    int h = getHeight();

        // Determine grid height and width depending on the paper aspect ratio and
	    // fill ratio on screen.
	    if (w > h) {
	        // In landscape the width fills fillRatio of the view and the height follows the aspect
	        // ratio, e.g. 1920 × 0.8 = 1536, times 0.5 gives 768.
	        gridWidth = (int)(w * fillRatio);
	        gridHeight = (int)(gridWidth * paperFormat.getAspectRatio());
	    }
	    else {
	        gridHeight = (int)(h * fillRatio);
            gridWidth = (int)(gridHeight * paperFormat.getAspectRatio());
	    }

        // Determine leftmost coordinate of line.
	    gridLeft = (w - gridWidth) / 2;

        // Determine top coordinate of line.
	    gridTop = (h - gridHeight) / 2;

	    // Right and bottom edges are drawn at w - gridLeft and h - gridTop, which for odd
	    // leftovers lies 1 px past gridLeft + gridWidth.
	    int midX = w / 2;
        int midY = h / 2;

		Paint paint = new Paint();
		paint.setColor(gridColor);
		// Green draws the frame at triple width.
		if (gridColor == Color.GREEN)
		{
			paint.setStrokeWidth(strokeWidth * 3);
		}
		else
			paint.setStrokeWidth(strokeWidth);


		// Vertical lines.
		canvas.drawLine(gridLeft, gridTop, gridLeft, h - gridTop, paint);
		canvas.drawLine(w - gridLeft, gridTop, w - gridLeft, h - gridTop, paint);

		// Horizontal lines.
		canvas.drawLine(gridLeft, gridTop, w - gridLeft, gridTop, paint);
		canvas.drawLine(gridLeft, h - gridTop, w - gridLeft, h - gridTop, paint);

		// Draw a thin h line and a thin v line to mark the center.
		paint.setStrokeWidth(thinStrokeWidth);
		canvas.drawLine(midX, gridTop, midX, h - gridTop, paint);
        canvas.drawLine(gridLeft, midY, w - gridLeft, midY, paint);
	}

	protected Bitmap getCameraBitmap() {
		if (cameraBitmap == null) {
			// Decoded once and then reused.
			cameraBitmap = BitmapFactory.decodeResource (getResources(), R.drawable.camera);
		}
		return cameraBitmap;
	}
}
