/*
 * Sets up the camera with a picture size chosen from the sizes it reports, and fits the preview
 * size and white balance to the surface. When acquireCamera opens the camera, it sets JPEG format
 * at quality 100 and any stored flash mode, then applyPictureSize picks a size.
 * preferredMinPictureSize goes to findClosestSize; otherwise useLargestPictureSize chooses between
 * findLargestSize and findSizeWithin. On each surface change, surfaceChanged picks a preview size
 * with findOptimalPreviewSize, applies white balance, and restarts the preview if it was running.
 * The camera, flash mode, previewing flag and preferred size are all fields shared with
 * CameraView.
 */
package com.telradex.android.imaging.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.app.DialogHelper;
import com.telradex.android.imaging.R2;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * CameraView subclass for API level 5 and above, which picks the picture
 * and preview sizes from the sizes the camera supports.
 *
 */
public class CameraViewFroyo extends CameraView {

	private static final FxLog log = LogFactory.obtainLogger(CameraViewFroyo.class, FileLogWriter.class);

	private boolean useLargestPictureSize = true;
	/**
	 * setPreferredWhiteBalance applies this value only if it appears among the camera's supported
	 * scene modes.
	 */
	private String preferredSceneMode = Camera.Parameters.WHITE_BALANCE_AUTO;

	public CameraViewFroyo(Context context) {
		super(context);
	}

	public CameraViewFroyo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraViewFroyo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void acquireCamera() {
		if(camera == null) {
			camera = Camera.open();
	
			Camera.Parameters params = camera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(100);
			if(flashMode != null) {
				params.setFlashMode(flashMode);
			}

			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			try {
				applyPictureSize(params, pictureSizes);
				camera.setParameters(params);
			} catch (RuntimeException e) {
				// The retry reads fresh parameters from the camera, so the flash mode set above is
				// left out, while the picture size list from the first read is reused.
				log.info("acquireCamera failed. second try...", e);
			
				// Retry without the flash mode
				params = camera.getParameters();
				params.setPictureFormat(ImageFormat.JPEG);
				params.setJpegQuality(100);
				applyPictureSize(params, pictureSizes);
				camera.setParameters(params);
			}
		}
	}
	

