/*
 * Scans preview frames for a QR code inside a region of interest and, when an accepted value is
 * found, takes a picture and adds the value to the result intent. BarcodeReaderOptions from the
 * intent extras give the hot area, the accept and warning lists, and an abort timeout. A
 * HandlerThread started in onResume and stopped in onPause runs the loop. A scan message requests
 * one preview frame, crops it to the region and decodes it; a decoded value comes back as a result
 * message. A heartbeat message every 2 s restarts the loop when no frame has been requested for
 * over 3 s. Without reader options, no scanning is scheduled.
 */
package com.telradex.android.imaging.scan;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telradex.android.app.dialog.ConfirmDialogFragment;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.barcode.BarcodeReaderOptions;
import com.telradex.android.imaging.view.RoiOverlayView;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.io.IOException;
import java.util.ArrayList;

public class CameraBarcodeActivity extends CameraActivityNew
{

  private static FxLog logger = LogFactory.getLogger(CameraBarcodeActivity.class);
  /**
   * Time of the latest frame request, checked by the heartbeat to detect a stalled scan loop.
   */
  private long lastPreviewTime = System.currentTimeMillis();
  /**
   * Limits refocusing to at most once every 4 s of scan messages.
   */
  private long lastFocusTime = System.currentTimeMillis();

