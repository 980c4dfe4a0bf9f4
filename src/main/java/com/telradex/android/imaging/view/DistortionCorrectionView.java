package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.Polygon;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class implements the image displaying for the page distortion correction.
 * It displays a polygon which default is the rectangle of the used image.
 * This can then be adjusted by touch.
 */
public class DistortionCorrectionView extends BigImageView {
    private static FxLog logger = LogFactory.obtainLogger(DistortionCorrectionView.class, FileLogWriter.class);

    /** Polygon with 4 points representing the trapezoid adjusted by the user. */
    private Polygon trapezoid;

    /** Handle Polygon with 9 points representing the center, each corner and each side as
     * 9 touch handles. */
    private Polygon handlePolygon = new Polygon(9);

    private final int colorBlack = 0xFF000000;
    private final int colorWhite = 0xFFFFFFFF;
    private final float strokeWidth = 3;
    private final float strokeWidthThin = 1.5f;
    
    /** Our image rotation. */
    private float imageRotation = 0;
    private boolean initialized = false;
    
    /** Set to true if dragging is handled. */
    private boolean dragging = false;
    private final int colorRed = 0xFFFF0000;
    private float originX;
    private float originY;
    private float fitScale;
    private float touchX2;
    private float touchY2;
    private float lastX;
    private float lastY;
    private int handleSize;
    
    /** The currently active handle (0-3 corners, 4-7 sides, 8 center, -1 none). */
    private int activeHandle = -1;
    
    /** How sensitive the controls should react to touch. 1 = 1:1 correspondence of touch
     * to modification of polygon point.
     */
    private float moveSensitivity = 0.2f;

    public DistortionCorrectionView(Context context) {
        super(context);
    }

    public DistortionCorrectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistortionCorrectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the distortion polygon in the image coordinates.
     * Note that this will generally be a subset of a full-scale resolution of the image.
     * If you want the distortion polygon in pixels of a full resolution image need to call
     * {@link #getFullSizeTrapezoid(int[])} instead and pass in the resolution of the image.
     * 
     * @return the trapezoid.
     */
    public Polygon getTrapezoid() {
        return trapezoid;
    }
    
    /**
     * Returns the distortion polygon scaled to the image resolution given. 
     * This should normally be the full-scale resolution of the image.
     * 
     * @param resolution - the image resolution to scale the trapezoid to.
     * @return the trapezoid.
     */
    public Polygon getFullSizeTrapezoid(int resolution[]) {
        // Fails with a NullPointerException if no trapezoid exists yet; on a load error it shows
        // the error and returns null.
        try {
            getBitmap();
            // The scale comes from the widths alone and resolution[1] is only logged, e.g. 4000 /
            // 1000 gives 4.
            float s = resolution[0] / (float)bitmap.getWidth();
            Polygon result = trapezoid.copy();
            // Trapezoid points are view coordinates, so the bitmap's centring offset is removed
            // before scaling to full-size pixels.
            result.translate(-offsetX, -offsetY);
            result.scale(s);
            
            logger.debug("getFullSizeTrapezoid with a scale=" + s + " res=" + resolution [0] +
                    "/" + resolution [1] + " -> width=" + bitmap.getWidth());
            return result;
        }
        catch (FileNotFoundException e) {
            showLoadError();
        }
        catch (IOException e) {
            showLoadError();
        }
        
        return null;
    }
    
    /** Sets the trapezoid to the given initial trapezoid.
     * 
     * @param trapezoid the initial trapezoid.
     */
    public void setTrapezoid(Polygon trapezoid) {
        // Expected in view coordinates of the displayed bitmap. If set before the first draw,
        // ensureTrapezoid keeps it as given and adds no default or clamping.
        this.trapezoid = trapezoid;
        invalidate();
    }
    
    /** Sets the sensitivity of the controls on the object. 
     * The higher this is the more sensitive it is to touches.
     * 
     * @param sensitivity the sensitivity to use.
     */
    public void setMoveSensitivity(float sensitivity) {
        // Finger deltas are multiplied by this, e.g. at 0.2 a 10 px drag moves a point by 2 px.
        moveSensitivity = sensitivity;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Touches are ignored and passed on until drawOverlay has set up the trapezoid; after that
        // every event is consumed.
        if (initialized) {
            touchX2 =  event.getX();
            touchY2 =  event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (activeHandle != -1) {
                        dragging = true;
                        // -1 marks the first move after ACTION_DOWN, so the first step has a zero
                        // delta and the handle does not jump.
                        if (lastX == -1) {
                            lastX = touchX2;
                            lastY = touchY2;
                        }
                        moveHandle(activeHandle, lastX, lastY, touchX2, touchY2);
                        
                        lastX =  touchX2;
                        lastY =  touchY2;
                    }
                    break;
    
                case MotionEvent.ACTION_DOWN:
                    selectHandle(touchX2, touchY2);
                    // A new gesture starts with no previous sample.
                    lastX = lastY = -1;
                    break;
                    
                // Clearing the handle removes the magnifier and the red highlight on the next
                // draw.
                case MotionEvent.ACTION_UP: {
                    dragging = false;
                    activeHandle = -1;
                    invalidate();
                    break;
                }
            }
            
            result = true;
        }
        
        return  result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The display bitmap is dropped so onDraw reloads it for the new size. Scale and offset
        // are saved before updateMatrices so mapToImageSpace can move the trapezoid from the old
        // display geometry to the new one.
        recycleBitmap();
        fitScale = scale;
        originX = offsetX;
        originY = offsetY;

        int mainWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int mainHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mainWidth, mainHeight);
        // Side length of the magnifier, e.g. 270 px for a 1080 x 1920 view.
        handleSize = Math.min(mainWidth, mainHeight) / 4;
        
