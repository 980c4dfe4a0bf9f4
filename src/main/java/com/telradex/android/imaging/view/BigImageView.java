/*
 * Shows an image from a `Uri` scaled to fit the view, with a magnifier that appears under the
 * finger and shows the full-resolution pixels around the touch point. `setImageUri` drops any
 * previous bitmaps. The first `onDraw` then opens a `LoadingDialog` whose worker thread calls
 * `getBitmap`, which decodes the full-size bitmap with a memory-based sample size and scales it to
 * the view. The dialog's handler then invalidates the view so that `onDraw` paints the image and
 * magnifier. Rotation is applied by rotating the canvas and mapping touch points back through
 * `inverseMatrix`. Bitmap access is synchronized because the worker and the UI thread share these
 * bitmaps.
 */
package com.telradex.android.imaging.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telradex.android.app.DialogHelper;
import com.telradex.android.app.PleaseWaitDialog;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.enhance.ImageEnhancer;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

public class BigImageView extends View {
	
	private static FxLog log = LogFactory.obtainLogger(BigImageView.class, FileLogWriter.class);
	
	private Uri imageUri;
	/**
	 * Ensures the loading dialog opens once per image; `release` sets it back to false.
	 */
	protected boolean dialogShown = false;
	
	/**
	 * View-sized copy of `fullSizeBitmap`; `onMeasure` recycles it because its size depends on the
	 * view size.
	 */
	protected Bitmap bitmap;
	private int tileSize;
	/**
	 * Full-size width divided by scaled width; for example 4000 / 1000 gives 4. The magnifier uses
	 * it to turn screen offsets into full-size pixels.
	 */
	protected float scale;
	/**
	 * Offset that centres the scaled bitmap in the view, set on each `drawBaseImage`.
	 */
	protected float offsetX;
	protected float offsetY;
	private float pressX;
	private float pressY;
	/**
	 * Never reset, so the load-error dialog appears at most once for this view.
	 */
	private boolean errorShown = false;

	private ImageEnhancer imageEnhancer;
	private boolean touchDown = false;
	protected Bitmap fullSizeBitmap;
	protected float rotation;
	
	/**
	 * False after each measure; `onDraw` uses it to rebuild the rotation matrices once the view
	 * has a real width.
	 */
	private boolean rotationApplied = false; 
	
	protected Matrix rotationMatrix;
	/**
	 * Maps rotated screen points back to unrotated view coordinates for touch handling.
	 */
	protected Matrix inverseMatrix;
	protected float touchX;
	protected float touchY;
	
