/*
 * Runs one scan as a chain of child activities and returns the corrected image to the caller.
 * onCreate reads the mode, quality, preferred size and barcode options, and startByMode starts the
 * internal camera (request 1), an external camera app (5), a gallery picker (6), or, in mode 3,
 * correction of the intent's image. onActivityResult advances by request code: internal camera to
 * preview (3), then correction (2), then the viewer (4) or finishWithResult; external camera and
 * gallery results go straight to correction. A canceled step deletes the corrected image, then
 * restarts the mode, reopens correction or cancels. photoUri, correctedPhotoUri, rotation and
 * trapezoid carry state between steps.
 */
package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telradex.android.graphics.Polygon;
import com.telradex.android.imaging.R;
import com.telradex.android.imaging.barcode.BarcodeReaderOptions;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that leads through taking or picking a photo, correcting its
 * distortion and previewing the result.
 */
public class ScanActivity extends ScanBaseActivity {

    private static FxLog logger = LogFactory.obtainLogger(ScanActivity.class, FileLogWriter.class);
    /**
     * Read from the enable_batch extra, default true, and forwarded unchanged to distortion
     * correction.
     */
    protected boolean enableBatch = true;
    /**
     * 1 captures with a camera, 2 picks from the gallery, and 3 corrects the image given as intent
     * data. Any other value ends the activity through handleError. The mode also decides whether
     * onDestroy deletes photoUri.
     */
    private int mode;
    /**
     * False after the internal camera and true after the external camera app or a gallery pick. It
     * is returned to the caller as isPhotoUriExternal.
     */
    private boolean isPhotoUriExternal = false;
    /**
     * The image handed to correction and returned as the orig extra. In mode 1 it starts as the
     * file from createPhotoUri and may be replaced by the Uri that the internal camera returns.
     */
    private Uri photoUri;
    /**
     * Output of distortion correction, set in request 2 and returned as the result data. It is
     * deleted whenever a started activity comes back without RESULT_OK.
     */
    private Uri correctedPhotoUri;
    /**
     * Degrees passed to the preview and to correction. A finished correction overwrites this value
     * with its own rotation extra, while imageRotation keeps the value set at capture.
     */
    private float rotation = 0;
    private float imageRotation  = 0;
    /**
     * JPEG quality for correction: 98 unless the compress_qual extra gives another value.
     */
    private int compressQuality = 98;
    /**
     * -1 means no preference, for this field and prefHeight. Otherwise the value is sent to
     * correction as max_width/max_height and to the internal camera as a minimum that is 20%
     * larger.
     */
    private int prefWidth = -1;
    private int prefHeight = -1;
    /**
     * Corners returned by a finished correction, sent back when correction is reopened from the
     * viewer.
     */
    private Polygon trapezoid;
    /**
     * Barcode text from the internal camera. finishWithResult forwards it only when
     * TextUtils.isEmpty is false, which also covers null.
     */
    private String barcodeResult = "";
    /**
     * Built from the launching intent's extras and passed on to the internal camera as a bundle.
     */
    private BarcodeReaderOptions scanOptions;

    // In batch mode uri list
    private CharSequence[] batchUris;


    /**
     * Returns DCIM/Scans under external storage, or under the app's files directory when external
     * storage is null. The directory is not created here; createPhotoUri creates it.
     */
    public static File getScanDirectory(Context context) {
        File rootStorageDir = Environment.getExternalStorageDirectory();
        if (rootStorageDir == null)
            rootStorageDir = context.getFilesDir();

        File directory = new File(rootStorageDir, "DCIM/Scans");
        return directory;
    }


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        Intent intent = getIntent();
        // When the extra is missing, the mode defaults to 1, camera capture.
        mode = intent.getIntExtra("mode", 1);
        enableBatch = intent.getBooleanExtra("enable_batch", true);
        compressQuality = intent.getIntExtra("compress_qual", compressQuality);
        prefWidth = intent.getIntExtra("size_pref_width", prefWidth);
        prefHeight = intent.getIntExtra("size_pref_height", prefHeight);
        scanOptions = BarcodeReaderOptions.fromBundle(intent.getExtras());
        logger.debug("onCreate got quality=" + compressQuality + " for distortion correction");

