/*
 * Runs a full-screen document camera that shoots pages either singly, returning the saved file to
 * the caller, or in batches, handing each page to a conversion service. Orientation sensor
 * readings feed shared state: the landscape and reverse flags, a shaking flag and a shake count.
 * After autofocus, shouldTakePicture lets the shot go ahead only when the device is steady, and
 * otherwise onSensorChanged takes it on the first steady reading. onPictureTaken writes the bytes
 * and branches on singlePhotoMode, while onResume and onPause pair the camera, wake lock and
 * sensor listener.
 */
package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.service.ImageConversionIntentService;
import com.telradex.android.imaging.view.CameraView;
import com.telradex.android.imaging.view.GridOverlayView;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CameraActivityNew extends ScanBaseActivity implements SensorEventListener,
		CameraView.AutoFocusListener, CameraView.BeforeAutoFocusListener, CameraView.PictureTakenListener {

	protected CameraView cameraView;
	protected GridOverlayView gridOverlay;

	private static FxLog log = LogFactory.getLogger(CameraActivityNew.class);

	SensorManager sensorManager;

	private View batchPhotoButton, batchPhotoButton2;
	private ImageView settingsButton;
	private String flashMode;
	/**
	 * Holds the result of registerListener from onResume. When it is false, shouldTakePicture
	 * never defers a shot, since no sensor reading would arrive to take it later.
	 */
	private boolean sensorRegistered;

	private boolean reverseOrientation = false;
	private boolean landscapeOrientation = false;


	/**
	 * The previous sensor reading, compared with each new one to measure movement.
	 */
	private float lastX = 0, lastY = 0, lastZ = 0;
	private boolean shakeEnabled = false;

	/**
	 * Counts shaking readings seen while a capture was pending. Only this class increments it and
	 * nothing here resets it, so the threshold of 5 in onPictureTaken applies to the total since
	 * creation.
	 */
	private int shakesCounter = 0;
	private long lastShakeTime = 0;

	private Sensor orientationSensor;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Starts true, so with a registered sensor a capture waits until the first reading shows the
	 * device is steady.
	 */
	private boolean shaking = true;
	private boolean capturing = false;

	private boolean takePictureEnabled = true;
	private boolean flashOff = false;
	private View singlePhotoButton, singlePhotoButton2;
	/**
	 * Corrected Uri strings of pages already shot in batch mode, in shooting order. The list size
	 * also gives each new page its index.
	 */
	private ArrayList<String> savedResults = new ArrayList<String>();
	protected boolean singlePhotoMode = true;


	@Override
	public void beforeAutoFocus() {
		gridOverlay.setColor(0xFFFFFF00);
		// Shakes are counted only from here until onPictureTaken clears the flag again.
		shakeEnabled = true;
	}

	@Override
	public boolean shouldTakePicture(boolean success) {
		// Marks a capture as pending. onSensorChanged triggers or counts shots only while this is
		// true.
		capturing = true;
		if (success) {
			gridOverlay.setColor(0xFF00FF00);
			// The flash mode is reapplied only when focusing succeeded.
			cameraView.setFlashMode(flashMode);
		} else {
			gridOverlay.setColor(0xFFFF0000);
		}
		// Returns false, and so defers the shot, only when the sensor is registered and the last
		// reading was shaking. The shot is then taken by onSensorChanged.
		return ! shaking || ! sensorRegistered;
	}

	@Override
	public void onPictureTaken(byte[] data) {

		// Both flags are cleared first, so readings that arrive while the file is written neither
		// count shakes nor call takePicture again.
		capturing = false;
		shakeEnabled = false;

		if (ExternalStorage.isMounted()) {
			new ExternalStorage(this).addTask(new ExternalStorage.StorageTask() {

				@Override
				public void execute(ExternalStorage externalStorage) throws IOException {

					// The page counts as shaken when 5 or more shaking readings were recorded. For
					// example, a counter of 4 gives false and 5 gives true.
					boolean wasShaking = shakesCounter >= 5;


					log.info("Preparing result: EXTRA_SCREEN_ORIENTATION_LANDSCAPE=" + landscapeOrientation);
					log.info("EXTRA_SCREEN_ORIENTATION_REVERSE="
							+ reverseOrientation);
					log.info("EXTRA_WAS_SHAKING=" + wasShaking
							+ " - shakesCounter=" + shakesCounter);

					if (lastShakeTime > 0) {
						log.debug("Last shake delta: " + (System.currentTimeMillis() - lastShakeTime) + " ms");
					}


					// The target comes from the caller's photo_uri extra, and its parent directory
					// is created if it is missing.
					File outputFile = getOutputFile();
					File dir = outputFile.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}

					FileOutputStream fileOutputStream = new FileOutputStream(
							outputFile);
					fileOutputStream.write(data);
					fileOutputStream.flush();
					fileOutputStream.close();

					// Single mode ends the activity and returns the file's Uri with the
					// orientation and shake flags.
					if (singlePhotoMode) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("landscape",
								landscapeOrientation);
						resultIntent.putExtra("reverse",
								reverseOrientation);
						resultIntent.putExtra("shaking",
								wasShaking);

						resultIntent.setData(Uri.fromFile(outputFile));
						// The pages shot before in batch mode go along as corrected Uris.
						if (!savedResults.isEmpty()) {
							resultIntent.putExtra("extra_batch_uris",
									savedResults.toArray(new CharSequence[savedResults.size()]));
						}

						// Subclasses get the intent before setResult, so extras they add still
						// reach the caller.
						onResultReady(resultIntent);
						setResult(RESULT_OK, resultIntent);

						// release memory
						System.gc();

						finish();
					} else {

						// Batch mode keeps the activity open and restarts the preview so the next
						// page can be shot.
						capturing = false;
						shakeEnabled = false;
						cameraView.startPreview();
						gridOverlay.setColor(0xFFFFFF00);

						// The raw file gets the page index appended, so the next shot cannot
						// overwrite it. For example, scan.jpg becomes scan.jpg_2 when two pages
						// are already saved.
						File file2 = new File(dir, outputFile.getName() + '_' + savedResults.size());
						outputFile.renameTo(file2);
						Uri imageUri = Uri.fromFile(file2);

						// The stored Uri points at the corrected file name passed to the service
						// below, in the same directory as the raw file.
						String correctedName = buildCorrectedName(imageUri, savedResults.size());
						// build corrected Uri
						String correctedUri = buildCorrectedUri(imageUri, correctedName);

						log.debug("added uri to results:" + imageUri + " from " + file2.getAbsolutePath() + " length:" + file2.length());

						log.debug("added corrected:" + correctedName + " / uri " + correctedUri);
						savedResults.add(correctedUri.toString());


						Intent intent = new Intent(CameraActivityNew.this, ImageConversionIntentService.class);
						intent.setAction("com.telradex.android.imaging.service.CONVERT_AND_NOTIFY");
						intent.setData(imageUri);
						// Portrait gives 90 and landscape gives 0, and reverse adds 180. A
						// reversed landscape shot therefore gives 180.
						float rotDeg = (landscapeOrientation?0:90) + (reverseOrientation?180:0);
						intent.putExtra("rotation", rotDeg);
						intent.putExtra("img_rotation", rotDeg);
						intent.putExtra("img_enhancer_alg", 109);
						intent.putExtra("compress_qual", 90);
						intent.putExtra("corr_bmp_file_name", correctedName);
						intent.putExtra("max_height", -1);
						intent.putExtra("max_width", -1);
						log.debug("start Service " + intent);
						startService(intent);


					}
				}


			});
		} else {
			log.error("Cannot save picture: No SD card available.");
			getDialogHelper().showError(R2.String.cannot_save_no_sd_card_mounted);
		}
	}

	/**
	 * Called after saving the result
	 */
	protected void onResultReady(Intent intent) {
	}


	/**
	 * Replaces the last path segment of the given uri with the corrected file name.
	 */
	public static String buildCorrectedUri(Uri savedUri, String correctedName) {
		String uriStr = savedUri.toString();
		int ofs = uriStr.lastIndexOf('/');
		uriStr = uriStr.substring(0, ofs) + "/" + correctedName;
		return uriStr;
	}


	/**
	 * builds the corrected filename: "corr_" + last path segment without its extension
	 * + the given index, ending with ".jpg"
	 */
	private String buildCorrectedName(Uri uri, int i) {
		// Removing the last '.' also drops a batch suffix. For example, scan.jpg_2 with index 2
		// gives corr_scan, then corr_scan2, then corr_scan2.jpg, while a name without a dot such
		// as img_0 gives corr_img_00.jpg.
		String fileName = "corr_" + uri.getLastPathSegment();
		int pos = fileName.lastIndexOf('.');
		if (pos > 0) {
			fileName = fileName.substring(0, pos);
		}
		fileName += i;
		String corrSuffix = "." + "jpg";
		if (!fileName.endsWith(corrSuffix)) {
			fileName += corrSuffix;
		}
		return fileName;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The d-pad centre key works as a shutter, but only while taking pictures is enabled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && takePictureEnabled) {
			cameraView.takePicture();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;

		// Movement is the sum of the absolute changes on all three axes. For example, changes of
		// 1.5, 1 and 1 give 3.5, which is above 3 and so counts as shaking.
		float deltaX = Math.abs(lastX - values[0]);
		float deltaY = Math.abs(lastY - values[1]);
		float deltaZ = Math.abs(lastZ - values[2]);
		lastX = values[0];
		lastY = values[1];
		lastZ = values[2];

		shaking = deltaX + deltaY + deltaZ > 3f;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With the lock preference set, the landscape and reverse flags keep their last values.
		final boolean lockOrientation = sharedPrefs.getBoolean("imaging_scan_lock_orientation", false);

		final float disp = 25.0f;
		if (!lockOrientation) {
			// The orientation sensor's values[1] is pitch and values[2] is roll. The 25 degree
			// margin adds hysteresis: pitch 10 with roll 40 enters landscape because 10 < 15, and
			// pitch 30 with roll 40 stays landscape because 5 < 40.
			if (! landscapeOrientation) {
				landscapeOrientation = Math.abs(values[1]) < (Math.abs(values[2]) - disp);
			} else {
				landscapeOrientation = (Math.abs(values[1]) - disp) < Math.abs(values[2]);
			}

			// Reverse is entered when roll drops below -25 and kept while roll stays below 25.
			// Portrait always clears it.
			if (landscapeOrientation) {
				if (reverseOrientation) {
					reverseOrientation = values[2] < disp;
				} else {
					reverseOrientation = values[2] < -disp;
				}
			} else {
				reverseOrientation = false;
			}
		}

		// While a capture is pending, a shaking reading is counted only after autofocus has
		// started, and the first steady reading takes the deferred picture.
		if (capturing) {
			if (shaking) {
				if (shakeEnabled) {
					if (lastShakeTime > 0) {
						log.debug("Last shake delta: " + (System.currentTimeMillis() - lastShakeTime) + " ms");
					}
					lastShakeTime = System.currentTimeMillis();
					shakesCounter ++;
				}
			} else {
				if (cameraView != null) {
					cameraView.takePicture();
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = getWindowManager().getDefaultDisplay().getOrientation();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		log.debug("CameraActivity DEBUG orientation=" + orientation);


		//Get an instance of the SensorManager
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		orientationSensor =
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// hide ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		// load main UI
		setContentView(R2.Layout.camera_activity);

		// load sizes
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();

		List<Camera.Size> sizeList = params.getSupportedPictureSizes();
		Camera.Size [] supportedPictureSizes =
				sizeList.toArray(new Camera.Size [sizeList.size()]);
		camera.release();

		log.info("supported sizes:");
		for (int i=0; i<supportedPictureSizes.length; i++) {
			log.info("size #" + i + ":" + supportedPictureSizes[i].width +  "x" + supportedPictureSizes[i].height);
		}

		cameraView = CameraView.create(this);

		cameraView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cameraView.setPictureTakenListener(this);
		cameraView.setAutoFocusListener(this);
		cameraView.setBeforeAutoFocusListener(this);

		flashMode = getPreferences().getString("imaging_scan_flashlight", "on");

		cameraView.setFlashMode(flashMode);

		cameraView.startPreview();

		// get requested minimum size
		Intent intent = getIntent();

		// A caller's minimum size takes priority. If only one dimension is given, the other is
		// passed as -1.
		if (intent.hasExtra("size_min_width") || intent.hasExtra("size_min_height")) {
			Point minSize = new Point(intent.getIntExtra("size_min_width", -1),
					intent.getIntExtra("size_min_height", -1));
			cameraView.setPreferredMinPictureSize(minSize);
			log.info("camera requested to deliver a minimum photo size of " + minSize.x + "x" + minSize.y);
		} else {
			// Without caller extras, the resolution preference is used. The default NOTSET matches
			// no rule, so findPreferredSize returns null and no minimum size is set.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String maxResStr = prefs.getString("imaging_scan_resolution", "NOTSET");
			Point minSize = findPreferredSize(supportedPictureSizes, maxResStr);
			if (minSize != null) {
				cameraView.setPreferredMinPictureSize(minSize);
			}
		}

		ViewGroup slayout = (ViewGroup) findViewById(R2.Id.camera_preview);
		slayout.addView(cameraView);


		createGridOverlay();

		// The grid overlay is added over the preview, and the controls are then brought to the
		// front so they stay above it and remain clickable.
		addContentView(gridOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout controlsLayout = (RelativeLayout) findViewById(R2.Id.controls_layout);
		controlsLayout.bringToFront();

		settingsButton = (ImageView) findViewById(R2.Id.imageButtonSettings);

		updateFlashMode();

		// Any mode other than "on", including a stored value such as "auto", switches to "on" on
		// the first click.
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("on".equals(flashMode)) {
					flashMode = "off";
				} else {
					flashMode = "on";
				}
				updateFlashMode();
			}
		});

		singlePhotoButton = findViewById(R2.Id.imageButtonSinglePhoto);
		// Each button asks for a picture and then sets the mode, which onPictureTaken reads when
		// the picture arrives.
		singlePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraView.takePicture();
				singlePhotoMode = true;
			}
		});

		batchPhotoButton = findViewById(R2.Id.imageButtonBatchPhoto);
		batchPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraView.takePicture();
				singlePhotoMode = false;
			}
		});

		singlePhotoButton2 = findViewById(R2.Id.imageButtonSinglePhoto2);
		singlePhotoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraView.takePicture();
				singlePhotoMode = true;
			}
		});
		batchPhotoButton2 = findViewById(R2.Id.imageButtonBatchPhoto2);
		batchPhotoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraView.takePicture();
				singlePhotoMode = false;
			}
		});

		setTakePictureEnabled(true);
		setControlsVisibility(View.VISIBLE);
	}

	/**
	 * Enable or disable take picture with touching the screen
	 */
	public void setTakePictureEnabled(boolean value) {
		// The null checks allow this to be called before onCreate has looked up the buttons.
		takePictureEnabled = value;
		cameraView.setTakePictureOnTouchEnabled(takePictureEnabled);
		if (singlePhotoButton != null) {
			singlePhotoButton.setEnabled(takePictureEnabled);
		}
		if (singlePhotoButton2 != null) {
			singlePhotoButton2.setEnabled(takePictureEnabled);
		}
		if (batchPhotoButton != null) {
			batchPhotoButton.setEnabled(takePictureEnabled);
		}
		if (batchPhotoButton2 != null) {
			batchPhotoButton2.setEnabled(takePictureEnabled);
		}
	}

	/**
	 * Set convenience buttons for taking pictures, etc.
	 */
	public void setControlsVisibility(int visibility) {
		setBatchPhotoVisibility(visibility);
		setSinglePhotoVisibility(visibility);
	}

	/**
	 * Set convenience button SINGLE photo for taking pictures, etc.
	 */
	public void setSinglePhotoVisibility(int visibility) {
		if (singlePhotoButton != null) {
			singlePhotoButton.setVisibility(visibility);
		}
		if (singlePhotoButton2 != null) {
			singlePhotoButton2.setVisibility(visibility);
		}
	}

	/**
	 * Set convenience button BATCH photo for taking pictures, etc.
	 */
	public void setBatchPhotoVisibility(int visibility) {
		if (batchPhotoButton != null) {
			batchPhotoButton.setVisibility(visibility);
		}
		if (batchPhotoButton2 != null) {
			batchPhotoButton2.setVisibility(visibility);
		}
	}

	protected void createGridOverlay() {
		gridOverlay = new GridOverlayView(this);
	}

	public void updateFlashMode() {
		cameraView.setFlashMode(flashMode);
		// Only "off" shows the flash-off icon, and every other mode shows the brightness icon.
		flashOff = "off".equals(flashMode);
		if (!flashOff) {
			settingsButton.setImageResource(R2.Drawable.camera_brightness);
		} else {
			settingsButton.setImageResource(R2.Drawable.camera_flash_off);
		}
	}

	/**
	 * Named presets map straight to a width limit. "NMP" derives the width from an aspect factor
	 * of 1.42, and "WxH" is returned as given without checking it against the supported sizes. Any
	 * other string leaves the width at 0 and yields null, while a malformed number throws
	 * NumberFormatException.
	 */
	public static Point findPreferredSize(Camera.Size[] supportedPictureSizes, String maxRes) {

		Point result = null;

		int maxWidth = 0;
		if ("SUPER".equals(maxRes)) {
			maxWidth = 5000;
		} else if ("FINE".equals(maxRes)) {
			maxWidth = 2600;
		} else if ("HIGH".equals(maxRes)) {
			maxWidth = 2100;
		} else if ("LOW".equals(maxRes)) {
			maxWidth = 1900;
		} else if (maxRes.endsWith("MP")) {
			double megaPixels =  Double.parseDouble(maxRes.substring(0, maxRes.length() - 2));
			// For example, "8MP" gives sqrt(11,360,000), which truncates to 3370. That gives
			// maxPixels = 3370*3370*100/142 = 7,997,816.
			maxWidth = (int) Math.sqrt(megaPixels * 1000d * 1000d * 1.42d);
            int maxPixels = (int) ((long) maxWidth * maxWidth * 100 / 142);
			log.info("maxWidth=" + maxWidth + " pref=" + maxRes + " maxPx=" + maxPixels);
			result = findSizeWithin(supportedPictureSizes, result, maxWidth, maxPixels);
		} else if (maxRes.contains("x")) {
			String[] parts = maxRes.split("x");
			int w = Integer.parseInt(parts[0]);
			int h = Integer.parseInt(parts[1]);
			result = new Point(w, h);
		}

            // This searches for presets, and searches again with the same limits when the
            // megapixel search found nothing. The long arithmetic keeps the squared width from
            // overflowing, and HIGH (2100) gives 3,105,633 pixels.
            if (result == null) {
            int maxPixels = (int) ((long) maxWidth * maxWidth * 100 / 142);
            log.info("maxWidth=" + maxWidth + " pref=" + maxRes + " maxPx=" + maxPixels);

            result = findSizeWithin(supportedPictureSizes, result, maxWidth, maxPixels);
        }
        return result;
	}

	/**
	 * Returns the first size in the camera's list order that fits, not the largest. If the width
	 * limit is 0 or nothing fits, it returns the passed-in result unchanged.
	 */
	private static Point findSizeWithin(Camera.Size[] supportedPictureSizes, Point result, int maxWidth, int maxPixels) {
		if (maxWidth != 0) {
			for (int i = 0; i < supportedPictureSizes.length; i++) {
				log.info("size #" + i + ":" + supportedPictureSizes[i].width + "x" + supportedPictureSizes[i].height);
				final int width = supportedPictureSizes[i].width;
				final int pixel = supportedPictureSizes[i].height * width;

				// Both limits are strict: a size exactly at maxWidth or maxPixels is rejected.
				if ( width < maxWidth && pixel < maxPixels) {
					log.info("preferred is #" + i + " :" + width + "<" + maxWidth + " pixel:" + pixel + "<" + maxPixels);
					result = new Point(supportedPictureSizes[i].width, supportedPictureSizes[i].height);
					break;
				}
			}
		}
		return result;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Undoes onResume in turn: the camera is released, the wake lock created there is
		// released, and sensor updates stop.
		cameraView.releaseCamera();
		wakeLock.release();

		sensorManager.unregisterListener(this, orientationSensor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new bright-screen wake lock is created and acquired on each resume. The sensor is then
		// registered at the fastest rate, and its success is stored for shouldTakePicture.
		wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
		wakeLock.acquire();
		cameraView.acquireCamera();
		cameraView.startPreview();

		//register this class as a listener for the orientation sensor
		sensorRegistered = sensorManager.registerListener(this,
				orientationSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	private File getOutputFile() {
		File file = null;
        Intent intent = getIntent();
		// The photo_uri extra must be an absolute file: URI for the File constructor. Without the
		// extra, this returns null.
		if (intent.hasExtra("photo_uri")) {
			Parcelable uri = intent.getParcelableExtra("photo_uri");
			String uriStr = uri.toString();
			file = new File(URI.create(uriStr));
		}
		return file;
	}

}
