/*
 * Shows an image in a DistortionCorrectionView so the user can adjust a four-corner trapezoid and
 * quarter-turn rotation, then writes a perspective-corrected JPEG into the scan directory.
 * onCreate reads the image URI and intent extras (size caps, enhancement set, quality, rotation,
 * starting trapezoid), and onStart tries to bind a remote conversion service, keeping in-process
 * Crop as the fallback when binding fails. The OK button leads to an algorithm context menu, a
 * batch dialog or straight to a ProcessingDialog. That dialog's worker thread maps the trapezoid
 * to full-size pixels, rotates the JPEG if needed, reorders the corners and runs the transform,
 * and its Handler returns the output URI as the activity result. The batch choices instead hand
 * the same parameters to an IntentService and finish at once, and rotation, enhancerAlg and
 * remoteService are shared between the UI callbacks and the worker thread.
 */
package com.telradex.android.imaging.scan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telradex.android.app.PleaseWaitDialog;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.graphics.Polygon;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.enhance.CropFactory;
import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.JpegCrop;
import com.telradex.android.imaging.jni.TranOptions;
import com.telradex.android.imaging.page.PageFormat;
import com.telradex.android.imaging.service.ImageConversionIntentService;
import com.telradex.android.imaging.service.ImageConversionRemoteService;
import com.telradex.android.imaging.service.ImageConversionService;
import com.telradex.android.imaging.view.DistortionCorrectionView;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

/**
 * Perspective correction activity.
 * <p/>
 * Lets the user adjust the document trapezoid, rotation and enhancement
 * before the corrected image is written.
 */
public class DistortionCorrectionActivity extends ScanSubActivity {

    static private FxLog LOG = LogFactory.obtainLogger(DistortionCorrectionActivity.class, FileLogWriter.class);

    private DistortionCorrectionView distortionView;
    private Uri imageUri;
    /**
     * Pixel size read from the file header in onCreate, or {0, 0} when that fails; only the batch
     * path uses it, while the worker thread reads the size again itself.
     */
    protected int[] imageSize;
    /**
     * Starts true so the first onStart tries to bind; once bindService returns false it stays
     * false, so later starts do not retry and the worker uses in-process cropping.
     */
    boolean boundToService = true;
    /**
     * Taken from the enable_batch extra, defaulting to true; decides whether OK shows the batch
     * dialog or processes directly.
     */
    private boolean enableBatch;

    /**
     * This is the default set for the enhancement menu when the intent gives no allowed_algs; the OK
     * button applies the first entry only of a set the intent gives.
     */
    private int[] allowedAlgs = new int[]{0, 109, 119};
    /**
     * JPEG quality for the transform, overridden by the compress_qual extra; the in-process branch
     * for algorithm 119 passes its own value instead.
     */
    private int compressQuality = 90;
    /**
     * Set only through setCropFilter, where an img_enhancer_alg extra in the launching intent
     * always takes precedence.
     */
    private int enhancerAlg = 0;
    private boolean debugCrop = false;
    /**
     * Final, so addFileTypeExtension always takes its jpg branch and every corrected name ends in
     * ".jpg".
     */
    private final int outputType = 106;
    /**
     * Subtracted from rotation to get the worker's totalRotation and returned as the img_rotation
     * extra.
     */
    private float imageRotation;
    /**
     * View rotation in degrees, seeded from the rotation extra and kept in [0, 360) by
     * RotateButtonListener; the worker compares it against exact multiples of 90.
     */
    private float rotation = 0;
    private PageFormat documentFormat = PageFormat.AUTO;

    /**
     * -1 means the intent gave no cap; both caps are forwarded only to the batch service, while
     * the in-process paths size the output from the trapezoid.
     */
    int maxWidth = -1;
    int maxHeight = -1;
    private double zoom = 1d;

    /**
     * AIDL proxy set in onServiceConnected and cleared in onServiceDisconnected; the worker uses
     * it only while it is non-null and the bind succeeded.
     */
    ImageConversionService remoteService;