  private RoiOverlayView roiOverlay;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);

    // No before-autofocus callback is used while scanning.
    this.cameraView.setBeforeAutoFocusListener(null);

    final Intent intent = this.getIntent();
    final Bundle extras = intent.getExtras();
    // When no options can be read, roi stays unset and onResume schedules no scans.
    readerOptions = BarcodeReaderOptions.fromBundle(extras);

    if (readerOptions != null)
    {
      if (readerOptions.getHotAreas() != null && readerOptions.getHotAreas()
          .size() > 0)
      {
        roi = readerOptions.getHotAreas()
            .get(0);
      } else
      {
        // without hot areas the whole grid is searched
        roi = new RectF(0, 0, 1, 1);
      }

      // When a barcode triggers the picture automatically, the manual capture controls are
      // disabled and hidden.
      boolean hideControls = readerOptions.isTakePictureIfBarcodeFound();
      setTakePictureEnabled(!hideControls);
      setControlsVisibility(hideControls ? View.GONE : View.VISIBLE);

      //convert roi rectangle to landscape-mode
      RectF newRoi = new RectF();
      // Rotates the normalized rectangle into landscape. Example: left .1, top .2, right .5,
      // bottom .4 becomes left .2, right .4, top .5, bottom .9.
      newRoi.left = roi.top;
      newRoi.right = roi.bottom;
      newRoi.top = 1 - roi.right;
      newRoi.bottom = 1 - roi.left;
      roi = new RectF(newRoi);

      ((RoiOverlayView) gridOverlay).setRoi(roi);
    }
  }

  @Override
  protected void createGridOverlay()
  {

    // roiOverlay keeps a typed reference to the same view so scanNextFrame can read the drawn
    // region without casting.
    gridOverlay = new RoiOverlayView(this);
    roiOverlay = (RoiOverlayView) gridOverlay;
  }

  @Override
  protected void onPause()
  {

    // The loop is stopped first so no scan messages are queued while the activity pauses.
    this.stopMessageHandler();
    super.onPause();
  }

  @Override
  protected void onResume()
  {

    super.onResume();
    this.startMessageHandler();
    logger.debug("start scan and autofocus beat");
    if (readerOptions != null)
    {
      // The first scan runs almost at once, and the heartbeat starts its 2 s cycle.
      scheduleScan(3);
      scheduleFocusHeartbeat();

      final int timeout = readerOptions.getAbortIfNoBarcodeFoundTimeout();
      if (timeout > 0)
      {
        // The abort timer is posted on the scan handler, so quitting its looper in onPause
        // discards it; each resume starts the full timeout again.
        handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {

            showEndDialog();
          }
        }, timeout);
      }
    }
  }

  /**
   * Message codes for the handler; MESSAGE_SCAN_AFTER_DECODE serves as the focus and revival
   * heartbeat.
   */
  private static final int MESSAGE_SCAN = 1;
  private static final int MESSAGE_SCAN_AFTER_DECODE = 3;
  private static final int MESSAGE_RESULT_READY = 2;
  /**
   * Volatile because these are read from more than one thread; callers copy handler into a local
   * before the null check.
   */
  private volatile Handler handler;
  private volatile HandlerThread handlerThread;
  private BarcodeReaderOptions readerOptions;
  private QrCodeDecoder decoder = new QrCodeDecoder();
  /**
   * Empty means no accepted value; only a non-empty value is added to the result intent.
   */
  private String barcodeResult = "";
  private RectF roi;

  private void startMessageHandler()
  {

    // A new thread is created on each resume because stopMessageHandler quits the previous one.
    handlerThread = new HandlerThread(this.getClass()
        .getSimpleName() + "_message_handler_thread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper(), new MessageHandler());
  }

  /**
   * Synchronized because it is called both from onPause and from handleBarcodeResult on the
   * handler thread.
   */
  private synchronized void stopMessageHandler()
  {

    if (handler != null)
    {
      logger.debug("stop message handler ");
      removeScanMessages();
      // Quitting the looper also drops pending posted runnables such as the abort timer.
      handlerThread.getLooper()
          .quit();
      handlerThread = null;
      handler = null;
    }
  }

  private void removeScanMessages()
  {

    handler.removeMessages(MESSAGE_SCAN);
    handler.removeMessages(MESSAGE_SCAN_AFTER_DECODE);
    handler.removeMessages(MESSAGE_RESULT_READY);

  }

  private void scanNextFrame()
  {

    // Stamped when a frame is requested, so the heartbeat sees a stall if no request follows for
    // over 3 s.
    lastPreviewTime = System.currentTimeMillis();

    Camera cam = cameraView.getCamera();
    if (cam != null)
    {
      // A one-shot callback delivers exactly one frame, so every further scan has to be scheduled
      // again.
      cam.setOneShotPreviewCallback(new Camera.PreviewCallback()
      {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {

          Camera currentCamera = cameraView.getCamera();
          if (currentCamera != null)
          {
            logger.trace("start image scan");

            Camera.Size size = currentCamera.getParameters().getPreviewSize();

            try
            {

              // If no region has been drawn yet, nothing is decoded and the return below skips
              // rescheduling; the heartbeat then restarts the loop after 3 s.
              Rect roiInCameraView = roiOverlay.getDrawedRoi();
              if (roiInCameraView != null)
              {
                Rect pureRoi = new Rect();

                //the parent of grid-, camera- and roi-views all have different sizes. convert x/y-scale from roi to size
                int gridVTranslateOffsetX = (gridOverlay.getWidth() - cameraView.getMeasuredWidth()) / 2;
                int gridVTranslateOffsetY = (gridOverlay.getHeight() - cameraView.getMeasuredHeight()) / 2;

                pureRoi.left = roiInCameraView.left - gridVTranslateOffsetX;
                pureRoi.right = roiInCameraView.right - gridVTranslateOffsetX;
                pureRoi.top = roiInCameraView.top - gridVTranslateOffsetY;
                pureRoi.bottom = roiInCameraView.bottom - gridVTranslateOffsetY;
                logger.info("roiInCameraView: l:" + pureRoi.left + " r:" + pureRoi.right + " t:" + pureRoi.top + " b:" + pureRoi.bottom);


                Rect roiInCameraImage = new Rect();
                // Scales view pixels to preview pixels, multiplying before dividing. Example:
                // 100*1280/960 = 133.
                roiInCameraImage.left = pureRoi.left * size.width / cameraView.getMeasuredWidth();
                roiInCameraImage.right = pureRoi.right * size.width / cameraView.getMeasuredWidth();
                roiInCameraImage.top = pureRoi.top * size.height / cameraView.getMeasuredHeight();
                roiInCameraImage.bottom = pureRoi.bottom * size.height / cameraView.getMeasuredHeight();

                // Clamps the region into the frame; right and bottom are limited to the last valid
                // column and row.
                if (roiInCameraImage.left < 0)
                {
                  roiInCameraImage.left = 0;
                }

                if (roiInCameraImage.right >= size.width)
                {
                  roiInCameraImage.right = size.width - 1;
                }

                if (roiInCameraImage.top < 0)
                {
                  roiInCameraImage.top = 0;
                }

                if (roiInCameraImage.bottom >= size.height)
                {
                  roiInCameraImage.bottom = size.height - 1;
                }

                logger.info("roiInCameraImage: l:" + roiInCameraImage.left + " r:" + roiInCameraImage.right + " t:" + roiInCameraImage.top + " b:" + roiInCameraImage.bottom);

                byte[] imageData = data;

                // A null result also reaches the return below without rescheduling; only decode
                // exceptions fall through to scheduleScanNow.
                String result = decoder.decode(imageData, size.width, size.height, roiInCameraImage);
                if (result != null)
                {
                  logger.debug("Result: " + result);
                  postScanResult(result);
                }
              }
              // only a failed decode schedules the next frame here
              return;

            } catch (FormatException e)
            {

              logger.debug("FormatException: " + e.getMessage());
            } catch (NotFoundException e)
            {

              logger.debug("NotFoundException: " + e.getMessage());
            } catch (ReaderException e)
            {

              logger.trace("no barcode found, " + e);

            } catch (IOException e)
            {

              logger.trace("Failed to read barcode", e);

            } finally
            {

              // Runs after every frame attempt, including the early return.
              System.gc();
            }
          }
          // Also reached when the camera was released before the frame arrived.
          scheduleScanNow();
        }
      });
    } else
    {
      // With no camera available, the next attempt runs after 500 ms.
      scheduleScan(500);
    }
  }

  private void handleBarcodeResult(String text)
  {

    // Null or blank text is ignored, and no new scan is scheduled here.
    if (!TextUtils.isEmpty(text))
    {
      text = text.trim();
      logger.info("Scanner result text: " + text);
      // A value on the warning list shows the toast but is still checked for acceptance; with no
      // take-picture list it is accepted.
      if (isIgnoredResult(text))
      {

        CharSequence warning = readerOptions.getWarningText();
        if (!TextUtils.isEmpty(warning))
        {
          Toast.makeText(CameraBarcodeActivity.this, warning, Toast.LENGTH_LONG)
              .show();
        }
      }

      // The scan loop is stopped before the picture so no further frames are decoded or results
      // posted.
      if (this.isAcceptedResult(text))
      {
        stopMessageHandler();
        barcodeResult = text;
        cameraView.takePicture();
        this.singlePhotoMode = true;
      } else
      {
        // After a rejected value, nothing reschedules the scan here, so the heartbeat revives it
        // once 3 s have passed since the last frame request.
        barcodeResult = "";
      }
    }
  }

  @Override
  protected void onResultReady(Intent intent)
  {

    // The barcode value is added after the parent has filled in the intent.
    super.onResultReady(intent);
    if (!TextUtils.isEmpty(barcodeResult))
    {
      intent.putExtra("barcode_result", barcodeResult);
    }
  }

  /**
   * Results posted after the handler stopped are dropped.
   */
  public void postScanResult(String barcodeValue)
  {

    Handler currentHandler = handler;
    if (currentHandler != null)
    {
      Message heartBeat = currentHandler.obtainMessage(MESSAGE_RESULT_READY, barcodeValue);
      currentHandler.sendMessage(heartBeat);
    }
  }

  private void scheduleFocusHeartbeat()
  {

    Handler currentHandler = handler;
    if (currentHandler != null)
    {
      currentHandler.sendEmptyMessageDelayed(MESSAGE_SCAN_AFTER_DECODE, 2000);
    }
  }

  private void scheduleScan(long delay)
  {

    Handler currentHandler = handler;
    if (currentHandler != null)
    {
      currentHandler.sendEmptyMessageDelayed(MESSAGE_SCAN, delay);
    }
  }

  private void scheduleScanNow()
  {

    scheduleScan(0);
  }

  /**
   * True only when a non-empty warning list contains the exact trimmed value.
   */
  private boolean isIgnoredResult(String value)
  {

    boolean result = false;
    final ArrayList<String> showWarningIfFoundList = readerOptions.getShowWarningBarcodes();
    if (showWarningIfFoundList != null && !showWarningIfFoundList.isEmpty())
    {
      result = showWarningIfFoundList.contains(value);
    }

    return result;
  }

  /**
   * With a null or empty take-picture list every value is accepted; otherwise only values on the
   * list are.
   */
  private boolean isAcceptedResult(String value)
  {

    boolean result = true;
    final ArrayList<String> takePictureList = readerOptions.getTakePictureBarcodes();
    if (takePictureList != null && !takePictureList.isEmpty())
    {
      result = takePictureList.contains(value);
    }

    return result;
  }

  private void showEndDialog()
  {

    // Without an abort message, the activity cancels immediately; otherwise a dialog offers to
    // continue or close.
    final CharSequence text = readerOptions.getAbortTimeoutMessage();
    if (TextUtils.isEmpty(text))
    {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    final ConfirmDialogFragment instance = ConfirmDialogFragment.newInstance(null,
        text,
        getString(R2.string.to_continue),
        getString(R2.string.close));
    // Only the close button gets a listener here; it ends the activity with RESULT_CANCELED.
    instance.setNegativeListener(new ConfirmDialogFragment.NegativeListener()
    {
      @Override
      public void onNegative()
      {

        FragmentActivity activity = CameraBarcodeActivity.this;
        if (activity != null)
        {
          activity.setResult(RESULT_CANCELED);
          activity.finish();
        }
      }
    });

    instance.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
  }

  private class MessageHandler implements Handler.Callback
  {

    @Override
    public boolean handleMessage(Message msg)
    {

      boolean result = false;
      if (MESSAGE_SCAN == msg.what)
      {
        logger.debug("message to scan next image");

        // Refocuses when more than 4 s have passed since the last refocus, before grabbing the
        // next frame.
        if (System.currentTimeMillis() - lastFocusTime > 4000)
        {
          cameraView.refocus();
          lastFocusTime = System.currentTimeMillis();
        }

        scanNextFrame();
        result = true;

      } else if (MESSAGE_RESULT_READY == msg.what)
      {
        logger.debug("Scan successful message");

        handleBarcodeResult((String) msg.obj);


        result = true;

      } else if (MESSAGE_SCAN_AFTER_DECODE == msg.what)
      {
        logger.debug("message auto focus hearth beat");
        try
        {
          // Any Throwable from removing pending scans is logged, so the heartbeat keeps
          // rescheduling itself.
          handler.removeMessages(MESSAGE_SCAN);
        } catch (Throwable e)
        {
          logger.info("failed to start autofocus", e);
        }

        //reschedule the heartbeat message
        scheduleFocusHeartbeat();

        // Revives the loop when no frame has been requested for over 3 s. With the 2 s heartbeat,
        // a stall is picked up within about 5 s.
        if (3000L < System.currentTimeMillis() - lastPreviewTime)
        {
          logger.debug("revive scan beat");
          Handler currentHandler = handler;
          if (currentHandler != null)
          {
            currentHandler.removeMessages(MESSAGE_SCAN); //remove to make sure not to make double-beat
          }
          scheduleScanNow();
        }
        result = true;
      }

      return result;
    }
  }
}