        updateMatrices(mainWidth, mainHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If the bitmap is not loaded yet, show the loading dialog once or load and draw it.
        if (bitmap == null) {
            // Without either bitmap there is nothing to draw yet, so the loading dialog is shown
            // only once.
            if (fullSizeBitmap == null) {
                if (dialogShown == false) {
                    dialogShown = true;
                    showLoadingDialog(canvas);
                }
            }
            else {
                try {
                    // Rotate our main view so we can keep our buttons the "normal" way up.
                    canvas.save();
                    canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

                    // Load bitmap and then regenerate all affine transforms to draw view.
                    getBitmap();
                    // Order matters here. updateFitScale sets the new scale and drawBaseImage sets
                    // the new offsets, and mapToImageSpace reads both.
                    updateFitScale();
                    
                    // First draw the main bitmap.
                    canvas.drawColor(getResources().getColor(android.R.color.background_dark));
                    drawBaseImage(canvas);
                    
                    // Map the trapezoid back to image space since only the original image is 
                    // rotated and scaled while the overlay is not - we also normalized it
                    // to image space, so we need to map this back for display.
                    mapToImageSpace();
                    drawOverlay(canvas);
                    canvas.restore();
    
                    // Drawn after restore, so it is placed in unrotated view coordinates; its
                    // content is rotated on its own canvas.
                    drawMagnifier(canvas);
                }
                catch (FileNotFoundException e) {
                    showLoadError();
                }
                catch (IOException e) {
                    showLoadError();
                }
            }
        }
        
        // The trapezoid already matches the current display scale here, so it is drawn without
        // remapping.
        if (bitmap != null) {
            // Rotate our main view so we can keep our buttons the "normal" way up.
            canvas.save();
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

            // Regenerate all affine transforms to draw view.
            updateFitScale();
            
            // First draw the main bitmap.
            canvas.drawColor(getResources().getColor(android.R.color.background_dark));
            drawBaseImage(canvas);
            
            drawOverlay(canvas);
            canvas.restore();

            drawMagnifier(canvas);
        }
    }

    @Override
    protected void drawBaseImage(Canvas canvas) {
        try {
            // First draw the main bitmap.
            Bitmap bm = getBitmap();

            // Setup its matrix and draw it with proper dimensions.
            int w = getWidth();
            int h = getHeight();
            int mw = bm.getWidth();
            int mh = bm.getHeight();
            // This centres the bitmap with integer division, e.g. a 1080 px view and a 1000 px
            // bitmap give 40. Trapezoid coordinates include these offsets.
            offsetX = (w - mw) / 2;
            offsetY = (h - mh) / 2;
            canvas.drawBitmap(bm, offsetX, offsetY, null);
        }
        catch (FileNotFoundException e) {
            showLoadError();
        }
        catch (IOException e) {
            showLoadError();
        }
    }