	public BigImageView(Context context) {
		super(context);
		log.info("<init> bitmap=" + bitmap);
	}
	public BigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		log.info("<init> bitmap=" + bitmap);
	}

	
	public BigImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		log.info("<init> bitmap=" + bitmap);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean autoPin = sh.getBoolean("imaging_scan_lock_orientation", false);
		log.info("onConfigurationChanged bitmap=" + bitmap);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDetachedFromWindow() {
		log.info("onDetachedFromWindow bitmap=" + bitmap);
		super.onDetachedFromWindow();
	}

	/**
	 * Built lazily by scaling the full-size bitmap to the current view size. It is rebuilt on the
	 * next call after `onMeasure` or `release` clears it.
	 */
	public synchronized Bitmap getBitmap() throws FileNotFoundException {
		if (bitmap == null)
			bitmap = BitmapUtils.scaleBitmap(getFullSizeBitmap(), getWidth(), getHeight());
		return bitmap;
	}
	
	public synchronized Bitmap getFullSizeBitmap() throws FileNotFoundException {
		if (fullSizeBitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inScaled = false; 
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				int resolution[] = null;
				try {
					// A URI that does not convert to a `File` throws here, and its resolution is
					// then read through the content resolver instead.
					resolution = BitmapUtils.readResolutionFromFile(new File(new URI(imageUri.toString())));
				} catch (Exception e) {
					log.warn("no file url " + imageUri);
					resolution = (BitmapUtils.readResolutionFromUri(getContext(), imageUri));
				}
				
				// Free heap is the maximum minus the Java heap in use; 70% of it is
				// the budget for one decode.
				Runtime runtime = Runtime.getRuntime();
				// Maximum heap minus the heap currently in use.
				long max = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
				long memoryToUse = (long) (max - max * 0.3); //use 70% of free memory
				
				// The resolution array is read as height first, then width.
				int mapHeight = resolution[0];
				int mapWidth = resolution[1];
				// Four bytes per pixel, matching the `ARGB_8888` config requested above.
				int bmpSize = 4*mapHeight*mapWidth; //assume ARGB8888 possible bug when using RBG565
				
				// Example: a 4000x3000 image needs 48,000,000 bytes. With a budget of 20,000,000,
				// `optScale` is 2 and `inSampleSize` becomes 3.
				if (bmpSize > memoryToUse) {
					int optScale = (int) (bmpSize / memoryToUse); 
					opts.inSampleSize = optScale + 1;
					log.debug("OOM Hotfix: inSampleSize=" + optScale + " bmpSize=" + bmpSize + " memoryToUse=" + memoryToUse);
				}
				
				try {
					fullSizeBitmap = BitmapUtils.decodeBitmapFromUri(getContext(), imageUri, opts);
					if (log.isTraceEnabled())
						log.debug("Full size bitmap resolution: " + fullSizeBitmap.getWidth() + "x" + fullSizeBitmap.getHeight());
				} catch (OutOfMemoryError err) {
					// A second attempt at twice the sample size. An OutOfMemoryError raised here leaves
					// the method and reaches the caller.
					log.warn("OOM unable to allocate full size bitmap... reducing to 1/4 * 1/4");
					// Doubles the sample size from the first attempt, for example 3 becomes 6.
					// When no sample size was set (0), `max` makes it 1 first, so the retry uses
					// 2.
					opts.inSampleSize = Math.max(1, opts.inSampleSize) * 2;
					
					fullSizeBitmap = BitmapUtils.decodeBitmapFromUri(getContext(), imageUri, opts);
					if (log.isTraceEnabled())
						log.debug("reduced Full size bitmap resolution: " + fullSizeBitmap.getWidth() + "x" + fullSizeBitmap.getHeight());
				}
				
			} catch (IOException e) {
				log.warn("uri syntax " + imageUri, e);
				// An I/O failure is logged and passed on to the caller, which shows the load
				// error.
				throw e;
			}
		}
		return fullSizeBitmap;
	}

	/**
	 * The old image's bitmaps are released before the new `Uri` is stored, so the next draw
	 * decodes the new image and can show the loading dialog again.
	 */
	public void setImageUri(Uri uri) {
		release();
		imageUri = uri;
	}

	public void setImageEnhancer(ImageEnhancer enh) {
		imageEnhancer = enh;
	}

	public void setRotationFX(float rotation) {
		applyRotation(rotation, true);
	}

	/**
	 * Stores the angle and rebuilds both matrices from the current view size; `fx` decides whether
	 * a redraw is requested at once.
	 */
	public void applyRotation(float angle, boolean fx) {
		rotation = angle;
		updateMatrices(getWidth(), getHeight());
		if (fx) {
			invalidate();
		}
	}
	
	/**
	 * Raw coordinates are kept in `touchX`/`touchY`. When the view is rotated, the event location
	 * is mapped through `inverseMatrix` so `onTouchEvent` sees unrotated coordinates. `rotation`
	 * changes only through `applyRotation`, which builds `inverseMatrix`, so the matrix exists
	 * whenever rotation is nonzero.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		if (rotation != 0) {
			float p2[] = {
					touchX,
					touchY
			};
			inverseMatrix.mapPoints(p2);
			event.setLocation(p2[0], p2[1]);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down shows the magnifier, up hides it and move redraws it at the new point; other
		// actions return false.
		boolean ret = true;
		pressX = event.getX();
		pressY = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (log.isDebugEnabled())
					log.trace("ACTION_DOWN");
				touchDown = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (log.isDebugEnabled())
					log.trace("ACTION_UP");
				touchDown = false;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				invalidate();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}
	
	/**
	 * dialogShown is reset so the loading dialog can appear
	 * again for the next image.
	 */
	public synchronized void release() {
		log.info("finish bitmap=" + bitmap);
		// Both bitmaps are recycled and cleared so the next `getBitmap` decodes the image again.
		recycleBitmap();
		if (fullSizeBitmap != null) {
			BitmapManager.recycleBitmap(fullSizeBitmap);
			fullSizeBitmap = null;
		}
		dialogShown = false;
		System.gc();
	}
	
	protected synchronized void recycleBitmap() {
		if (bitmap != null) {
			BitmapManager.recycleBitmap(bitmap);
			bitmap = null;
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A new size makes the scaled bitmap and the rotation matrices stale, so both are
		// invalidated here.
		recycleBitmap();
		rotationApplied = false;
		
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The magnifier tile is a quarter of the shorter side; a 1080x1920 view gives 270.
		tileSize = Math.min(width, height)/4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There are three states: a scaled bitmap is painted, a full-size bitmap alone is rescaled
		// here, and with neither bitmap the loading dialog is opened once.
		if (bitmap != null) {
			// Matrices built before layout used a width of 0. They are rebuilt here, when the
			// view first draws with a size after each measure.
			if (getWidth() > 0 && !rotationApplied) {
				rotationApplied = true;
				setRotationFX(rotation);
			}
			
			canvas.save();
			// Rotates around the view centre, matching the pivot used in `updateMatrices`.
			canvas.rotate(rotation, getWidth()/2, getHeight()/2);			
			canvas.drawColor(getResources().getColor(android.R.color.background_dark));
			drawBaseImage(canvas);
			drawMagnifier(canvas);

			canvas.restore();
		} else if (fullSizeBitmap != null) {
			try {
				getBitmap();
				draw(canvas);
			} catch (FileNotFoundException e) {
				showLoadError();
			} catch (IOException e) {
				showLoadError();
			}
			
		} else if (!dialogShown) {
			dialogShown = true;
			showLoadingDialog(canvas);
		}
	}

	protected void showLoadingDialog(Canvas canvas) {
		new LoadingDialog(getContext()).show();
	}

	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	protected void showLoadError() {
		if (!errorShown) {
			log.error("Could not find file " + imageUri);
			new DialogHelper(getContext()).showFileNotFound(imageUri);
			errorShown = true;
		}
	}
	

	protected void drawBaseImage(Canvas canvas) {
		try {
			Bitmap bitmap = getBitmap();
			int screenWidth = getWidth();
			int screenHeight = getHeight();
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			
			// Integer division happens before the float conversion; for example, a view 1080 wide
			// with a bitmap 1000 wide gives 40.
			offsetX = (screenWidth - bitmapWidth)/2;
			offsetY = (screenHeight - bitmapHeight)/2;
			
			scale = (float) getFullSizeBitmap().getWidth() / bitmapWidth;
			
			if (imageEnhancer == null)
				canvas.drawBitmap(bitmap, offsetX, offsetY, null);
			else {
				imageEnhancer.apply(canvas, bitmap, offsetX, offsetY);
			}
		} catch (FileNotFoundException e) {
			showLoadError();
		} catch (IOException e) {
			showLoadError();
		}
	}
	
	/**
	 * The press point is made relative to the image and multiplied by `scale` to find the
	 * full-size pixel. A tile of `tileSize` centred on that pixel is then clamped inside the full
	 * bitmap. `top` holds the horizontal start and `left` the vertical start, in the order
	 * `createTrackedSubBitmap` receives them.
	 */
	protected void drawMagnifier(Canvas canvas) {
		if (touchDown) {
			float x = pressX - offsetX;
			float y = pressY - offsetY;

				try {
					int mag2 = tileSize >> 1;
					Bitmap fullSizeBitmap = getFullSizeBitmap();
					int top = (int)(x * scale) - mag2; 
					int left = (int)(y * scale) - mag2;
					if (top < 0) top = 0;
					if (left < 0) left = 0;
					// Example: with a full width of 4000 and a tile of 270, a start above 3730 is
					// pulled back to 3730.
					if (top > (fullSizeBitmap.getWidth() - tileSize)) {
						top = (fullSizeBitmap.getWidth() - tileSize);
					}
					if (left > (fullSizeBitmap.getHeight() - tileSize)) {
						left = (fullSizeBitmap.getHeight() - tileSize);
					}
					
					
					
					Bitmap bmp = BitmapManager.createTrackedSubBitmap(fullSizeBitmap, top, left, tileSize, tileSize);

					float dy = 0;
					// The magnifier is drawn below the finger when the press is within
					// `tileSize`+50 pixels of the top, and above it otherwise. It is centred
					// horizontally on the finger.
					if (pressY < (tileSize+50)) {
						dy = (tileSize+50);
					} else {
						dy = -(tileSize+50);
					}
					float dx = -(tileSize / 2f);
					
					// Keeps the whole tile inside the view.
					float magX = Math.max(0, pressX + dx);
					magX = Math.min(getWidth()-tileSize, magX);
					
					float magY = Math.max(0, pressY + dy);
					magY = Math.min(getHeight()-tileSize, magY);
					
			        Paint shadow = new Paint();
			        shadow.setColor(Color.BLACK);
			        shadow.setAlpha(50);
			        // A 5-pixel translucent black frame behind the tile.
			        canvas.drawRect(magX - 5, magY - 5, magX+tileSize +5, magY+tileSize +5, shadow); 
			        
					if (imageEnhancer == null)
						canvas.drawBitmap(bmp, magX, magY, null);
					else
						imageEnhancer.apply(canvas, bmp, magX, magY);

					// The tile is cut fresh on every draw, so it is recycled once drawn.
					BitmapManager.recycleBitmap(bmp);
				} catch (FileNotFoundException e) {
					showLoadError();
				} catch (IOException e) {
					showLoadError();
				}
				
		}
	}
	
	
	protected void updateMatrices(float screenWidth, float screenHeight) {
		log.debug("setRotationsMatrix(" + screenWidth + ","+ screenHeight + ")");
		rotationMatrix = new Matrix();
		inverseMatrix = new Matrix();
		
		// Rotates about the view centre; the inverse undoes this rotation for touch points.
		rotationMatrix.setRotate(rotation, screenWidth/2.0f, screenHeight/2.0f);
		
		rotationMatrix.invert(inverseMatrix);
	}
	
	/**
	 * Decodes the bitmap on a worker thread while a non-cancelable wait dialog is shown. The
	 * handler closes the dialog and redraws the view.
	 */
	protected class LoadingDialog extends PleaseWaitDialog {
		
		public LoadingDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			setCancelable(false);
			setMessage(getContext().getString(R2.String.loading_bitmap));
			setHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					cancel();
					// Codes sent by the worker: 1 for file not found, 2 for out of memory, 3 for
					// any other failure; code 0 only triggers the redraw.
					if (msg.what == 1) {
						showLoadError();
					} else if (msg.what == 2) {
						new DialogHelper(getContext()).showFileNotFound(imageUri);
					} else if (msg.what == 3) {
						showLoadError();
					}

					invalidate();
				}
			});
			// Runs `getBitmap` off the UI thread. Each failure posts its code, and code 0 is
			// posted at the end in every case unless the dialog was cancelled.
			setWorker(new Thread() {
				@Override
				public void run() {
						try {
							getBitmap();
						} catch (FileNotFoundException e) {
							log.error("File Not Found " + imageUri);
							if (!isCancelled())
								handler.sendEmptyMessage(1);
						} catch (OutOfMemoryError e) {
							log.warn("Out Of Memory while loading image " + imageUri + ": " + e.getMessage(), e);
							if (!isCancelled())
								handler.sendEmptyMessage(2);
						} catch (Throwable e) {
							log.warn("Unexcpected Exception ", e);
							if (!isCancelled())
								handler.sendEmptyMessage(3);
						}
						
					if (!isCancelled())
						handler.sendEmptyMessage(0);
				}
			});
			super.onCreate(savedInstanceState);
		}
	}
	

	
	


}