	private void applyPictureSize(Camera.Parameters params, List<Camera.Size> pictureSizes) {
		// Used only by findSizeWithin, when there is no preferred size and the largest size is not
		// wanted.
		final int targetWidth = 2592, targetHeight = 1952;
		if(pictureSizes != null) {
			Camera.Size desiredSize;

			if(preferredMinPictureSize != null) {
				desiredSize = findClosestSize(pictureSizes,
											  preferredMinPictureSize.x,
											  preferredMinPictureSize.y);
			} else if(useLargestPictureSize) {
				desiredSize = findLargestSize(pictureSizes);
			} else {
				desiredSize = findSizeWithin(pictureSizes, targetWidth, targetHeight);
			}
			if(log.isTraceEnabled()) {
				log.debug("Setting picture resolution " + desiredSize.width + "x" + desiredSize.height);
			}
			params.setPictureSize(desiredSize.width, desiredSize.height);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(camera != null) {
			// The preview is stopped before new parameters are applied, and later restarted only
			// if previewing was on, so a stopped preview stays stopped.
			if(previewing) {
				camera.stopPreview();
			}
			Camera.Parameters parameters = camera.getParameters();
			
			List<Camera.Size> localPreviewSizes = parameters.getSupportedPreviewSizes();
			Camera.Size preferredPreviewSize = findOptimalPreviewSize(localPreviewSizes, width, height);
			if(preferredPreviewSize != null) {
				parameters.setPreviewSize(preferredPreviewSize.width, preferredPreviewSize.height);
				if(log.isTraceEnabled()) {
					log.debug("Setting preview size " + preferredPreviewSize.width + "x" + preferredPreviewSize.height);
				}
			}

			// setPreferredWhiteBalance runs second, so when its mode is supported it replaces the
			// auto white balance set here.
			setAutoWhiteBalance(parameters);
			setPreferredWhiteBalance(parameters);
			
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
	 * Find largest size of all
	 */
	protected Camera.Size findLargestSize(List<Camera.Size> pictureSizes) {
		Camera.Size largestSize = null;
		int largestResolution = 0;
		for(Camera.Size size : pictureSizes) {
			// Ties in area go to the later entry because of >=. For 2048x1536 (3145728) and
			// 2592x1944 (5038848), the second wins. An empty list returns null.
			if(size.width * size.height >= largestResolution) {
				largestSize = size;
				largestResolution = size.width * size.height;
			}
		}
		return largestSize;
	}

	/**
	 * Find the largest size that fits within targetWidth and targetHeight.
	 */
	protected Camera.Size findSizeWithin(List<Camera.Size> pictureSizes, final int targetWidth, final int targetHeight) {
		Camera.Size bestSize = null;
		int bestWidth = -1, bestHeight = -1;

		for(Camera.Size size : pictureSizes) {
			// Both width and height must be at least the current best, not the area. With target
			// 2592x1952 and sizes 1600x1200, 2592x1944 and 3264x2448, the 3264 entry is too wide
			// and 2592x1944 is chosen. Returns null if no size fits.
			if(size.width >= bestWidth && size.width <= targetWidth &&
			        size.height >= bestHeight && size.height <= targetHeight) {
				bestSize = size;
				bestWidth = size.width;
				bestHeight = size.height;
			}
		}
		return bestSize;
	}

	/**
	 * Find size closest to targetWidth and targetHeight. This will return the exact match,
	 * a size with the target width, the least but greater than both dimensions, or -- as
	 * a last resort -- the widest supported dimensions.
	 */
	protected Camera.Size findClosestSize(List<Camera.Size> supportedPictureSizes, int targetWidth, int targetHeight) {
		if(supportedPictureSizes.size() == 0) {
			return null;
		}
		
		SortedMap<Integer,Camera.Size> sortedMatches = new TreeMap<Integer,Camera.Size>();
		
		for(Camera.Size size : supportedPictureSizes) {
			if(size.width == targetWidth && size.height == targetHeight) {
				return size;
			} else {
				// The map is keyed by width, so when sizes share a width, only the last one listed
				// is kept.
				sortedMatches.put(size.width, size);
			}
		}
		
		Camera.Size requestedSize = sortedMatches.get(targetWidth);
		if(requestedSize == null) {
			Camera.Size[] matches = sortedMatches.values().toArray(new Camera.Size[0]);
			// Values come out in ascending width order. For target 1000x700 with sizes 640x480,
			// 1280x960 and 2048x1536, there is no exact match and no width of 1000, so the first
			// size covering both, 1280x960, is returned.
			for(Camera.Size size : matches) {
				if(size.width >= targetWidth && size.height >= targetHeight) {
					return size;
				}
			}
			// No size covers the target, so the widest one is returned. The list was checked to be
			// non-empty, so this index is valid.
			return matches[matches.length - 1];
		}
		return requestedSize;
	}
	
	/**
	 * Finds the preview size whose height is closest to the given height,
	 * preferring sizes with the same aspect ratio.
	 */
	protected Camera.Size findOptimalPreviewSize(List<Camera.Size> localPreviewSizes, int width, int height) {
		double deltaAspect = 0.1;
		Camera.Size optimalSize = null;
		double aspectRatio = (double) width / height;

		//No point in doing anything if we have nothing to work with.
		if(localPreviewSizes == null) {
			return optimalSize;
		}

		double minimumDelta = Double.MAX_VALUE;
		int targetHeight = height;

		//Try to find an size match aspect ratio and size
		for (Camera.Size size : localPreviewSizes) {
			double aspectOfSize = (double)size.width / size.height; 
			// Sizes whose aspect ratio is more than 0.1 off are skipped. For an 800x480 surface
			// (1.667), 800x480 qualifies and 640x480 (1.333) is skipped.
			if (Math.abs(aspectOfSize - aspectRatio) > deltaAspect) continue;
			// Strict < keeps the first of several sizes that are equally close in height.
			if (Math.abs(size.height - targetHeight) < minimumDelta) {
				optimalSize = size;
				minimumDelta = Math.abs(size.height - targetHeight);
			}
		}

		//Cannot find the one match the aspect ratio, ignore the requirement
		if(optimalSize == null) {
			// The second pass runs only when no size matched the aspect ratio, and it picks purely
			// by closeness in height.
			minimumDelta = Double.MAX_VALUE;
			for (Camera.Size size : localPreviewSizes) {
				if (Math.abs(size.height - targetHeight) < minimumDelta) {
					optimalSize = size;
					minimumDelta = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Sets automatic white balance if the camera supports it.
	 */
	protected void setAutoWhiteBalance(Camera.Parameters parameters) {
		List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
		if(supportedWhiteBalance != null &&
				supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}
	}

	protected void setPreferredWhiteBalance(Camera.Parameters parameters) {
		List<String> supportedSceneModes = parameters.getSupportedSceneModes();
		if(supportedSceneModes != null &&
				preferredSceneMode != null &&
				supportedSceneModes.contains(preferredSceneMode)) {
			parameters.setWhiteBalance(preferredSceneMode);
		}
	}
}