    @Override
    protected void drawMagnifier(Canvas canvas) {
        // Only draw magnifier if we are currently dragging one of our control handles.
        if (dragging == false) return;

        int w = getWidth();
        int h = getHeight();
        
        float magnifierHandleX;
        float magnifierHandleY;
        int pos = activeHandle;        
        PointF[] pts = trapezoid.getPoints();
        // Only corner handles get a magnifier; side and centre handles return without one.
        switch (pos) {
            case 0:
                magnifierHandleX = pts[0].x; 
                magnifierHandleY = pts[0].y;
                break;
            case 1:
                magnifierHandleX = pts[1].x; 
                magnifierHandleY = pts[1].y;
                break;
            case 2:
                magnifierHandleX = pts[2].x; 
                magnifierHandleY = pts[2].y;
                break;
            case 3:
                magnifierHandleX = pts[3].x; 
                magnifierHandleY = pts[3].y;
                break;
            default:
                return;
        }

        // Determine the corresponding x and y coordinates of this handle in the bitmap for
        // display in the magnifier.
        float sx = magnifierHandleX - offsetX;
        float sy = magnifierHandleY - offsetY;
        
        // Stick it on a bit upwards from the user's finger.
        float touchX = this.touchX;
        float touchY = this.touchY;
        float yMagnifierOffset;
        // Centres the magnifier horizontally on the finger.
        float xMagnifierOffset = -(handleSize / 2.0f);
        // Within handleSize + 50 px of the top edge, the magnifier is placed below the finger
        // instead of above it.
        if (touchY < handleSize + 50) yMagnifierOffset = handleSize + 50;
        else yMagnifierOffset = -(handleSize + 50);
        // tlMx holds the vertical and tlMy the horizontal position. Both are clamped so the
        // magnifier stays inside the view.
        float tlMx = Math.min(h - handleSize, Math.max(0, touchY + yMagnifierOffset));
        float tlMy = Math.min(w - handleSize, Math.max(0, touchX + xMagnifierOffset));
        try {
            // Create the magnifier bitmap - use RGB565 for performance increase on Android.
            int radius = handleSize >> 1;
            // A new bitmap is made and recycled on every draw while dragging.
            Bitmap tmpBitmap = BitmapManager.createTrackedBitmap(handleSize, handleSize, 
                    Bitmap.Config.RGB_565);
            Canvas tmpCanvas = new Canvas(tmpBitmap);
            
            // Rotate our magnifier with the rotation from the main image.
            tmpCanvas.rotate(rotation, radius, radius);
            
            Bitmap bm = getFullSizeBitmap();
            
            // Draw the subbitmap to the offscreen bitmap. 
            // We need to transform the coordinates back from screen coordinates to 
            // sub-bitmap coordinates of the full size bitmap area.
            int xRegion = (int) (sx * scale) - radius;
            // Display offsets times scale give full-size pixels, centred on the handle, e.g. sx
            // 100 at scale 4 with radius 135 gives xRegion 265.
            int yRegion = (int) (sy * scale) - radius;
            int widthRegion = handleSize;
            int heightRegion = handleSize;
                
            // Make sure our bitmap pieces we draw stay within the image boundaries.
            float left = 0;
            float top = 0;
            // A region starting left of or above the image is cut, and its draw position shifts by
            // the same amount, e.g. xRegion -30 gives left 30 and width handleSize - 30.
            if (xRegion < 0) {
                left = 0 - xRegion;
                widthRegion += xRegion;
                xRegion = 0;
            }
            if (yRegion < 0) {
                top = 0 - yRegion;
                heightRegion += yRegion;
                yRegion = 0;
            }
            // This trims the region so it ends at the image's right or bottom edge.
            if (xRegion > bm.getWidth() - handleSize) {
                widthRegion -= xRegion - (bm.getWidth() - handleSize);
            }
            if (yRegion > bm.getHeight() - handleSize) {
                heightRegion -= yRegion - (bm.getHeight() - handleSize);
            }
            Paint p = new Paint();
            p.setColor(colorBlack);
            p.setStyle(Style.FILL);
            // Black fill shows wherever the cut region leaves no image.
            tmpCanvas.drawRect(0, 0, handleSize, handleSize, p);
            
            // A handle far outside the image leaves an empty region with nothing to copy.
            if (widthRegion > 0 && heightRegion > 0) {
                Bitmap subBm = BitmapManager.createTrackedSubBitmap(bm, xRegion, yRegion, 
                        widthRegion, heightRegion);
                
                // Draw the bitmap.
                tmpCanvas.drawBitmap(subBm, left, top, null);
                // The pixels now live in tmpBitmap, so the sub-bitmap can go at once.
                BitmapManager.recycleBitmap(subBm);
            }

            // Now draw a red dot in the middle of the magnifier. This is
            // basically the center of the corresponding control element and
            // where the control element currently is on screen.
            p.setColor(colorRed);
            p.setStyle(Style.FILL_AND_STROKE);
            // The dot marks the exact corner position, since the region is centred on it.
            tmpCanvas.drawCircle(radius, radius, handleSize / 12, p);

            // Need to draw the bitmap with a margin of 5 to the boundaries.            
            Paint magPaint = new Paint();
            magPaint.setColor(Color.BLACK);
            magPaint.setAlpha(50);
            // This draws a 5 px translucent frame around the magnifier.
            canvas.drawRect(tlMy- 5, tlMx - 5, tlMy+handleSize+5, tlMx+handleSize+5, magPaint);

            // Draw magnifier around cursor.
            canvas.drawBitmap(tmpBitmap, tlMy, tlMx, null);
            
            // Recycle the magnifier bitmap.
            BitmapManager.recycleBitmap(tmpBitmap);
        }
        catch (FileNotFoundException e) {
            showLoadError();
        }
        catch (IOException e) {
            showLoadError();
        }                
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /** Makes sure that the trapezoid view is initialized, which must only 
     * happen on first invocation when we are sure we have image dimensions. */
    private void ensureTrapezoid() {
        // The flag is set before loading, so a load failure is not retried here.
        if (initialized == false) {
            initialized = true;
            if (trapezoid == null) {
                // The default sits 5 px inside each bitmap edge. Points run top-left, top-right,
                // bottom-right, bottom-left, and handle numbers and the overlay rely on that
                // order.
                trapezoid = new Polygon(4); 
                try {
                    Bitmap bm = getBitmap();
                    int w = bm.getWidth();
                    int h = bm.getHeight();                
                    PointF[] pts = trapezoid.getPoints();
                    pts[0].x = 0 + offsetX + 5;
                    pts[0].y = 0 + offsetY + 5;
                    pts[1].x = w + offsetX - 5;
                    pts[1].y = 0 + offsetY + 5;
                    pts[2].x = w + offsetX - 5;
                    pts[2].y = h + offsetY - 5;
                    pts[3].x = 0 + offsetX + 5;
                    pts[3].y = h + offsetY - 5;
                    setTrapezoidBounds();
                }
                catch (FileNotFoundException e) {
                    showLoadError();
                }
                catch (IOException e) {
                    showLoadError();
                }                
            }
        }
    }
    
    /**
     * Maps the trapezoid back to image space from displayed image space.
     */
    private void mapToImageSpace() {
        if (trapezoid != null) {
            // This maps old display coordinates to full-size pixels, then to the new display. E.g.
            // old offset (10,20) and old scale 4, new scale 2: (110,120) becomes (400,400), then
            // (200,200), plus the new offsets.
            trapezoid.translate(-originX, -originY);
            trapezoid.scale(fitScale);
            trapezoid.scale(1 / scale);
            trapezoid.translate(offsetX, offsetY);
        }
    }
    
    /**
     * Updates the polygon points for the handle polygon according to
     * the trapezoid.
     */
    private void updateHandlePoints() {
        PointF[] ts = trapezoid.getPoints();
        PointF[] tg = handlePolygon.getPoints();
        for (int i = 0; i < 4; i++) {
            // Corner handles share the trapezoid's PointF objects.
            tg[i] = ts[i];
            // Handles 4-7 are edge midpoints from point i to i+1: top, right, bottom, left.
            tg[i + 4] = Polygon.lerp(ts[i], ts[(i + 1) % 4], 0.5f);
        }
        tg[8] = trapezoid.getCentroid();
    }
    
    /**
     * Translates a point in the trapezoid.
     * 
     * @param handle - the handle to move.
     * @param prevX - the previous touch x position.
     * @param prevY - the previous touch y position.
     * @param currentX - the new touch x position.
     * @param currentY - the new touch y position.
     */
    private void moveHandle(int handle, float prevX, float prevY, float currentX, float currentY) {
        PointF[] pts = trapezoid.getPoints();
        // Deltas are relative to the previous sample, so each move event applies only its own
        // increment.
        float dx = (currentX - prevX) * moveSensitivity;
        float dy = (currentY - prevY) * moveSensitivity;
        switch (handle) {
            case 0:
                pts[0].x += dx;
                pts[0].y += dy;
                break;
            case 1:
                pts[1].x += dx;
                pts[1].y += dy;
                break;
            case 2:
                pts[2].x += dx;
                pts[2].y += dy;
                break;
            case 3:
                pts[3].x += dx;
                pts[3].y += dy;
                break;
                
            // A side handle moves both endpoints of its edge by the same delta.
            case 4: // top
                pts[0].x += dx;
                pts[0].y += dy;
                pts[1].x += dx;
                pts[1].y += dy;
                break;
            case 5: // right
                pts[1].x += dx;
                pts[1].y += dy;
                pts[2].x += dx;
                pts[2].y += dy;
                break;
            case 6: // bottom
                pts[2].x += dx;
                pts[2].y += dy;
                pts[3].x += dx;
                pts[3].y += dy;
                break;
            case 7: // left
                pts[3].x += dx;
                pts[3].y += dy;
                pts[0].x += dx;
                pts[0].y += dy;
                break;
                
            case 8: // center
                pts[0].x += dx;
                pts[0].y += dy;
                pts[1].x += dx;
                pts[1].y += dy;
                pts[2].x += dx;
                pts[2].y += dy;
                pts[3].x += dx;
                pts[3].y += dy;
                break;
            default:
                // Reached for any id outside 0-8.
                throw new UnsupportedOperationException("Illegal element id: " + handle);
        }
        
        // Make sure all dragging stays within boundaries, i.e. not completely past the center
        // of the image.
        float w = bitmap.getWidth();
        // This clamps to the bitmap rectangle in view coordinates first; the quadrant clamp below
        // stops corners from crossing.
        float h = bitmap.getHeight();
        
        // This gets our trapezoid within bounds of the image - but it does not keep it from
        // switching corners entirely.
        setTrapezoidBounds();

        // Max modification beyond bounds.
        float cx = w / 2 + offsetX;
        float cy = h / 2 + offsetY;
        pts = trapezoid.getPoints();
        // Each corner is held in its own quadrant around the image centre, e.g. bitmap width 1000
        // and offsetX 40 put cx at 540.
        PointF pt = pts[0];
        if (pt.x > cx) pt.x = cx;
        if (pt.y > cy) pt.y = cy;
        pt = pts[1];
        if (pt.x < cx) pt.x = cx;
        if (pt.y > cy) pt.y = cy;
        pt = pts[2];
        if (pt.x < cx) pt.x = cx;
        if (pt.y < cy) pt.y = cy;
        pt = pts[3];
        if (pt.x > cx) pt.x = cx;
        if (pt.y < cy) pt.y = cy;
        invalidate();
    }
    
    /**
     * Sets the trapezoid vertices to be clamped to the bounding box of the bitmap 
     * (adjusted for screen coordinates). This makes sure we only get correction coordinates
     * in boundaries.
     */
    private void setTrapezoidBounds() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();                
        // Bounds are the displayed bitmap in view coordinates.
        trapezoid.clampToBounds(offsetX, offsetY, w + offsetX, h + offsetY);
    }
    
