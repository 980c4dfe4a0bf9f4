package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.app.DialogHelper;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.imaging.R2;

import java.io.IOException;
import java.util.List;

/**
 * View capable of displaying the preview screen from the camera and
 * capturing images.
 *
 */
public class CameraView extends SurfaceView implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback {

	/**
	 * Called from takePicture() just before camera.autoFocus(), and only when a capture is
	 * actually starting.
	 */
	public static interface BeforeAutoFocusListener {
		void beforeAutoFocus();
	}

	/**
	 * Interface for listening for the CameraView where it has finished auto-focusing.
	 *
	 */
	public static interface AutoFocusListener {
		/**
		 * Should take picture.
		 *
		 * @param success
		 *
		 * If this returns true it's a great point to show some indication of
		 * taking the picture. If it reports false then the image will <b>NOT</b>
		 * be taken, and if you were showing some indication of taking a picture,
		 * you should remove it.
		 *
		 * @return true if the picture should be taken.
		 */
		boolean shouldTakePicture(boolean success);
	}

	/**
	 * Interface for listening for the CameraView where it has taken the picture.
	 */
	public static interface PictureTakenListener {
		/**
		 * The implementation should save off the image (or whatever it wants
		 * to do with it), and then handle notifying the user accordingly.
		 * The CameraView will do nothing else but reporting via logging,
		 * if an error should occur.
		 */
		void onPictureTaken(byte[] pictureData);
	}

	private static FxLog log = LogFactory.obtainLogger(CameraView.class, FileLogWriter.class); 

	/**
	 * Factory method to return API version specific CameraView instances.
	 *
	 * @return The instance, or null if the API version could not be probed.
	 */
	public static CameraView create(Context context) {
		// Stays null when the probe throws SecurityException.
		CameraView camera_view = null;             
		try {               
			// The presence of this method is the version test. The returned Method is not used.
			Camera.Parameters.class.getMethod("getSupportedPictureSizes");
			if(log.isTraceEnabled()) {
				log.debug("API >= 5 detected. Returning Froyo compatible CameraView");
			}
			camera_view = new CameraViewFroyo(context);
		} catch (NoSuchMethodException nsme) {
			if(log.isTraceEnabled()) {
				log.debug("API < 5 detected. Returning 1.6-compatible CameraView");
			}
			camera_view = new CameraView(context);
		} catch (SecurityException se) {
			log.warn("Security exception while trying to probe for API version.", se);
		}
		return camera_view;
	}

	/**
	 * Null whenever the camera is not held. acquireCamera() sets it and releaseCamera() clears it.
	 */
	protected Camera camera;
	protected AutoFocusListener autoFocusListener;
	protected BeforeAutoFocusListener beforeAutoFocusListener;
	protected PictureTakenListener pictureTakenListener;
	/**
	 * Records the requested preview state, even if the surface or camera is not ready yet, so
	 * surfaceChanged can restart the preview.
	 */
	protected boolean previewing = false;

	/**
	 * Set when setFlashMode fell back to torch. releaseCamera() switches the flash back to auto
	 * before releasing.
	 */
	private boolean torchFallback = false;
	
	private final String torchMode = "torch";
	private final String autoMode = "auto";
	
	/**
	 * May be null. It is applied to the parameters whenever a camera is acquired.
	 */
	protected String flashMode;

	/**
	 * Flag set when we're informed that the Surface is ready to take photos into.
	 */
	protected boolean surfaceReady = false;

	/**
	 * Flag set while the auto-focus and actual picture grabbing phase is in progress,
	 * so that only one picture is taken at a time.
	 */
	protected boolean takingPicture = false;

	/**
	 * Flag to indicate whether or not the onTouchEvent should call takePicture or not.
	 * Default is true.
	 */
	private boolean takePictureOnTouch = true;
	
	/**
	 * Preferred picture size. If this is set by the client, it will override
	 * the other default method of picture size selection.
	 */
	protected Point preferredMinPictureSize;

	/**
	 * Required Java-beans constructor. See {@link android.view.SurfaceView#SurfaceView(Context)}
	 * for details.
	 */
	public CameraView(Context context) {
		super(context);
		initHolder();
	}

