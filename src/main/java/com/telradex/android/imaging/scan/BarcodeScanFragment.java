/*
 * Runs a back-camera capture session on a background handler thread that feeds three surfaces: the
 * TextureView preview, a YUV reader for barcode decoding and a JPEG reader for the still. onResume
 * starts the thread and opens the camera once the view's surface exists, and the device state
 * callback then builds the session and starts the repeating preview. A tap or an accepted code
 * calls takePicture, and the JPEG listener writes the still to the file and returns a result to
 * the activity. onPause closes the session, device and readers before stopping the thread. The
 * volatile capturing flag lets only one still capture through and stops decoding once a capture is
 * issued.
 */
package com.telradex.android.imaging.scan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;
import com.telradex.android.imaging.barcode.BarcodeDecoder;
import com.telradex.android.imaging.barcode.BarcodeReaderOptions;
import com.telradex.android.imaging.view.AutoFitTextureView;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Camera2 screen of CameraActivityLollipop: previews the back camera, decodes QR codes from the
 * preview frames when the intent carries barcode reader options, and takes the picture on a tap
 * or on a found code. The JPEG goes to the "photo_uri" file and the activity returns like
 * CameraActivityNew (data Uri, "landscape", "barcode_result").
 */
@TargetApi(21)
public class BarcodeScanFragment extends Fragment {

    private static FxLog log = LogFactory.getLogger(BarcodeScanFragment.class);

    private AutoFitTextureView textureView;
    /**
     * Exists only between onResume and onPause; every camera callback and both image listeners run
     * on its looper through handler.
     */
    private HandlerThread thread;
    private Handler handler;
    /**
     * Set by the state callbacks on the handler thread and cleared by closeCamera; takePicture
     * treats a null session as not ready yet.
     */
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * Preview-sized YUV frames; the repeating request targets this reader only when readerOptions
     * is non-null, so otherwise this listener never fires.
     */
    private ImageReader frameReader;
    /**
     * Holds one image at the largest JPEG size; only takePicture's still request targets it.
     */
    private ImageReader jpegReader;
    /**
     * When null, frames never reach frameReader, so no decoding happens and only a tap takes the
     * picture.
     */
    private BarcodeReaderOptions readerOptions;
    /**
     * One QR-only decoder shared by all frames, called only from frameListener on the handler
     * thread.
     */
    private final BarcodeDecoder decoder = new BarcodeDecoder(new QRCodeReader());
    /**
     * Text of the accepted code, copied into the result as barcode_result; stays null when the
     * picture came from a tap.
     */
    private volatile String barcodeResult;
    /**
     * Set when a still capture is issued and reset only if issuing it fails; while true, frames
     * are not decoded and further taps or codes are ignored.
     */
    private volatile boolean capturing;