        // Must follow the extra reads above, because the first step uses mode, the preferred size
        // and scanOptions.
        startByMode();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the mode 1 camera photo each time the activity is destroyed, whether or not it
        // ended with a result.
        deleteOriginalScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1 internal camera, 2 distortion correction, 3 taken-photo preview, 4
        // processed image viewer, 5 external camera app, 6 gallery pick.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // internal camera activity
                case 1: {
                    Uri uri = data.getData();
                    batchUris = data.getCharSequenceArrayExtra("extra_batch_uris");

                    if (uri == null && batchUris == null) {
                        // The camera app inserted nothing and thus has taken the Uris
                        // passed with the OUTPUT extra as real Uri
                        logger.warn("using " + photoUri + " used as OUTPUT in intent before");
                    } else {
                        // The camera app inserted a Uri in the intent and thus
                        // ignored the uri passed with the OUTPUT extra
                        photoUri = uri;
                    }

                    // Worked values: landscape unreversed gives 0 degrees, portrait gives 90,
                    // landscape reversed gives 180 and portrait reversed gives 270.
                    if (data.getBooleanExtra("landscape", false)) {
                        rotation = 0;
                    } else {
                        rotation = 90;
                    }

                    if (data.getBooleanExtra("reverse", false)) {
                        rotation += 180;
                    }

                    // imageRotation keeps this capture rotation; only rotation is later
                    // overwritten by correction.
                    imageRotation = rotation;

                    logger.debug("ScanActivity->REQ_CAMERA_ACTIVITY");

                    if (data.getBooleanExtra("shaking", false)) {
                        getDialogHelper().showToast(R.string.shake_warning);
                    }
                    // Null if the extra is absent, in which case finishWithResult leaves it out.
                    barcodeResult = data.getStringExtra("barcode_result");


                    Intent photoIntent = new Intent();
                    photoIntent.setClass(this, TakenPhotoPreviewActivity.class);
                    photoIntent.putExtra("rotation", rotation);
                    photoIntent.setData(photoUri);

                    // Orientation and display rotation go with each started screen.
                    // ScanSubActivity reads these two extras in onCreate.
                    int currentOrientation = getResources().getConfiguration().orientation;
                    int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
                    photoIntent.putExtra("orientation", currentOrientation);
                    photoIntent.putExtra("displayRotation", currentRotation);

                    // The photo came from the internal camera, so it is reported as not external.
                    isPhotoUriExternal = false;
                    startActivityForResult(photoIntent, 3);
                }
                break;

                // taken photo preview
                case 3: {
                    // The preview was accepted, so the photo is corrected with the capture
                    // rotation.
                    startCorrection(photoUri, rotation, imageRotation);
                }
                break;

                // processed image viewer
                case 4: {
                    finishWithResult(false, false);
                }
                break;

                // external camera app
                case 5: {
                    // The external camera wrote to photoUri through EXTRA_OUTPUT, so data is not
                    // read here and a fixed 90 degrees is used.
                    rotation = 90f;
                    imageRotation = 90f;
                    isPhotoUriExternal = true;
                    startCorrection(photoUri,rotation,imageRotation);
                }
                break;