    /**
     * Selects whatever point is nearest to the given touched position.
     * 
     * @param x
     * @param y
     */
    private void selectHandle(float x, float y) {
        PointF pt = new PointF(x, y);
        // The trapezoid may have moved since the last touch, so the handle positions are rebuilt
        // before searching.
        updateHandlePoints();
        activeHandle = handlePolygon.findNearestVertex(pt);
    }
    
    /**
     * Updates the scale which is used to display the original bitmap to
     * the full size bitmap.
     */
    private void updateFitScale() {
        try {
            Bitmap fitBitmap = getBitmap();
            // The local named bitmap is the full-size image, not the field. Scale is a height
            // ratio, e.g. 4000 / 1000 gives 4.
            Bitmap bitmap = getFullSizeBitmap();

            // Setup original scale (i.e. the fit scale to the original full resolution bitmap).
            scale = (float) bitmap.getHeight() / fitBitmap.getHeight();
        }
        catch (FileNotFoundException e) {
            showLoadError();
        }
        catch (IOException e) {
            showLoadError();
        }                
    }
    
    /**
     * Draws the overlay that marks the crop area and its corner drag markers.
     * 
     * @param canvas - a valid canvas.
     */
    private void drawOverlay(Canvas canvas) {
        // Make sure our trapezoid is initialized - this must only take place once
        // we know bitmap dimensions.
        ensureTrapezoid();
        
        // Then draw the translucent areas around our target area.
        Paint p = new Paint();
        // Four translucent quads, each joining two view corners with one trapezoid edge, darken
        // everything outside the trapezoid.
        p.setColor(colorBlack);
        p.setAlpha(128);
        int w = getWidth();
        int h = getHeight();
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(trapezoid.getPoint(0).x, trapezoid.getPoint(0).y);
        path.lineTo(trapezoid.getPoint(1).x, trapezoid.getPoint(1).y);
        path.lineTo(w, 0);
        canvas.drawPath(path, p);
        path.reset();
        path.moveTo(w, 0);
        path.lineTo(trapezoid.getPoint(1).x, trapezoid.getPoint(1).y);
        path.lineTo(trapezoid.getPoint(2).x, trapezoid.getPoint(2).y);
        path.lineTo(w, h);
        canvas.drawPath(path, p);
        path.reset();
        path.moveTo(w, h);
        path.lineTo(trapezoid.getPoint(2).x, trapezoid.getPoint(2).y);
        path.lineTo(trapezoid.getPoint(3).x, trapezoid.getPoint(3).y);
        path.lineTo(0, h);
        canvas.drawPath(path, p);
        path.reset();
        path.moveTo(0, h);
        path.lineTo(trapezoid.getPoint(3).x, trapezoid.getPoint(3).y);
        path.lineTo(trapezoid.getPoint(0).x, trapezoid.getPoint(0).y);
        path.lineTo(0, 0);
        canvas.drawPath(path, p);        
        
        // Then draw a wireframe inside the area we do not wish to crop.
        p = new Paint();
        p.setColor(colorBlack);
        p.setStrokeWidth(strokeWidth);
        p.setAntiAlias(true);
        float pts[] = trapezoid.getEdgeArray();
        canvas.drawLines(pts, p);

        // A thin white line over a thick black one keeps the edges visible on light and dark
        // images.
        p.setColor(colorWhite);
        p.setStrokeWidth(strokeWidthThin);
        canvas.drawLines(pts, p);
        
        // The highlight keeps the thin stroke width.
        p.setColor(colorRed);
        PointF p1, p2, lerp;
        int pos = activeHandle;        
        // Corners get quarter-length strokes along both adjacent edges, sides get their whole
        // edge, and the centre gets all edges.
        switch (pos) {
            case 0:
                p1 = trapezoid.getPoint(0);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(3), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(1), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                break;
            case 1:
                p1 = trapezoid.getPoint(1);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(0), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(2), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                break;
            case 2:
                p1 = trapezoid.getPoint(2);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(1), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(3), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                break;
            case 3:
                p1 = trapezoid.getPoint(3);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(0), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                lerp = Polygon.lerp(p1, trapezoid.getPoint(2), 0.25f);
                canvas.drawLine(p1.x, p1.y, lerp.x, lerp.y, p);
                break;
            case 4:
                p1 = trapezoid.getPoint(0);
                p2 = trapezoid.getPoint(1);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                break;
            case 5:
                p1 = trapezoid.getPoint(1);
                p2 = trapezoid.getPoint(2);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                break;
            case 6:
                p1 = trapezoid.getPoint(2);
                p2 = trapezoid.getPoint(3);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                break;
            case 7:
                p1 = trapezoid.getPoint(3);
                p2 = trapezoid.getPoint(0);
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                break;
            case 8:
                canvas.drawLines(pts, p);
                break;
        }
    }

    /** Sets the image rotation to the passed value.
     * 
     * @param imageRotation - the rotation to apply to the image.
     */
    public void setImageRotation(float imageRotation) {
        this.imageRotation = imageRotation;
    }
}