    public static BarcodeScanFragment newInstance() {
        return new BarcodeScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is built, from the extras of the activity's launching intent.
        readerOptions = BarcodeReaderOptions.fromBundle(getActivity().getIntent().getExtras());
        textureView = new AutoFitTextureView(getActivity());
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // The TextureView is the whole layout, so a tap anywhere on the preview triggers a
        // capture.
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must run before openCamera, because the readers and the camera callbacks are
        // bound to its handler.
        thread = new HandlerThread("BarcodeScanFragment");
        thread.start();
        handler = new Handler(thread.getLooper());
        // After a pause with the view kept, the surface already exists and no availability
        // callback would come, so the camera opens at once.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    openCamera();
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Camera objects are closed while their handler thread still runs; quitSafely then lets
        // messages already due finish before the looper stops.
        closeCamera();
        thread.quitSafely();
        thread = null;
        handler = null;
        super.onPause();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first camera that is not front-facing; one that reports no LENS_FACING
            // value is accepted as well.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // preview frames of at most 1920x1080 for decoding, the largest JPEG for the picture
                Size preview = largest(map.getOutputSizes(ImageFormat.YUV_420_888), 1920 * 1080);
                Size picture = largest(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE);
                textureView.setAspectRatio(preview.getHeight(), preview.getWidth());
                // Must be set before onOpened builds a Surface from this texture, so the preview
                // stream gets the chosen preview size.
                textureView.getSurfaceTexture().setDefaultBufferSize(preview.getWidth(), preview.getHeight());
                // Two buffers let acquireLatestImage drop an older frame while the decoder still
                // holds one.
                frameReader = ImageReader.newInstance(preview.getWidth(), preview.getHeight(), ImageFormat.YUV_420_888, 2);
                frameReader.setOnImageAvailableListener(frameListener, handler);
                jpegReader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 1);
                jpegReader.setOnImageAvailableListener(jpegListener, handler);
                // Only the first suitable camera is opened; the outcome arrives in stateCallback
                // on the handler thread.
                manager.openCamera(id, stateCallback, handler);
                return;
            }
            log.error("no back camera");
        } catch (CameraAccessException | SecurityException e) {
            log.warn("cannot open camera", e);
        }
        // Reached when no camera qualifies or access fails; the activity ends cancelled.
        finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * Keeps the size with the most pixels not above maxPixels; ties keep the first listed size,
     * because the test is strict. With 1280x720, 1920x1080 and 3840x2160 and the 1920*1080 limit,
     * 1920x1080 is chosen. When nothing fits, the first listed size is returned.
     */
    private static Size largest(Size[] sizes, int maxPixels) {
        Size result = null;
        for (Size size : sizes) {
            int pixels = size.getWidth() * size.getHeight();
            if (pixels <= maxPixels && (result == null || pixels > result.getWidth() * result.getHeight())) {
                result = size;
            }
        }
        return result != null ? result : sizes[0];
    }

    /**
     * Closes session, device and readers in that order and nulls each field, so a second call does
     * nothing.
     */
    private void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (frameReader != null) {
            frameReader.close();
            frameReader = null;
        }
        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            device = camera;
            // This Surface takes the buffer size set in openCamera.
            final Surface previewSurface = new Surface(textureView.getSurfaceTexture());
            try {
                // All three surfaces must be configured here, because a camera2 request can only
                // target surfaces that belong to its session.
                camera.createCaptureSession(Arrays.asList(previewSurface, frameReader.getSurface(), jpegReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession captureSession) {
                                session = captureSession;
                                try {
                                    CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                    builder.addTarget(previewSurface);
                                    // frames are decoded only when barcodes are asked for
                                    if (readerOptions != null) {
                                        builder.addTarget(frameReader.getSurface());
                                    }
                                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    // No capture callback is passed; frames reach the decoder only
                                    // through frameReader's listener.
                                    session.setRepeatingRequest(builder.build(), null, handler);
                                } catch (CameraAccessException | IllegalStateException e) {
                                    log.warn("preview failed", e);
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession captureSession) {
                                log.error("camera session not configured");
                                // A session that cannot be configured ends the activity cancelled.
                                finish(Activity.RESULT_CANCELED, null);
                            }
                        }, handler);
            } catch (CameraAccessException e) {
                log.warn("cannot start preview", e);
                finish(Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Only the device is dropped here; the activity stays open, and a later onPause skips
            // the null device.
            camera.close();
            device = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            log.error("camera error " + error);
            camera.close();
            device = null;
            // Unlike a disconnect, an error closes the device and also ends the activity
            // cancelled.
            finish(Activity.RESULT_CANCELED, null);
        }
    };

    private final ImageReader.OnImageAvailableListener frameListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older queued frames so decoding keeps pace with the
            // preview; it returns null when nothing is queued.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                // Once a capture is issued, frames are still acquired but only closed.
                if (!capturing) {
                    // Throws ReaderException when the frame holds no readable QR code; that case
                    // is traced and the next frame is tried.
                    Result result = decoder.decode(image);
                    String text = result.getText().trim();
                    ArrayList<String> accepted = readerOptions.getTakePictureBarcodes();
                    // A null or empty list accepts any code. With the list ["A1"], a code reading
                    // " A1 " is trimmed to "A1" and accepted, while "B2" is ignored and scanning
                    // continues.
                    if (accepted == null || accepted.isEmpty() || accepted.contains(text)) {
                        log.info("Scanner result text: " + text);
                        barcodeResult = text;
                        takePicture();
                    }
                }
            } catch (ReaderException e) {
                log.trace("no barcode found, " + e);
            } finally {
                // Returns the buffer to the reader's two-image pool; without it,
                // acquireLatestImage fails once two images are held.
                image.close();
            }
        }
    };

    private final ImageReader.OnImageAvailableListener jpegListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // One still request gives one JPEG, so the next image is the one just captured.
            Image image = reader.acquireNextImage();
            try {
                // A JPEG image carries all its bytes in a single plane.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                Parcelable photoUri = getActivity().getIntent().getParcelableExtra("photo_uri");
                // photo_uri must be an absolute file: URI, as File(URI) requires.
                File file = new File(URI.create(photoUri.toString()));
                // Missing parent folders are created before the stream opens.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                Intent result = new Intent();
                result.setData(Uri.fromFile(file));
                // as CameraActivityNew: a portrait shot is turned by 90, a reversed one by 180 more
                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 gives landscape true and reverse false; ROTATION_270 gives both
                // true; ROTATION_0 and ROTATION_180 give both false.
                result.putExtra("landscape", rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
                result.putExtra("reverse", rotation == Surface.ROTATION_270);
                if (barcodeResult != null) {
                    result.putExtra("barcode_result", barcodeResult);
                }
                // The file is fully written and closed before the activity finishes with
                // RESULT_OK.
                finish(Activity.RESULT_OK, result);
            } catch (IOException e) {
                log.warn("cannot save picture", e);
                finish(Activity.RESULT_CANCELED, null);
            } finally {
                // Runs on success and failure, so the single JPEG buffer is always returned.
                image.close();
            }
        }
    };

    /**
     * Requires a configured session; the null check also ignores taps that come before
     * onConfigured.
     */
    private void takePicture() {
        if (session == null || capturing) {
            return;
        }
        // Set before the request is issued, so frames arriving meanwhile skip decoding and a
        // second code or tap cannot start another capture.
        capturing = true;
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the JPEG surface is targeted, so this still feeds neither the preview nor the
            // decoder.
            builder.addTarget(jpegReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            log.warn("picture failed", e);
            // Reset so that a later tap or code can try again.
            capturing = false;
        }
    }

    private void finish(int resultCode, Intent data) {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached; a late camera callback then sets no
        // result.
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }
}