                // distortion correction
                case 2: {
                    Bundle extras = data.getExtras();
                    // With background conversion the viewer is skipped and the scan ends at once
                    // with the corrected Uri.
                    boolean bckgrndc = extras.getBoolean("service_background_conversion");
                    boolean add_next_page = extras.getBoolean("add_next_page");

                    correctedPhotoUri = data.getData();

                    if (bckgrndc) {
                        finishWithResult(bckgrndc, add_next_page);
                    } else {
                        // get some nice extras and show preview
                        trapezoid = extras.getParcelable("trapezoid");
                        // From here on, rotation holds correction's value, which is reused when
                        // correction is reopened from the viewer. imageRotation is unchanged.
                        rotation = extras.getFloat("rotation", 0);
                        extras.getString("orig");

                        // createHelpIntent carries the help class on to the viewer.
                        Intent editIntent = createHelpIntent();
                        editIntent.setClass(this, ProcessedImageViewerActivity.class);

                        editIntent.setData(correctedPhotoUri);

                        int currentOrientation = getResources().getConfiguration().orientation;
                        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
                        editIntent.putExtra("orientation", currentOrientation);
                        editIntent.putExtra("displayRotation", currentRotation);

                        startActivityForResult(editIntent, 4);
                    }
                }
                break;
                // Gallery Pick
                case 6: {
                    isPhotoUriExternal = true;
                    Uri uri = data.getData();
                    // With a null uri, photoUri keeps whatever it held before.
                    if (uri != null) {
                        try {
                            // A file that is missing keeps the original Uri. An exception falls
                            // through to copying the content.
                            File f = uriToFile(uri);
                            if (f != null && f.exists()) {
                                photoUri = Uri.fromFile(f);
                            } else {
                                // No File associated -> Use uri directly
                                photoUri = uri;
                            }
                        } catch (Exception oe) {
                            // Exception while opening file directly
                            // -> Save content as File
                            try {
                                // The content is streamed in 4096-byte chunks into a new
                                // content_*.jpg in the scan directory, and photoUri is pointed at
                                // that file.
                                File imageFile = File.createTempFile("content_", ".jpg", getScanDirectory(this));
                                InputStream sourceInput = getContentResolver().openInputStream(uri);
                                FileOutputStream targetOutput = new FileOutputStream(imageFile);
                                byte[] tmpBuff = new byte[4096];
                                int lengthRead = 1;
                                // read returns -1 at the end of the stream, which ends the loop.
                                while((lengthRead = sourceInput.read(tmpBuff)) >0){
                                    targetOutput.write(tmpBuff, 0, lengthRead);
                                }
                                targetOutput.close();
                                photoUri = Uri.fromFile(imageFile);
                                logger.info("copied " + uri + " to file " + imageFile.getAbsolutePath() + " uri:" + photoUri);
                            } catch (IOException e) {
                                logger.warn("", e);
                                handleError();
                                // Leaves the switch, so no correction starts after handleError.
                                break;
                            }
                        }
                    }
                    // Correction starts only with a non-null photoUri. A failed copy ends the
                    // activity with an error instead.
                    if (photoUri != null) {
                        startCorrection(photoUri, rotation, imageRotation);
                    }
                }
                break;

