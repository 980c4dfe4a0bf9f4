/*
 * Full-screen camera activity that takes one photo, saves the JPEG bytes to the file named by the
 * launching intent's photo_uri extra, and returns that file's URI plus landscape, reverse and
 * shaking flags as its result. A photo is taken by the D-pad center key, by tapping the grid
 * overlay, or after an autofocus run once the device holds still. The autofocus callbacks set the
 * autoFocusing and awaitingFocus flags. The orientation sensor handler reads those flags to count
 * shakes and to fire the deferred picture. onPictureTaken clears both flags. onResume acquires the
 * wake lock, camera and sensor listener, and onPause releases them, so onPause relies on an
 * earlier onResume.
 */
package com.telradex.android.imaging.scan;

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
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.view.CameraView;
import com.telradex.android.imaging.view.GridOverlayView;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

public class CameraActivityOld extends ScanBaseActivity implements SensorEventListener,
    CameraView.AutoFocusListener, CameraView.BeforeAutoFocusListener, CameraView.PictureTakenListener
{
  private static FxLog logger = LogFactory.getLogger(CameraActivityOld.class);

  SensorManager sensorManager;

  private CameraView cameraView;
  private GridOverlayView gridOverlayView;
  private PowerManager.WakeLock wakeLock;
  private Sensor orientationSensor;

  /**
   * Orientation flags are recomputed on every sensor event unless the lock-orientation preference
   * is set; they are copied into the result intent.
   */
  private boolean reverseOrientation = false;
  private boolean landscape = false;
  /**
   * Previous sensor values, kept so each event can measure how far the readings moved since the
   * last one.
   */
  private float lastAccelX = 0;
  private float lastAccelY = 0;
  private float lastAccelZ = 0;

  /**
   * Whether an auto focus run has started and no picture has been taken since.
   */
  private boolean autoFocusing = false;
  /**
   * Shakes counted only while an autofocus run is waiting for a still device; five or more mark
   * the result as taken while shaking. The counter is never reset within one activity instance.
   */
  private int shakeCount = 0;
  private long lastShakeTime = 0L;

  @Override
  public void beforeAutoFocus()
  {

    // Yellow marks focusing in progress; green and red below mark focus success and failure.
    this.gridOverlayView.setColor(0xffffff00);
    this.autoFocusing = true;
  }

  /**
   * Set by the autofocus result and cleared when the picture arrives; while set, onSensorChanged
   * takes the picture as soon as a still reading comes in.
   */
  private boolean awaitingFocus = false;
  /**
   * Starts true so a focus result that arrives before any sensor event defers the picture to
   * onSensorChanged instead of taking it at once.
   */
  private boolean shaking = true;

  @Override
  public boolean shouldTakePicture(boolean success)
  {
    // Set even when focus failed, so the sensor handler still takes the picture once the device is
    // steady.
    this.awaitingFocus = true;

    if (success)
    {
      this.gridOverlayView.setColor(0xff00ff00);

      // Flash mode is re-applied from the preference, defaulting to "on", just before the picture
      // may be taken.
      String flashlight = getPreferences().getString("imaging_scan_flashlight", "on");

      this.cameraView.setFlashMode(flashlight);

    } else
    {
      this.gridOverlayView.setColor(0xffff0000);
    }

    // Returning false while shaking leaves the shot to onSensorChanged.
    return !this.shaking;
  }

  @Override
  public void onPictureTaken(byte[] data)
  {
    // Clearing these flags stops onSensorChanged from triggering another capture or counting more
    // shakes for this picture.
    this.awaitingFocus = false;
    this.autoFocusing = false;


    if (ExternalStorage.isMounted())
    {
      ExternalStorage es = new ExternalStorage(this);
      es.addTask(new ExternalStorage.StorageTask()
      {
        @Override
        public void execute(ExternalStorage es) throws IOException
        {


          Intent dataIntent = new Intent();
          // Five counted shakes mark the photo as taken while shaking.
          boolean wasShaking = shakeCount >= 5;

          dataIntent.putExtra("landscape", landscape);
          dataIntent.putExtra("reverse", reverseOrientation);
          dataIntent.putExtra("shaking", wasShaking);

          logger.info("Preparing result: EXTRA_SCREEN_ORIENTATION_LANDSCAPE=" + landscape);
          logger.info("EXTRA_SCREEN_ORIENTATION_REVERSE=" + reverseOrientation);
          logger.info("EXTRA_WAS_SHAKING=" + wasShaking + " - shakesCounter=" + shakeCount);
          if (lastShakeTime > 0)
          {
            logger.debug("Last shake delta: " + (System.currentTimeMillis() - lastShakeTime) + " ms");
          }


          // The target file comes from the photo_uri extra of the intent that started this
          // activity.
          final File photoFile = getPhotoFile();

          final File photoDir = photoFile.getParentFile();
          // Missing parent directories are created before the stream opens, since opening a file
          // in a directory that does not exist fails.
          if (!photoDir.exists())
          {
            photoDir.mkdirs();
          }


          // An IOException while writing leaves execute before setResult and finish, so no result
          // is set and the activity stays open.
          FileOutputStream outputStream = new FileOutputStream(photoFile);
          outputStream.write(data);

          outputStream.flush();
          outputStream.close();

          dataIntent.setData(Uri.fromFile(photoFile));
          // The result is set before finish so the caller receives the file URI and the
          // orientation extras.
          setResult(RESULT_OK, dataIntent);

          System.gc();
          finish();
        }
      });
    } else
    {
      // Without mounted storage the picture is dropped and the activity stays open. The flags are
      // already cleared, so a new shot can be taken.
      logger.error("Cannot save picture: No SD card available.");
      getDialogHelper().showToast(R2.string.cannot_save_no_sd_card_mounted);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result;
    // The D-pad center key takes a picture directly, without waiting for focus or stillness.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
    {
      this.cameraView.takePicture();
      result = true;
    } else
    {
      result = super.onKeyDown(keyCode, event);
    }


    return result;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    float[] values = event.values;
    // Movement is the sum of absolute changes on all three axes. Example: values (10,2,1) followed
    // by (11,3,2) sum to 3, which is not above 3.0, so the device counts as still.
    float deltaX = Math.abs(this.lastAccelX - values[0]);
    float deltaY = Math.abs(this.lastAccelY - values[1]);
    float deltaZ = Math.abs(this.lastAccelZ - values[2]);

    this.lastAccelX = values[0];
    this.lastAccelY = values[1];
    this.lastAccelZ = values[2];

    float shakingThreshhold = 3.00F;
    this.shaking = ((deltaX + deltaY + deltaZ) > shakingThreshhold);

    // Preferences are read on every event, so a change to the lock setting takes effect without
    // restarting the activity.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean lockOrientation = prefs.getBoolean("imaging_scan_lock_orientation", false);

    if (!lockOrientation)
    {
      // Landscape when the third value outweighs the second. Example: values[1]=-5 and
      // values[2]=80 give landscape with reverse false. values[1]=-80 and values[2]=3 give
      // portrait with reverse false.
      this.landscape = (Math.abs(values[1]) < Math.abs(values[2]));
      if (this.landscape)
      {
        this.reverseOrientation = (values[2] < 0);
      } else
      {
        this.reverseOrientation = (values[1] > 0);
      }
    }


    // Only after a focus result: shaking while still focusing adds to the shake count, and the
    // first still reading takes the picture.
    if (this.awaitingFocus)
    {
      if (this.shaking)
      {
        if (this.autoFocusing)
        {
          if (lastShakeTime > 0)
          {
            logger.debug("Last shake delta: " + (System.currentTimeMillis() - lastShakeTime) + " ms");
          }
          lastShakeTime = System.currentTimeMillis();
          shakeCount++;

        }
      } else if (this.cameraView != null)
      {
        this.cameraView.takePicture();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The display rotation is only logged and is not used for the result orientation.
    int rot = getWindowManager().getDefaultDisplay().getOrientation();
    logger.debug("CameraActivity DEBUG orientation=" + rot);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
    this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    RelativeLayout layout = new RelativeLayout(this);
    layout.setLayoutParams(rlParams);
    layout.setGravity(17);

    // The camera is opened only to list its supported picture sizes and is released before
    // CameraView is created.
    Camera cam = Camera.open();
    List<Camera.Size> supportedSizes = cam.getParameters().getSupportedPictureSizes();
    Camera.Size[] size = supportedSizes.toArray(new Camera.Size[supportedSizes.size()]);
    cam.release();

    logger.info("supported sizes:");
    for (int i = 0; i < size.length; i++)
    {
      logger.info("size #" + i + ":" + size[i].width + "x" + size[i].height);
    }


    this.cameraView = CameraView.create(this);
    this.cameraView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    this.cameraView.setPictureTakenListener(this);
    this.cameraView.setAutoFocusListener(this);
    this.cameraView.setBeforeAutoFocusListener(this);

    String flashlight = getPreferences().getString("imaging_scan_flashlight", "on");
    this.cameraView.setFlashMode(flashlight);

    this.cameraView.startPreview();

    Intent intent = getIntent();
    // Size extras from the caller take precedence over the resolution preference. A missing width
    // or height is passed on as -1.
    if ((intent.hasExtra("size_min_width")) || (intent.hasExtra("size_min_height")))
    {
      int prefferedMinWidth = intent.getIntExtra("size_min_width", -1);
      int prefferedMinHeight = intent.getIntExtra("size_min_height", -1);

      Point prefferSize = new Point(prefferedMinWidth, prefferedMinHeight);
      cameraView.setPreferredMinPictureSize(prefferSize);
      logger.info("camera requested to deliver a minimum photo size of " + prefferSize.x + "x" + prefferSize.y);
    } else
    {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // With "NOTSET", no branch of resolvePictureSize matches, maxWidth stays 0, and null comes
      // back, so no preferred size is set.
      String pref = prefs.getString("imaging_scan_resolution", "NOTSET");

      Point prefferSize = resolvePictureSize(size, pref);
      if (prefferSize != null)
      {
        cameraView.setPreferredMinPictureSize(prefferSize);
      }
    }

    layout.addView(this.cameraView);
    setContentView(layout);

    this.gridOverlayView = new GridOverlayView(this);
    // Tapping anywhere on the overlay takes a picture immediately.
    this.gridOverlayView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        CameraActivityOld.this.cameraView.takePicture();
      }
    });
    // Added after setContentView so the overlay sits over the camera view and fills the window.
    addContentView(this.gridOverlayView, new ViewGroup.LayoutParams(-1, -1));

  }


  /**
   * Maps a resolution preference to a picture size. The preset names set a maximum width, "<n>MP"
   * derives a width from megapixels using a 1.42 aspect factor, and "WxH" is used as given.
   * Example: "5MP" gives sqrt(5e6*1.42)=2664, and maxPx=2664*2664*100/142=4997814.
   */
  public static Point resolvePictureSize(Camera.Size[] size, String pref)
  {
    Point prefferSize = null;


    int maxWidth = 0;
    //mega pixel 10^6
    if ("SUPER".equals(pref))
    {
      maxWidth = 5000;
    } else if ("FINE".equals(pref))
    {
      maxWidth = 2600;
    } else if ("HIGH".equals(pref))
    {
      maxWidth = 2100;
    } else if ("LOW".equals(pref))
    {
      maxWidth = 1900;

    } else if (pref.endsWith("MP"))
    {
      String nr = pref.substring(0, pref.length() - 2);
      maxWidth = (int) Math.sqrt(Double.parseDouble(nr) * 1000 * 1000 * 1.42);
      // The long cast keeps width squared times 100 from overflowing int; for example,
      // 5000*5000*100 is 2.5e9.
      int maxPx = (int) ((long) maxWidth * maxWidth * 100 / 142);
      logger.info("maxWidth=" + maxWidth + " pref=" + pref + " maxPx=" + maxPx);

      prefferSize = findSizeWithinLimits(size, null, maxWidth, maxPx);

    } else if (pref.contains("x"))
    {
      // Both parts must parse as integers, as in "1280x960"; the x branch leaves maxWidth at 0,
      // but a point is already set, so the search below is skipped.
      String[] parts = pref.split("x");
      int width = Integer.parseInt(parts[0]);
      int height = Integer.parseInt(parts[1]);
      prefferSize = new Point(width, height);

    }

    if (prefferSize == null)
    {
      // For presets, FINE gives maxWidth 2600 and maxPx 2600*2600*100/142 = 4760563.
      int maxPx = (int) ((long) maxWidth * maxWidth * 100 / 142);
      logger.info("maxWidth=" + maxWidth + " pref=" + pref + " maxPx=" + maxPx);

      prefferSize = findSizeWithinLimits(size, prefferSize, maxWidth, maxPx);
    }
    return prefferSize;
  }

  /**
   * Returns the first listed size whose width is strictly below maxWidth and whose pixel count is
   * below maxPixel, so the result depends on the order of the camera's list. With maxWidth 0, or
   * when no size fits, the passed-in point comes back unchanged.
   */
  private static Point findSizeWithinLimits(Camera.Size[] size, Point prefferSize, int maxWidth, int maxPixel)
  {
    if (maxWidth != 0)
    {
      for (int i = 0; i < size.length; i++)
      {

        logger.info("size #" + i + ":" + size[i].width + "x" + size[i].height);
        int width = size[i].width;
        int height = size[i].height;
        int pixel = width * height;
        if (width < maxWidth && pixel < maxPixel)
        {
          logger.info("preferred is #" + i + " :" + width + "<" + maxWidth + " pixel:" + pixel + "<" + maxPixel);
          prefferSize = new Point(size[i].width, size[i].height);
          break;
        }
      }
    }
    return prefferSize;
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // Releases what onResume acquired: the camera, the wake lock and the sensor listener.
    this.cameraView.releaseCamera();

    this.wakeLock.release();

    this.sensorManager.unregisterListener(this, this.orientationSensor);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    PowerManager pm = (PowerManager) getSystemService("power");
    // A new bright-screen wake lock is created on each resume and released in onPause, which keeps
    // the display on while the camera is shown.
    this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
    this.wakeLock.acquire();


    // The camera is acquired again because onPause released it.
    this.cameraView.acquireCamera();
    this.cameraView.startPreview();

    // The fastest sensor rate makes shake and stillness detection react quickly after focusing.
    this.sensorManager.registerListener(this, this.orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
  }

  private File getPhotoFile()
  {

    Intent data = getIntent();
    File result = null;
    // Without the photo_uri extra this returns null.
    if (data.hasExtra("photo_uri"))
    {
      result = new File(URI.create(data.getParcelableExtra("photo_uri")
          .toString()));
    }

    return result;
  }
}