	/**
	 * Required Java-beans constructor. See {@link android.view.SurfaceView#SurfaceView(Context, AttributeSet)}
	 * for details.
	 */
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder();
	}

	/**
	 * Required Java-beans constructor. See {@link android.view.SurfaceView#SurfaceView(Context, AttributeSet, int)}
	 * for details.
	 */
	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHolder();
	}
	
	public Point getPreferredMinPictureSize() {
		return preferredMinPictureSize;
	}

	public void setPreferredMinPictureSize(Point preferredMinPictureSize) {
		this.preferredMinPictureSize = preferredMinPictureSize;
	}

	/**
	 * @param s whether to take a picture when the screen is touched.
	 */
	public void setTakePictureOnTouchEnabled(boolean s) {
		takePictureOnTouch = s;
	}

	/**
	 * @param autoFocusListener the autoFocusListener to register
	 */
	public void setAutoFocusListener(AutoFocusListener autoFocusListener) {
		this.autoFocusListener = autoFocusListener;
	}

	public void setBeforeAutoFocusListener(BeforeAutoFocusListener beforeAutoFocusListener) {
		this.beforeAutoFocusListener = beforeAutoFocusListener;
	}

	/**
	 * @param pictureTakenListener the pictureTakenListener to register
	 */
	public void setPictureTakenListener(PictureTakenListener pictureTakenListener) {
		this.pictureTakenListener = pictureTakenListener;
	}

	/**
	 * Start the preview. The camera preview is only started if the surface
	 * is ready and we have the camera.
	 *
	 * @see android.hardware.Camera#startPreview()
	 */
	public void startPreview() {
		// The flag is set before the readiness check, so a later surfaceChanged will start the
		// preview.
		previewing = true;
		if(surfaceReady && camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * <p>Stops preview. Does nothing if we don't have the camera.</p>
	 * 
	 * @see android.hardware.Camera#stopPreview()
	 */
	public void stopPreview() {
		previewing = false;
		if(surfaceReady && camera != null) {
			camera.stopPreview();
		}
	}
	
	/**
	 * <p>Opens the camera and applies the default picture settings.
	 */
	public void acquireCamera() {
		// Repeated calls do nothing while the camera is held.
		if(camera == null) {
	        camera = Camera.open();

			Camera.Parameters params = camera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(100);

			//2592x1952 (5.1MP 4:3)
			params.setPictureSize(2592, 1952);

			// flashMode is still null here if setFlashMode was never called.
			if(flashMode != null) {
				params.setFlashMode(flashMode);
			}

			camera.setParameters(params);
		}
	}

	/**
	 * Releases the {@link android.hardware.Camera} resource. Do this whenever the view
	 * is removed regardless of what is going on (e.g. you don't want to
	 * use the camera elsewhere in the app).
	 */
	public void releaseCamera() {
		if(camera != null) {
			// Failures are ignored so that the camera is always released.
			if(torchFallback){
				try{
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(autoMode);
					camera.setParameters(params);
					torchFallback = false;
				}catch(RuntimeException e){ /* ignore */ }
			}

			// This clears previewing. A re-acquired camera does not show a preview until
			// startPreview() is called again.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * <p>Initiates the auto-focus cycle. When that finishes the shutter
	 * callback will be initiated, followed by the raw images and then
	 * the post-view images.</p>
	 *
	 * <p>Will only take the picture if the autoFocusListener is null and
	 * focusing succeeded, or if its shouldTakePicture() returns true.</p>
	 * 
	 * <p>Doesn't do anything if there is no camera or we already
	 * handled this method call and are in the process of handling
	 * it.
	 *
	 * <p>Note this calls android.hardware.Camera#autoFocus directly
	 * with the callback set as the CameraView itself.</p>
	 */
	public void takePicture() {
		// takingPicture is cleared only in onAutoFocus (when no picture is taken) or in
		// onPictureTaken. If neither callback arrives, it stays true and later calls are ignored.
		if(camera != null && ! takingPicture) {
			takingPicture = true;
			log.debug("takePicture");
			if(beforeAutoFocusListener != null) {
				beforeAutoFocusListener.beforeAutoFocus();
			}
			camera.autoFocus(this);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements Camera.AutoFocusCallback#onAutoFocus</p>
	 *
	 * <p>If the autoFocusListener is null and focusing succeeded, or if its
	 * shouldTakePicture returns true, then this will
	 * proceed to take the picture via the Camera directly.</p>
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		log.debug("onAutoFocus success=" + success);
		// With no listener, the focus result alone decides whether to capture.
		boolean shouldTakePicture = autoFocusListener != null ? autoFocusListener.shouldTakePicture(success) : success;
		if(shouldTakePicture) {
			log.debug("camera.takePicture");
			// Arguments are shutter, raw and JPEG callbacks. Raw is skipped, so onPictureTaken
			// receives the JPEG data. The camera here is the callback parameter, not the field.
			camera.takePicture(this, null, this);
		} else {
			takingPicture = false;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements Camera.PictureCallback#onPictureTaken</p>
	 * 
	 * <p>Does nothing here but report to the log that it was called with
	 * what data -- if the PictureTakenListener is NOT null, then this will
	 * pass on the call as-is, otherwise it will do nothing extra.</p>
	 *
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		log.debug("onPictureTaken data=" + (data == null ? 0 : data.length));
		if(pictureTakenListener != null) {
			pictureTakenListener.onPictureTaken(data);
		}
		// Cleared only after the listener returns, so a takePicture() call made from inside the
		// listener is ignored.
		takingPicture = false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements Camera.ShutterCallback#onShutter</p>
	 * 
	 * <p>Does nothing here.</p>
	 */
	@Override
	public void onShutter() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Takes a picture when the touch is released, if enabled.</p>
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is not masked, so only the final ACTION_UP matches. Returning true for every
		// event keeps the gesture delivered to this view up to the ACTION_UP.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (takePictureOnTouch){
					takePicture();
				}
				break;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements SurfaceHolder.Callback#surfaceCreated</p>
	 * 
	 * <p>Acquires the camera and sets this surface as its preview display.</p> 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened here rather than in a constructor, so it is held only while the
		// surface exists.
		acquireCamera();

		try {
			camera.setPreviewDisplay(holder);
			// Set only once the display is attached. After an IOException it stays false, so
			// startPreview() and stopPreview() leave the camera alone.
			surfaceReady = true;
		} catch (IOException e) {
			log.warn("Camera error", e);
			new DialogHelper(getContext()).showError(R2.String.camera_error);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements SurfaceHolder.Callback#surafceChanged</p>
	 * 
	 * <p>Sets the orientation parameter and restarts the preview if previewing.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera != null) {
			if(previewing) {
				// The preview is stopped while the parameters change and restarted afterwards.
				camera.stopPreview();
			}
			Camera.Parameters parameters = camera.getParameters();

			// A raw string parameter. Equal width and height count as portrait.
			parameters.set("orientation", width > height ? "landscape" : "portrait");

			camera.setParameters(parameters);

			if(previewing) {
				try {
					camera.startPreview();
				} catch(Throwable t) {
					new DialogHelper(getContext()).showError(R2.String.camera_error);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>Implements SurfaceHolder.Callback#surfaceDestroyed</p>
	 * 
	 * <p>Releaes the camera.</p>
	 * 
	 * @see #releaseCamera()
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Must run before surfaceReady is cleared. releaseCamera() calls stopPreview(), which only
		// stops the camera while surfaceReady is true.
		releaseCamera();
		surfaceReady = false;
	}

	/**
	 * Fits the measured size to the aspect ratio of the camera's picture size
	 * and applies it to the layout params.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		if(camera != null) {
			// The picture size, not the preview size, sets the aspect ratio the view is fitted to.
			Camera.Size previewSize = camera.getParameters().getPictureSize();
			int previewWidth = previewSize.width;
			int previewHeight = previewSize.height;
			int[] bounds = BitmapUtils.fitDimensions(previewWidth, previewHeight, width, height);

			width = bounds[0];
			height = bounds[1];
		}

		setMeasuredDimension(width, height);
		// The layout params are overwritten so they match the fitted size.
		getLayoutParams().height = height;
		getLayoutParams().width = width;
	}

	/**
	 * <p>Initialize the holder for the Camera.
	 * 
	 * <p> Does the following:
	 * <p> -- sets ourselves as the {@link SurfaceHolder.Callback} callback for SurfaceHolders.
	 * <p> -- sets the holder to android.view.SURFACE_TYPE_PUSH_BUFFERS.
	 */
	private void initHolder() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The camera preview needs push buffers on older platforms. Newer platforms ignore this
		// setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * <p> Sets flash mode. </p>
	 * 
	 * <p>If mode cannot be set without a camera, return.</p>
	 * 
	 * @param mode (can be null).
	 * 
	 */
	public void setFlashMode(String mode) {
		// Stored even without a camera, so acquireCamera() applies it later.
		flashMode = mode;
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			
			final List<String> modes = params.getSupportedFlashModes();

			/*
			 * A null or empty list means the camera offers no flash modes.
			 * If the requested mode is rejected, fall back to torch mode
			 * when available.
			 */
			if(modes != null && modes.size() != 0) {
	            try  {
	            	params.setFlashMode(mode);
	            	camera.setParameters(params);
	            } catch(RuntimeException e) {
	            	flashMode = null;
	            	String errorReport = "PROBLEMREPORT: flashmode " + mode + " not supported\n";
	            	// If "torch" is among the supported modes, it replaces the rejected mode.
	            	// Every supported mode is still listed in the report.
	            	for(String _mode: modes.toArray(new String[0]))  {
	            		errorReport += "supported flash mode :'" + _mode + "'\n";
	            		if(torchMode.equals(_mode)) {
	            			torchFallback = true;
	        	        	params.setFlashMode(_mode);
	                    	camera.setParameters(params);
	                    	flashMode=_mode;
	            		}
	            	}
	            	log.fatal(errorReport);
	            }
            } else {
            	// Also reached when the list is empty, not only when it is null.
            	log.fatal("no flashmodes supported (getSupportedFlashModes()=null)");
			}
		}
	}

	public Camera.Size[] getPictureSizes() {
		if(camera != null) {
			List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
			return sizes.toArray(new Camera.Size[sizes.size()]);
		} else {
			return new Camera.Size[0];
		}
	}

	/**
	 * @return the camera
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Calls autoFocus sending null as callback in order to force the camera
	 * to focus again.
	 */
	public void refocus() {
		// Does nothing unless previewing. The null callback means onAutoFocus is not called, so
		// takingPicture is unaffected.
		if(previewing) {
			// reset the flash mode before refocusing
			setFlashMode(autoMode);
			camera.autoFocus(null);
		}
	}
}