    @Override
    protected int getLayoutResId() {
        LOG.debug("layout distortion_correction_activity");
        return R2.layout.distortion_correction_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent cropIntent = getIntent();
        imageUri = cropIntent.getData();
        distortionView = (DistortionCorrectionView) findViewById(R2.id.dcView);
        distortionView.setImageUri(imageUri);
        try {
            // The conversion to java.net.URI and File only works for file: URIs; any failure, such
            // as another scheme or an unreadable header, is caught and leaves imageSize as {0, 0}.
            imageSize = BitmapUtils.readResolutionFromFile(new File(new URI(imageUri.toString())));
        } catch (Exception e) {
            imageSize = new int[2];
        }

        if (cropIntent.hasExtra("max_width")) {
            maxWidth = cropIntent.getIntExtra("max_width", maxWidth);
        }
        if (cropIntent.hasExtra("max_height")) {
            maxHeight = cropIntent.getIntExtra("max_height", maxHeight);
        }

        // The calling activity may inject the last used rectangle:
        if (cropIntent.hasExtra("trapezoid")) {
            // An injected trapezoid replaces whatever the view would start with.
            Polygon p = cropIntent.getParcelableExtra("trapezoid");
            distortionView.setTrapezoid(p);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            float x1 = preferences.getFloat("imaging_distortion_x1", 0.0f);
            float y1 = preferences.getFloat("imaging_distortion_y1", 0.0f);
            float x2 = preferences.getFloat("imaging_distortion_x2", 0.0f);
            float y2 = preferences.getFloat("imaging_distortion_y2", 0.0f);
        }

        // The calling activity may allow user to swap through a given set of algs:
        if (cropIntent.hasExtra("allowed_algs")) {
            allowedAlgs = cropIntent.getIntArrayExtra("allowed_algs");
        }
        // Batch mode is opt-out: it stays on unless the caller explicitly passes false.
        enableBatch = cropIntent.getBooleanExtra("enable_batch", true);
        debugCrop = cropIntent.getBooleanExtra("debug_crop", debugCrop);

        compressQuality = cropIntent.getIntExtra("compress_qual", compressQuality);
        LOG.info("compression quality=" + compressQuality + "debugCrop=" + debugCrop);

        // Passing the rotation to the view right away makes the preview open at the caller's last
        // orientation.
        rotation = cropIntent.getFloatExtra("rotation", 0);
        distortionView.setRotationFX(rotation);

        // setup filter
        setCropFilter(cropIntent.getIntExtra("img_enhancer_alg", -1));

        LOG.debug("DistortionCorrection: max=" + maxWidth + "x" + maxHeight
                + " imgRot=" + imageRotation + " viewRot=" + rotation);
    }