                // Unknown request codes end the scan as canceled.
                default:
                    logger.error("Illegal request code: " + requestCode);
                    handleError();
            }

        } else {
            // Our initiated activity was canceled or has failed
            // Example: If the user presses the back-button in the ImagePreviewActivity we
            // want to reopen the CameraActivity

            // first delete some previous data:
            deleteCorrectedScan();

            // Coming back from preview or correction restarts the first step: a new capture in
            // mode 1, the picker again in mode 2, or correction again in mode 3.
            switch (requestCode) {
                case 3:
                case 2:
                    startByMode();
                    break;

                case 4:
                    // Coming back from the viewer reopens correction with the rotation and
                    // trapezoid that it returned.
                    startCorrection(photoUri, rotation, imageRotation);
                    break;

                // all other cases:
                default : {
                    // A canceled internal camera, external camera or gallery step cancels the
                    // whole scan.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    }

    /**
     * Builds the RESULT_OK intent for the caller and finishes. setResult keeps a reference to the
     * intent, so extras added after it are still delivered. photoUri must be non-null here, or
     * toString throws.
     */
    public void finishWithResult(boolean bckgrndc, boolean add_next_page) {
        Intent intent = createHelpIntent();

        intent.setData(correctedPhotoUri);
        setResult(RESULT_OK, intent);

        intent.putExtra("orig",photoUri.toString());
        intent.putExtra("isPhotoUriExternal", isPhotoUriExternal);
        intent.putExtra("service_background_conversion", bckgrndc);
        intent.putExtra("add_next_page", add_next_page);
        if (!TextUtils.isEmpty(barcodeResult)) {
            intent.putExtra("barcode_result", barcodeResult);
        }

        if (batchUris != null) {
            intent.putExtra("extra_batch_uris", batchUris);
        }

        finish();
    }

    /**
     * Reads the imaging_scan_use_external_camera_app preference, which is off by default.
     */
    private boolean isExternalCameraEnabled() {
        return getPreferences().getBoolean("imaging_scan_use_external_camera_app", false);
    }

    /**
     * Names the photo after the pic_filename extra, or else after the current time. It appends
     * .jpg if missing and creates the scan directory if needed.
     */
    private Uri createPhotoUri() {
        // Prepare photoUri
        String photoFileName = null;
        Intent intent = getIntent();
        if (intent.hasExtra("pic_filename")) {
            Bundle extras = intent.getExtras();
            photoFileName = extras.getString("pic_filename");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd.HH.mm.ss");
            Date d1 = new Date();
            photoFileName = dateFormat.format(d1);
        }
        // For example, page1 becomes page1.jpg, while page1.jpg is kept as is.
        if (!photoFileName.endsWith(".jpg")) {
            photoFileName = photoFileName + ".jpg";
        }

        File directory = getScanDirectory(this);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File photoFile = new File(directory, photoFileName);
        // A name such as ../x resolves outside the directory and falls back to a generated
        // timestamp name.
        if (!isInsideDirectory(directory, photoFile)) {
            logger.warn("pic_filename " + photoFileName + " lies outside of " + directory + ", using generated name");
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd.HH.mm.ss");
            photoFile = new File(directory, dateFormat.format(new Date()) + ".jpg");
        }

        return Uri.fromFile(photoFile);

    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as Scans2/a.jpg does
     * not count as inside Scans. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts distortion correction (request 2) for uri with the given angles, which shadow the
     * fields of the same names. Enhancer extras are copied only when the launching intent has
     * them. The trapezoid is sent only once a correction has returned one, and size limits only
     * when they are not -1.
     */
    private void startCorrection(Uri uri, float rotation, float imageRotation) {
        logger.debug("call correction with quality=" + compressQuality);

        Intent intent = getIntent();
        Intent distortionIntent = createHelpIntent();
        distortionIntent.setClass(this, DistortionCorrectionActivity.class);
        distortionIntent.setData(uri);

        int currentOrientation = getResources().getConfiguration().orientation;
        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
        distortionIntent.putExtra("orientation", currentOrientation);
        distortionIntent.putExtra("displayRotation", currentRotation);
        distortionIntent.putExtra("rotation", rotation);
        distortionIntent.putExtra("img_rotation", imageRotation);

        distortionIntent.putExtra("compress_qual", compressQuality);
        distortionIntent.putExtra("enable_batch", enableBatch);

        if (intent.hasExtra("img_enhancer_alg")) {
            int algo = intent.getIntExtra("img_enhancer_alg", 0);
            distortionIntent.putExtra("img_enhancer_alg", algo);
        }

        if (intent.hasExtra("enhancement_dialog")) {
            boolean is_dialog = intent.getBooleanExtra("enhancement_dialog", false);
            distortionIntent.putExtra("enhancement_dialog", is_dialog);
        }

        if (intent.hasExtra("allowed_algs")) {
            int[] allowedAlgs = intent.getIntArrayExtra("allowed_algs");
            distortionIntent.putExtra("allowed_algs", allowedAlgs);
        }

        if (trapezoid != null)
            distortionIntent.putExtra("trapezoid", trapezoid);

        if (prefWidth != -1)
            distortionIntent.putExtra("max_width", prefWidth);
        if (prefHeight != -1)
            distortionIntent.putExtra("max_height", prefHeight);

        logger.debug("callCorrection: pref=" + prefWidth + "x" + prefHeight);

        startActivityForResult(distortionIntent, 2);
    }

    private void deleteOriginalScan(){

        // Delete the original scan only if it has been taken with the camera in the current session
        if (mode == 1
                && photoUri != null) {
            // The Uri string is parsed as java.net.URI to build the File. A parse failure is
            // logged and ends the scan as canceled.
            try {
                logger.info("Deleting original scan image file: " + photoUri);
                new File(new URI(photoUri.toString())).delete();
            } catch (URISyntaxException e) {
                logger.warn("Cannot parse photoUri", e);
                handleError();
            }
        }
    }


    private void deleteCorrectedScan(){
        // Uses the same deletion steps as deleteOriginalScan, for the corrected image, in every
        // mode.
        if (correctedPhotoUri != null) {
            try {
                logger.info("Deleting corrected scan image file: " + correctedPhotoUri);
                new File(new URI(correctedPhotoUri.toString())).delete();
            } catch (URISyntaxException e) {
                logger.warn("Cannot parse correctedPhotoUri", e);
                handleError();
            }
        }
    }

    /**
     * Starts the first step for the mode. Mode 1 builds photoUri again on every call, including
     * restarts after a canceled preview or correction.
     */
    private void startByMode() {
        Intent intent = createHelpIntent();

        switch(mode) {
            // capture with camera
            case 1:
                if (logger.isDebugEnabled()) {
                    logger.trace("Started in capture camera mode");
                }
                photoUri = createPhotoUri();

                // Chosen by the imaging_scan_use_external_camera_app preference; the external
                // app's result arrives as request 5.
                if (isExternalCameraEnabled()) {
                    if (logger.isDebugEnabled()) {
                        logger.trace("Using external camera app");
                    }

                    // Calling camera app
                    // Request that the higher quality is taken
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 5);

                } else {
                    if (logger.isDebugEnabled()) {
                        logger.trace("Using internal CameraActivity");
                    }
                    // let our internal CameraActivity handle the taking of pictures
                    try {
                        if (scanOptions != null) {
                            intent.putExtra("com.telradex.android.imaging.barcode.EXTRA_BARCODE_READER_OPTIONS", scanOptions.toBundle());
                        }
                        // If this throws ClassNotFoundException, no camera activity is started and
                        // the catch below does nothing further.
                        CameraActivity.createFactoryIntent(this, intent);
                        intent.putExtra("photo_uri", photoUri);

                        // Min-Size is 120% of pref-Size
                        if (prefWidth != -1 || prefHeight != -1) {

                            // Integer math truncates, so prefWidth 1001 gives 1201. An unset side
                            // is computed from -1 but is not put.
                            int prefWidthMin = (prefWidth * 12) /10;
                            int prefHeightMin = (prefHeight * 12) / 10;
                            if (prefWidth != -1)
                                intent.putExtra("size_min_width", prefWidthMin);
                            if (prefHeight != -1)
                                intent.putExtra("size_min_height", prefHeightMin);
                        }
                        logger.debug("callPhotoPicker:_MODE_CAPTURE_CAMERA pref=" + prefWidth + "x" + prefHeight);

                        startActivityForResult(intent, 1);
                    } catch (ClassNotFoundException e) {
                        // internal CameraActivity is not available
                    }
                }
                break;

            // image passed in the intent data
            case 3:
                if (logger.isDebugEnabled()) {
                    logger.trace("Started in pass image mode");
                }
                // In mode 3, the intent data is used as a file Uri when it resolves to a file,
                // otherwise as is.
                Uri passedUri = getIntent().getData();
                File passedFile = null;
                try {
                    passedFile = uriToFile(passedUri);
                } catch (Exception e) {
                    logger.warn("No file for " + passedUri, e);
                }
                photoUri = (passedFile != null) ? Uri.fromFile(passedFile) : passedUri;
                startCorrection(photoUri, rotation, imageRotation);
                break;

            // pick from gallery
            case 2:
                if (logger.isDebugEnabled()) {
                    logger.trace("Started in gallery pick mode");
                }
                // Accepts any image type; the picked Uri comes back as request 6.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 6);
                break;

            default:
                // An unknown mode ends the activity as canceled.
                logger.error("Illegal mode '" + mode + "' for ScanActivity.");
                handleError();
        }

    }

    /**
     * Ends the scan without a result after an error the callers have logged.
     */
    private void handleError() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