    /**
     * Each action is wired to two view ids with identical listeners: both rotate pairs, both OK
     * buttons and both back buttons.
     */
    @Override
    protected void setupButtons() {
        ((ImageButton) findViewById(R2.id.rotate_right_button)).setOnClickListener(new RotateButtonListener(90));
        ((Button) findViewById(R2.id.rotate_right_button_v)).setOnClickListener(new RotateButtonListener(90));
        ((ImageButton) findViewById(R2.id.rotate_left_button)).setOnClickListener(new RotateButtonListener(-90));
        ((Button) findViewById(R2.id.rotate_left_button_v)).setOnClickListener(new RotateButtonListener(-90));

        Button oButton = (Button) findViewById(R2.id.okay_button);
        oButton.setOnClickListener(new OkButtonListener(oButton));
        // Registering the OK buttons lets openContextMenu show the algorithm list anchored on
        // whichever button was tapped.
        registerForContextMenu(oButton);
        oButton = (Button) findViewById(R2.id.okay_button_v);
        oButton.setOnClickListener(new OkButtonListener(oButton));
        registerForContextMenu(oButton);

        View.OnClickListener onBackListener = new View.OnClickListener() {
            public void onClick(final View v) {
                // Back returns RESULT_CANCELED with no data, so nothing is written and the service
                // is not started.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        ((Button) findViewById(R2.id.back_button)).setOnClickListener(onBackListener);
        ((Button) findViewById(R2.id.back_button_v)).setOnClickListener(onBackListener);
    }

    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getPreferences();
        String s = preferences.getString("imaging_scan_move_sensitivity", "66");
        // The preference stores a percentage string, so the default "66" becomes 0.66f; a
        // non-numeric value would throw NumberFormatException here.
        float sensitivity = Float.parseFloat(s) / 100.0f;
        distortionView.setMoveSensitivity(sensitivity);
        String format = preferences.getString("imaging_scan_document_format", "AUTO");
        // Enum valueOf throws IllegalArgumentException for a stored name that is not a PageFormat
        // constant.
        documentFormat = PageFormat.valueOf(format);
    }

    protected void onStart() {
        super.onStart();
        if (boundToService) {
            Intent i = new Intent(this, ImageConversionRemoteService.class);
            LOG.debug("DCDCDC bindService " + i + " called");
            // The result of bindService replaces the flag, so a failed bind switches this activity
            // to in-process conversion for its lifetime.
            boundToService = bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!boundToService) {
                LOG.error("service not available in this app. Fallback to in process DC");
                try {
                    // Releases the connection record after the failed bind; an exception here is
                    // only logged, because the fallback path does not need the binding.
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    LOG.info("failed to unbind unbound connection", e);
                }
            }
        }
    }

    protected void onStop() {
        super.onStop();

        // Only a successful bind is undone, which matches the flag set in onStart.
        if (boundToService) {
            if (serviceConnection != null) {
                LOG.debug("DCDCDC onStop: unbind");
                unbindService(serviceConnection);
            } else {
                LOG.debug("DCDCDC onStop: already unbound");
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates the scan directory if needed and resolves the output file inside it. A name from the
     * corr_bmp_file_name extra could contain ".." segments, so the canonical path must begin with
     * the directory's canonical path plus a separator; the separator stops "/x/scan" from matching
     * "/x/scanner/f.jpg". Both a rejected and an unresolvable name raise IllegalArgumentException,
     * which the worker reports as an error message.
     */
    private File getCorrectedFile() {
        File scanDir = ScanActivity.getScanDirectory(this);
        if (!scanDir.exists()) {
            scanDir.mkdirs();
        }
        String fileName = getCorrectedFileName();
        File correctedFile = new File(scanDir, fileName);
        try {
            String basePath = scanDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!correctedFile.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Corrected file name is outside the scan directory: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve corrected file name: " + fileName, e);
        }
        return correctedFile;
    }

    /**
     * A caller-supplied name is used as given; otherwise the source file's last path segment gets
     * a "corr_" prefix unless it already has one. For example "page1" becomes "corr_page1.jpg",
     * and "corr_page1.jpg" stays unchanged. Either way the result goes through
     * addFileTypeExtension.
     */
    private String getCorrectedFileName() {
        Intent cropIntent = getIntent();
        String corrFileName;
        if (cropIntent.hasExtra("corr_bmp_file_name")) {
            corrFileName = cropIntent.getExtras().getString("corr_bmp_file_name");
        } else {
            corrFileName = imageUri.getLastPathSegment();
            if (!corrFileName.startsWith("corr_")) {
                corrFileName = "corr_" + imageUri.getLastPathSegment();
            }
        }
        return addFileTypeExtension(corrFileName);
    }

    /**
     * Types 48, 51 and 52 map to ".tif" and 106 to ".jpg"; the extension is added only when the
     * name does not already end with it, so "a.jpg" stays "a.jpg" and "a.png" becomes "a.png.jpg".
     */
    private String addFileTypeExtension(String corrFileName) {
        String ext = ".";
        switch (outputType) {
            case 48:
            case 51:
            case 52:
                ext += "tif";
                break;
            case 106:
                ext += "jpg";
                break;
        }
        if (!corrFileName.endsWith(ext)) {
            return corrFileName + ext;
        }
        return corrFileName;
    }

    private boolean isEnhancementDialogRequested() {
        // When true, OK opens the algorithm context menu instead of the batch dialog or direct
        // processing.
        Intent startIntent = getIntent();
        return startIntent.getBooleanExtra("enhancement_dialog", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R2.string.select_enh_algorithm));
        // Each menu item id is the algorithm id itself, so onContextItemSelected can pass it
        // straight to setCropFilter.
        for (int id : allowedAlgs) {
            menu.add(0, id, 0, CropFactory.toEnhancementAlgorithm(id));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A menu choice starts processing at once and skips the batch dialog; an intent-fixed
        // img_enhancer_alg still overrides the chosen id.
        setCropFilter(id);
        ProcessingDialog processingDialog = new ProcessingDialog(this);
        processingDialog.show();
        return true;
    }

    /**
     * Picks enhancerAlg by precedence: the intent's img_enhancer_alg first, then for id -1 the
     * stored preference string (default "0") parsed as an int, otherwise the given id. For
     * example, with no intent extra, id 109 gives 109, and id -1 with the preference "119" gives
     * 119.
     */
    private void setCropFilter(int id) {
        Intent startIntent = getIntent();
        if (startIntent.hasExtra("img_enhancer_alg")) {
            enhancerAlg = startIntent.getIntExtra("img_enhancer_alg", 0);
        } else if (id == -1) {
            String sAlg = getPreferences().getString("imaging_scan_imgage_enhancement_alg", "0");
            enhancerAlg = Integer.parseInt(sAlg);
        } else {
            enhancerAlg = id;
        }
        LOG.info("setCropFilter " + enhancerAlg);
    }

    /**
     * Non-cancelable wait dialog: its worker thread does the file work and posts one Message, and
     * the Handler, created on the UI thread in onCreate, turns that message into an error display
     * or an activity result.
     */
    private class ProcessingDialog extends PleaseWaitDialog {


        public ProcessingDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setCancelable(false);
            super.onCreate(savedInstanceState);
            setMessage(getContext().getString(R2.string.processing_bitmap));
            // The no-argument Handler binds to the Looper of the thread that creates it, so
            // handleMessage runs on the UI thread, where views and setResult are used.
            setHandler(new Handler() {
                public void handleMessage(Message message) {
                    try {
                        Bundle data = message.getData();
                        if (data == null) return;
                        if (data.containsKey("error")) {
                            getDialogHelper().showError(data.getString("message"));
                        } else if (data.containsKey("uri")) {
                            Intent intent = getIntent();
                            // Reuses the launching intent as the result, so its original extras go
                            // back with the new data URI, trapezoid and rotations.
                            intent.setData(Uri.parse(data.getString("uri")));
                            if (data.containsKey("orig")) {
                                intent.putExtra("orig", data.getString("orig"));
                            }
                            intent.putExtra("trapezoid", distortionView.getTrapezoid());
                            intent.putExtra("rotation", rotation);
                            intent.putExtra("img_rotation", imageRotation);
                            setResult(RESULT_OK, intent);
                            // The view is released before finish so its bitmap is let go on the
                            // success path; on error the activity stays open.
                            distortionView.release();
                            finish();
                        } else {
                            LOG.error("Handler called without parameters");
                        }
                    } catch (Throwable e) {
                        LOG.warn("caught Throwable in Handler:", e);
                    } finally {
                        // Dismisses the dialog for every message, including errors and unexpected
                        // ones.
                        cancel();
                    }
                }
            });
            setWorker(new Thread() {
                public void run() {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    message.setData(data);

                    ArrayList<File> tempFiles = new ArrayList<File>();
                    try {
                        try {

                            // The resolution is read again here rather than taken from imageSize,
                            // so a failure throws into the catch below and is reported.
                            int[] isz = BitmapUtils.readResolutionFromFile(new File(new URI(imageUri.toString())));
                            Polygon fullSizeTrapezoid = distortionView.getFullSizeTrapezoid(isz);
                            int border = 16;
                            // Keeps every corner 16 px inside the image; for a 3000x2000 image, x
                            // is clamped to [16, 2984] and y to [16, 1984].
                            fullSizeTrapezoid.clampToBounds(border, border, isz[0] - border, isz[1] - border);
                            File outputFile = getCorrectedFile();

                            // With a CropFactory instance the full-size bitmap must be supplied
                            // before any transform call.
                            Crop crop = CropFactory.createCrop(debugCrop);

                            if (crop instanceof CropFactory) {
                                ((CropFactory) crop).setSourceBitmap(distortionView.getFullSizeBitmap());
                            }

                            // compute output image size
                            double maxWidth1 = fullSizeTrapezoid.getWidth();
                            // Output size starts as the trapezoid's extent; mx and my are the
                            // image centre, and delta is their difference, e.g. 4000x3000 gives
                            // (2000, 1500) and a delta of 500.
                            double maxHeight1 = fullSizeTrapezoid.getHeight();
                            float mx = (float) isz[0] / 2f;
                            float my = (float) isz[1] / 2f;
                            float delta = mx - my;
                            PointF[] p = fullSizeTrapezoid.getPoints();
                            // Points are read as a = p[0], b = p[1], c = p[3], d = p[2], and the
                            // native calls take them in a, b, c, d order.
                            int a0 = (int) p[0].x;
                            int a1 = (int) p[0].y;
                            int b0 = (int) p[1].x;
                            int b1 = (int) p[1].y;
                            int c0 = (int) p[3].x;
                            int c1 = (int) p[3].y;
                            int d0 = (int) p[2].x;
                            int d1 = (int) p[2].y;
                            LOG.info("DistortionCorrection: input:  res=" + isz[0] + "x" + isz[1]
                                    + " m=(" + mx + "," + my + ") delta=" + delta
                                    + " tpz={a(" + a0 + "," + a1 + "),b(" + b0 + "," + b1
                                    + "),d(" + d0 + "," + d1 + "),c(" + c0 + "," + c1 + ")}");
                            // Source path for the transform; replaced with the rotated temporary
                            // copy when the view is rotated.
                            String fileName = imageUri.getPath();
                            // view rotation relative to the image rotation
                            float totalRotation = (rotation - imageRotation + 360f) % 360f;
                            // A non-zero rotation makes jpegTran write a rotated copy to name +
                            // ".rot.jpg". That copy goes into tempFiles for deletion, and fileName
                            // switches to it so the transform reads the rotated pixels.
                            if (rotation != 0) {
                                LOG.info("rotate file");
                                File inFile = new File(fileName);
                                File outFile = new File(fileName + ".rot.jpg");
                                tempFiles.add(outFile);
                                fileName = outFile.getAbsolutePath();
                                TranOptions options = new TranOptions();
                                options.transCommand = 0;
                                options.rotationDegrees = (int) rotation;
                                crop.jpegTran(inFile.getAbsolutePath(), fileName, options);
                                if (totalRotation != 0) {

                                    // correct trapezoid due to rotation of the image
                                    fullSizeTrapezoid.rotate(new PointF(mx, my), rotation);
                                    // Rotating about the old centre leaves the points offset for a
                                    // quarter turn, because the rotated image swaps width and
                                    // height and its centre moves from (mx, my) to (my, mx). For
                                    // 4000x3000, the point (2000, 1500) is shifted by (-500, 500)
                                    // to (1500, 2000), the centre of the 3000x4000 result.
                                    if (rotation == 90 || rotation == 270) {
                                        // shift by the center offset for portrait orientation:
                                        fullSizeTrapezoid.translate(-delta, delta);
                                    }
                                    p = fullSizeTrapezoid.getPoints();
                                    a0 = (int) p[0].x;
                                    a1 = (int) p[0].y;
                                    b0 = (int) p[1].x;
                                    b1 = (int) p[1].y;
                                    c0 = (int) p[3].x;
                                    c1 = (int) p[3].y;
                                    d0 = (int) p[2].x;
                                    d1 = (int) p[2].y;
                                    LOG.info("DistortionCorrection: after rot trans "
                                            + " res=" + isz[0] + "x" + isz[1]
                                            + " m=(" + mx + "," + my + ")"
                                            + " tpz={a(" + a0 + "," + a1 + "),b(" + b0 + "," + b1
                                            + "),d(" + d0 + "," + d1 + "),c(" + c0 + "," + c1 + ")}");
                                }
                            }


                            // A quarter turn swaps the output extent, so a 2800x1900 trapezoid
                            // produces a 1900x2800 target.
                            if ((totalRotation == 90) || (totalRotation == 270)) {
                                LOG.debug("rotated: DistortionCorrection: max=" + maxHeight1 + "x" + maxWidth1);
                                double t = maxWidth1;
                                maxWidth1 = maxHeight1;
                                maxHeight1 = t;
                            }
                            LOG.info("DistortionCorrection: target: " + maxWidth + "x" + maxHeight);

                            p = fullSizeTrapezoid.getPoints();
                            PointF[] pp = new PointF[4];
                            // The corners are shifted by one place in opposite directions for 270
                            // and 90 and swapped in opposite pairs for 180, so the starting corner
                            // follows the rotation; for 0 the array is used as is.
                            if (totalRotation == 270f) {
                                pp[0] = p[1];
                                pp[1] = p[2];
                                pp[2] = p[3];
                                pp[3] = p[0];
                            } else if (totalRotation == 90f) {
                                pp[0] = p[3];
                                pp[1] = p[0];
                                pp[2] = p[1];
                                pp[3] = p[2];
                            } else if (totalRotation == 180f) {
                                pp[0] = p[2];
                                pp[2] = p[0];
                                pp[1] = p[3];
                                pp[3] = p[1];
                            } else {
                                pp = p;
                            }

                            // Extracts from the reordered array with the same a, b, d, c index
                            // mapping as above.
                            a0 = (int) pp[0].x;
                            a1 = (int) pp[0].y;
                            b0 = (int) pp[1].x;
                            b1 = (int) pp[1].y;
                            c0 = (int) pp[3].x;
                            c1 = (int) pp[3].y;
                            d0 = (int) pp[2].x;
                            d1 = (int) pp[2].y;
                            LOG.info("DistortionCorrection: crop.transformFile target=" + maxWidth1 + "x" + maxHeight1
                                    + " q=" + compressQuality
                                    + " tpz={a(" + a0 + "," + a1 + "),b(" + b0 + "," + b1
                                    + "),d(" + d0 + "," + d1 + "),c(" + c0 + "," + c1 + ")}");
                            // The remote service is used only after a successful bind and while
                            // connected; otherwise the conversion runs in this process.
                            if (boundToService && remoteService != null) {
                                LOG.info("using external remote service for extra memory budget");
                                remoteService.convertImage(fileName, outputFile.getAbsolutePath(),
                                        a0, a1, b0, b1, c0, c1, d0, d1,
                                        0, 0, 0, 0,
                                        (int) maxWidth1, (int) maxHeight1,
                                        0.0f, 0.0f,
                                        enhancerAlg, 0, compressQuality,
                                        106,
                                        -1f, -1f,
                                        32,
                                        30,
                                        -1f);
                            } else {
                                // For algorithm 119 the in-process path sets JpegCrop's static
                                // debug flags from the private "JpegCrop" preferences and passes
                                // its own fixed arguments instead of the trapezoid extent and
                                // compressQuality.
                                if (enhancerAlg == 119) {
                                    SharedPreferences sharedPreferences = DistortionCorrectionActivity.this
                                            .getSharedPreferences("JpegCrop", Context.MODE_PRIVATE);
                                    boolean debug = sharedPreferences.getBoolean("debug", false);
                                    JpegCrop.DEBUG = debug;
                                    JpegCrop.DEBUG_FILTER_MAIN = debug;
                                    JpegCrop.DEBUG_HSV = debug;
                                    crop.transformFile(fileName, outputFile.getAbsolutePath(),
                                            a0, a1, b0, b1, c0, c1, d0, d1,
                                            0, 0, 0, 0,
                                            0, 0,
                                            -1f, 0.0f,
                                            119, 0, 20,
                                            106,
                                            0.105f, 0f,
                                            32,
                                            15,
                                            0.36f
                                    );
                                } else {
                                    // Every other algorithm uses the shorter overload with the
                                    // computed extent and the configured quality.
                                    crop.transformFile(fileName, outputFile.getAbsolutePath(),
                                            a0, a1, b0, b1, c0, c1, d0, d1,
                                            0, 0, 0, 0,
                                            (int) maxWidth1, (int) maxHeight1,
                                            0.0f, 0.0f,
                                            enhancerAlg, 0, compressQuality,
                                            106);
                                }
                            }

                            // clean up: remove temp files, cancel etc
                            for (File tempFile : tempFiles) {
                                // The rotated temporary copy is deleted only after a successful
                                // transform, since an exception skips this loop.
                                LOG.debug("delete temp file " + tempFile.getAbsolutePath());
                                tempFile.delete();
                            }
                            // Only a run that was not cancelled reports a result; otherwise the
                            // new output file is deleted and no message is sent.
                            if (!isCancelled()) {

                                // orig carries the source URI so the caller gets both the original
                                // and the corrected image.
                                data.putString("orig", imageUri.toString());
                                data.putString("uri", Uri.fromFile(outputFile).toString());
                                handler.sendMessage(message);
                            } else {
                                LOG.info("User cancel: deleting bitmap file.");
                                outputFile.delete();
                            }
                        } catch (Exception e) {
                            // setResult is called from the worker thread here; the error bundle
                            // then makes the Handler show the message and leave the activity open.
                            setResult(RESULT_CANCELED);
                            LOG.warn("Error while saving corrected image.", e);
                            if (!isCancelled()) {
                                data.putBoolean("error", true);
                                data.putString("message", e.getLocalizedMessage());
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Throwable e) {
                        // The outer catch takes any Throwable, including Errors such as
                        // OutOfMemoryError that the inner catch for Exception does not handle, and
                        // reports it the same way.
                        LOG.warn("Could not save corrected bitmap.", e);

                        if (!isCancelled()) {
                            data.putBoolean("error", true);
                            data.putString("message", e.getLocalizedMessage());
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Offers three items by index: 0 processes in the foreground through a ProcessingDialog, while
     * 1 and 2 start background conversion and finish, with 2 also setting add_next_page.
     */
    public void showBatchDialog() {
        final CharSequence[] items = {getString(R2.string.option_batch_check),
                getString(R2.string.option_batch_skip_check),
                getString(R2.string.option_batch_add)};


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R2.string.option_batch_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 1:
                        startConversionService();
                        // Close current activity and return the result
                        returnResultAndFinish(false);
                        break;
                    case 2:
                        startConversionService();
                        returnResultAndFinish(true);
                        break;
                    default:
                        new ProcessingDialog(DistortionCorrectionActivity.this).show();
                        break;
                }
            }

            public void returnResultAndFinish(boolean addNextPage) {
                Intent intent = getIntent();
                // The activity does not write this file on this path. The service receives the
                // same name as corr_bmp_file_name and writes it beside the image, and
                // service_background_conversion marks the result that way.
                intent.setData(Uri.parse(ImageConversionIntentService.resolveSiblingUri(imageUri, getCorrectedFileName())));
                // These extras tell the caller the image is still being converted and which batch
                // item was picked.
                intent.putExtra("service_background_conversion", true);
                intent.putExtra("add_next_page", addNextPage);
                // The view trapezoid and rotations go back so the caller can inject them into the
                // next launch.
                intent.putExtra("trapezoid", distortionView.getTrapezoid());
                intent.putExtra("rotation", rotation);
                intent.putExtra("img_rotation", imageRotation);
                setResult(RESULT_OK, intent);
                distortionView.release();
                finish();
                LOG.debug("finish activity with result " + intent);
            }

            // Sends everything the conversion needs as extras to the IntentService. The full-size
            // trapezoid is computed here from the imageSize read in onCreate, and
            // corr_bmp_file_name uses the same getCorrectedFileName result that
            // returnResultAndFinish reports.
            public void startConversionService() {
                Intent convertIntent = new Intent(DistortionCorrectionActivity.this, ImageConversionIntentService.class);
                convertIntent.setAction("com.telradex.android.imaging.service.CONVERT_AND_NOTIFY");
                convertIntent.setData(imageUri);
                convertIntent.putExtra("trapezoid", distortionView.getFullSizeTrapezoid(imageSize));
                convertIntent.putExtra("rotation", rotation);
                convertIntent.putExtra("img_rotation", imageRotation);
                convertIntent.putExtra("img_enhancer_alg", enhancerAlg);
                convertIntent.putExtra("compress_qual", compressQuality);
                convertIntent.putExtra("corr_bmp_file_name", getCorrectedFileName());
                convertIntent.putExtra("max_height", maxHeight);
                convertIntent.putExtra("max_width", maxWidth);
                convertIntent.putExtra("debug_crop", debugCrop);
                LOG.debug("start Service " + convertIntent);
                startService(convertIntent);
            }
        });
        // Dismissing the dialog leaves the activity open with nothing started.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // nothing to do on cancel
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Wraps the binder in the AIDL proxy that the worker thread calls; a failed configure
            // is only logged and the proxy stays in use.
            remoteService = ImageConversionService.Stub.asInterface(binder);

            LOG.debug("DCDCDC Service has been connected successfully");
            try {
                remoteService.configure(1,
                        2L,
                        true,
                        4.0f,
                        5.0,
                        "6");
            } catch (RemoteException e) {
                LOG.warn("", e);
            }
        }

        // Clearing the proxy makes later worker runs fall back to in-process conversion.
        public void onServiceDisconnected(ComponentName arg) {
            LOG.error("DCDCDC Service has unexpectedly disconnected");
            remoteService = null;
        }
    };

    @Override
    protected int getMenuResource() {
        return R2.menu.distcorr_menu;
    }

    /**
     * Adds its fixed step to the shared rotation and wraps it into [0, 360): 270 + 90 gives 0, and
     * 0 - 90 gives 270, which keeps the worker's 90/180/270 comparisons valid.
     */
    private final class RotateButtonListener implements View.OnClickListener {
        private int degrees;

        public RotateButtonListener(int degrees) {
            this.degrees = degrees;
        }

        public void onClick(View view) {
            rotation += degrees;
            if (rotation < 0)
                rotation += 360;
            if (rotation >= 360)
                rotation -= 360f;
            distortionView.setRotationFX(rotation);
        }
    }

    /**
     * Keeps its own button so the context menu opens anchored on the button that was tapped.
     */
    private final class OkButtonListener implements View.OnClickListener {
        private final Button button;

        public OkButtonListener(Button button) {
            this.button = button;
        }

        public void onClick(View view) {
            // With enhancement_dialog set, the choice and processing both happen through the
            // context menu.
            if (isEnhancementDialogRequested()) {
                openContextMenu(button);
            } else {
                // The first algorithm of the intent's allowed_algs is applied unless the intent fixes
                // img_enhancer_alg (see setCropFilter); without allowed_algs onCreate's filter stays.
                if (getIntent().hasExtra("allowed_algs") && allowedAlgs != null && allowedAlgs.length > 0) {
                    setCropFilter(allowedAlgs[0]);
                }
                // With batch enabled the user picks foreground or background conversion; otherwise
                // processing starts directly in the foreground.
                if (enableBatch) {
                    showBatchDialog();
                } else {
                    ProcessingDialog processingDialog = new ProcessingDialog(DistortionCorrectionActivity.this);
                    processingDialog.show();
                }
            }

        }
    }
}
