/*
 * Drives the scan screens end to end under Robolectric. Each test builds ScanActivity with the
 * extras a caller would pass, pops the screen it starts for a result, builds that screen from the
 * same intent, acts on it, and hands its result back until ScanActivity itself finishes. The
 * helpers next, deliver and correction carry this chain, and waitFor advances the main looper in
 * 50 ms steps so background loading and delayed messages can complete. setUp must run before any
 * screen is built, because the correction screen and the conversion service bind
 * ImageConversionRemoteService. Test photos are drawn in memory with java.awt and written as JPEG.
 */
package com.telradex.android.imaging.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telradex.android.imaging.R;
import com.telradex.android.imaging.service.ImageConversionIntentService;
import com.telradex.android.imaging.service.ImageConversionRemoteService;
import com.telradex.android.imaging.service.RemoteServiceTestActivity;
import com.telradex.android.imaging.view.DistortionCorrectionView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import fxcamera.ShadowDeviceCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The scan screens as the fax editor and the scan editor start ScanActivity; the camera is the
 * stand-in of stubs/fxcamera, the crop library the one of stubs/fximaging.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	/**
	 * Gives each test its own folder for the picked photo files; it is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set in setUp before every test and used as the context for intents and the package manager.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before any screen is built, so every screen created in a test sees external storage
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the correction screen binds the crop service as the host would
		ImageConversionRemoteService remote = Robolectric.setupService(ImageConversionRemoteService.class);
		// Makes bindService for ImageConversionRemoteService return this instance's binder, so
		// every bind in a test reaches the same service object.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ImageConversionRemoteService.class), remote.onBind(null));
	}

	/** A photo of a white page with black lines on a grey table. */
	private static byte[] pagePhoto() throws Exception {
		// At 400 by 300 pixels, grey table pixels remain on every side of the page; for example,
		// (50,150) lies on the table, and the mono check reads it there.
		BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = photo.getGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.WHITE);
		// The page spans x 100 to 300 and y 40 to 260.
		g.fillRect(100, 40, 200, 220);
		g.setColor(Color.BLACK);
		// y takes the values 70, 100, 130, 160, 190 and 220 and stops before 240, which gives six
		// bars from x 120 to 280, each 8 pixels high.
		for (int y = 70; y < 240; y += 30) {
			g.fillRect(120, y, 160, 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The photo is encoded as JPEG so the same bytes can be written as a .jpg file or handed
		// to the camera as its picture.
		ImageIO.write(photo, "jpeg", out);
		return out.toByteArray();
	}

	/**
	 * Polls the condition up to 1000 times. Each miss advances the main looper by 50 ms of
	 * simulated time and sleeps 10 ms of real time, so both posted delayed messages and background
	 * threads make progress.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			// the clock moves on for the screens' delayed messages
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so one still false after about 50
		// seconds of simulated time fails the test here.
		assertTrue(condition.call());
	}

	/**
	 * Pops the next activity started for a result and checks its request code. When screen is
	 * non-null it also checks the target class; the gallery pick passes null and has its intent
	 * checked by action instead.
	 */
	private static IntentForResult next(Activity activity, int requestCode, Class<?> screen) {
		// Each call consumes one entry, so tests call next in the order the screens were started.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		if (screen != null) {
			assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		}
		return started;
	}

	/** Hands the started screen's result back to the scan activity. */
	private static void deliver(ScanActivity scan, IntentForResult started, Activity screen) {
		// The screen must have called finish, so the result read below is the one it set on its
		// way out.
		assertTrue(screen.isFinishing());
		// receiveResult looks up the request code by the original started intent, so the code that
		// next checked is the one ScanActivity's result handling sees.
		shadowOf(scan).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The camera holds still: one orientation reading without change. */
	private static void holdStill(CameraActivityNew camera) {
		// Builds a fresh orientation sensor with all three values at zero. The tests pass both
		// CameraActivity and CameraBarcodeActivity here, so both are CameraActivityNew types.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		camera.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, 0 }).build());
	}

	/** Opens the correction screen and draws it once the photo has loaded behind the wait dialog. */
	private static DistortionCorrectionActivity correction(Intent intent) throws Exception {
		// Builds the screen from a copy of the started intent, so changes the screen makes to its
		// own intent do not reach the one deliver later matches.
		DistortionCorrectionActivity correction = Robolectric.buildActivity(DistortionCorrectionActivity.class, new Intent(intent)).setup().get();
		final DistortionCorrectionView view = (DistortionCorrectionView) correction.findViewById(R.id.dcView);
		// The bitmap has the view's laid-out size and is reused for every draw.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Redraws on each poll; the loop ends once a draw leaves getTrapezoid non-null.
		waitFor(() -> {
			view.draw(canvas);
			return view.getTrapezoid() != null;
		});
		return correction;
	}

	@Test
	public void galleryImageIsCorrectedAndReturnedAsPage() throws Exception {
		// as the fax editor's image page starts it
		Intent intent = new Intent(app, ScanActivity.class).putExtra("mode", 2).putExtra("enhancement_dialog", true)
				.putExtra("allowed_algs", new int[] { 0, 109 });
		// With these extras, ScanActivity's first screen is the gallery pick under request code 6,
		// not the camera.
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		IntentForResult gallery = next(scan, 6, null);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());

		// The picked photo is a real file, so its name can carry over into the corr_ name checked
		// at the end.
		File picked = tmp.newFile("picked.jpg");
		java.nio.file.Files.write(picked.toPath(), pagePhoto());
		shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The gallery result leads to the correction screen under request code 2.
		final IntentForResult started = next(scan, 2, DistortionCorrectionActivity.class);
		final DistortionCorrectionActivity correction = correction(started.intent);
		// the enhancement menu: mono
		correction.onContextItemSelected(new RoboMenuItem(109));
		waitFor(() -> correction.isFinishing());
		deliver(scan, started, correction);

		// After the correction result, ScanActivity opens the viewer under request code 4; its
		// okay button finishes it with the result that ends the scan.
		IntentForResult viewer = next(scan, 4, ProcessedImageViewerActivity.class);
		ProcessedImageViewerActivity view = Robolectric.buildActivity(ProcessedImageViewerActivity.class, viewer.intent).setup().get();
		view.findViewById(R.id.okay_button).performClick();
		deliver(scan, viewer, view);

		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent page = shadowOf(scan).getResultIntent();
		// The page result keeps the URI the gallery returned and flags the photo as external.
		assertEquals(Uri.fromFile(picked).toString(), page.getStringExtra("orig"));
		assertTrue(page.getBooleanExtra("isPhotoUriExternal", false));
		File corrected = new File(page.getData().getPath());
		// The corrected file is named corr_ plus the picked name (picked.jpg gives
		// corr_picked.jpg) inside getScanDirectory. Comparing canonical paths ignores differences
		// in how the path is spelled.
		assertEquals(new File(ScanActivity.getScanDirectory(app), "corr_picked.jpg").getCanonicalPath(), corrected.getCanonicalPath());
		BufferedImage image = ImageIO.read(corrected);
		// the whole photo, the grey table turned black or white
		assertTrue(image.getWidth() > 350 && image.getHeight() > 250);
		// & 0xff takes the blue channel, which equals the grey level for a black, white or grey
		// pixel. The table's grey of 128 must come out below 40 or above 215.
		int grey = image.getRGB(50, 150) & 0xff;
		assertTrue("mono: " + grey, grey < 40 || grey > 215);
	}

	@Test
	public void sharedImageWithoutFileGoesToTheCorrection() throws Exception {
		// as the fax editor passes an image another app shared
		Uri shared = Uri.parse("content://com.example.gallery/images/7");
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
				new Intent(app, ScanActivity.class).putExtra("mode", 3).setData(shared)).setup().get();
		// With mode 3 and a content URI that has no file behind it, the first started screen is
		// the correction, carrying the shared URI unchanged.
		assertEquals(shared, next(scan, 2, DistortionCorrectionActivity.class).intent.getData());
	}

	@Test
	public void okAppliesTheDefaultFilterOfTheScanSettings() throws Exception {
		// a caller that names no filter of its own; the settings' default filter is grey
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("mode", 2)).setup().get();
		IntentForResult gallery = next(scan, 6, null);
		// The settings screen is built from the intent ScanActivity started.
		// ListPreference.setValue persists the value, so it is stored before the gallery result
		// arrives.
		shadowOf(scan).clickMenuItem(R.id.settings);
		ScanPreferenceActivity settings = Robolectric.buildActivity(ScanPreferenceActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		((ListPreference) settings.findPreference("imaging_scan_imgage_enhancement_alg")).setValue("103");

		File picked = tmp.newFile("picked.jpg");
		java.nio.file.Files.write(picked.toPath(), pagePhoto());
		shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		final IntentForResult started = next(scan, 2, DistortionCorrectionActivity.class);
		final DistortionCorrectionActivity correction = correction(started.intent);
		correction.findViewById(R.id.okay_button).performClick();
		// batch dialog: check the page here
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The conversion runs after the dialog choice, so the test waits for the correction screen
		// to finish itself.
		waitFor(() -> correction.isFinishing());
		BufferedImage image = ImageIO.read(new File(shadowOf(correction).getResultIntent().getData().getPath()));
		// One colour component means the written JPEG is greyscale.
		assertEquals("grey", 1, image.getColorModel().getNumColorComponents());
	}

	@Test
	public void cameraShotIsConvertedInTheBackground() throws Exception {
		// as the scan editor starts a document scan
		Intent intent = new Intent(app, ScanActivity.class).putExtra("enable_batch", true).putExtra("img_enhancer_alg", 109)
				.putExtra("compress_qual", 25).putExtra("size_pref_width", 1848).putExtra("size_pref_height", 2618);
		// Without a mode extra, the first screen is CameraActivity under request code 1.
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		IntentForResult shot = next(scan, 1, CameraActivity.class);
		// ScanActivity derives size_min_width from the preferred size extras; the test pins the
		// resulting value.
		assertEquals(2217, shot.intent.getIntExtra("size_min_width", 0));

		byte[] photo = pagePhoto();
		// Sets the picture the device camera returns for the next shot; the same bytes are
		// compared with the saved file below.
		ShadowDeviceCamera.setPicture(photo);
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup().get();
		holdStill(camera);
		// a batch page goes to the conversion service, the single shot ends the scan
		camera.findViewById(R.id.imageButtonBatchPhoto).performClick();
		// The batch click starts the service in the background, so the test waits for it to appear
		// before reading its action.
		waitFor(() -> shadowOf(camera).peekNextStartedService() != null);
		assertEquals("com.telradex.android.imaging.service.CONVERT_AND_NOTIFY", shadowOf(camera).getNextStartedService().getAction());
		camera.findViewById(R.id.imageButtonSinglePhoto).performClick();
		waitFor(() -> camera.isFinishing());
		Uri photoUri = shadowOf(camera).getResultIntent().getData();
		// The single shot is saved byte for byte, with no re-encoding before the preview.
		assertTrue(Arrays.equals(photo, java.nio.file.Files.readAllBytes(new File(photoUri.getPath()).toPath())));
		deliver(scan, shot, camera);

		IntentForResult preview = next(scan, 3, TakenPhotoPreviewActivity.class);
		// The preview screen receives a rotation of 90 degrees with the camera result.
		assertEquals(90f, preview.intent.getFloatExtra("rotation", 0), 0f);
		TakenPhotoPreviewActivity taken = Robolectric.buildActivity(TakenPhotoPreviewActivity.class, preview.intent).setup().get();
		taken.findViewById(R.id.okay_button).performClick();
		deliver(scan, preview, taken);

		IntentForResult started = next(scan, 2, DistortionCorrectionActivity.class);
		// The correction works on the file the camera wrote.
		assertEquals(photoUri, started.intent.getData());
		DistortionCorrectionActivity correction = correction(started.intent);
		correction.findViewById(R.id.okay_button).performClick();
		// batch dialog: skip check, the conversion service does the work
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(1);
		Intent convert;
		// Each getNextStartedService call consumes one started service; the loop needs an intent
		// with an action to be queued.
		do {
			convert = shadowOf(correction).getNextStartedService(); // the crop service's bind comes first
		} while (convert.getAction() == null);
		// Runs the conversion synchronously on the test thread, so the page file exists before the
		// scan result is checked.
		Robolectric.buildIntentService(ImageConversionIntentService.class, convert).create().handleIntent();
		deliver(scan, started, correction);

		Intent page = shadowOf(scan).getResultIntent();
		// The result says the conversion ran in the service and lists exactly one batch page,
		// whose name ends in 0.jpg.
		assertTrue(page.getBooleanExtra("service_background_conversion", false));
		CharSequence[] batch = page.getCharSequenceArrayExtra("extra_batch_uris");
		assertEquals(1, batch.length);
		assertTrue(batch[0].toString().endsWith("0.jpg"));
		// the page is where the service wrote it
		assertNotNull(ImageIO.read(new File(page.getData().getPath())));
	}

	@Test
	public void qrCodeIsDecodedAndReturned() throws Exception {
		Bundle options = new Bundle();
		options.putBoolean("EXTRA_TAKE_PICTURE_IF_BARCODE_FOUND", true);
		Intent intent = new Intent(app, ScanActivity.class)
				.putExtra("com.telradex.android.imaging.barcode.EXTRA_BARCODE_READER_OPTIONS", options);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		// The barcode reader options bundle makes ScanActivity start CameraBarcodeActivity under
		// request code 1.
		IntentForResult shot = next(scan, 1, CameraBarcodeActivity.class);

		ShadowDeviceCamera.setPicture(pagePhoto());
		final CameraBarcodeActivity camera = Robolectric.buildActivity(CameraBarcodeActivity.class, shot.intent).setup().get();
		// the hot area as drawn on the screen
		camera.gridOverlay.draw(new Canvas(Bitmap.createBitmap(camera.gridOverlay.getWidth(),
				camera.gridOverlay.getHeight(), Bitmap.Config.ARGB_8888)));
		// This screen starts with the single photo button hidden.
		assertEquals(View.GONE, camera.findViewById(R.id.imageButtonSinglePhoto).getVisibility());
		holdStill(camera);

		// a preview frame (NV21) with a QR code in its middle
		Camera.Size size = camera.cameraView.getCamera().getParameters().getPreviewSize();
		// The code fills half the preview height; for example, a 640x480 preview gives a side of
		// 240.
		int side = size.height / 2;
		BitMatrix code = new QRCodeWriter().encode("INVOICE 4711", BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luma plane followed by half as many interleaved chroma bytes, so
		// a 640x480 frame needs 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A luma value of 255 makes the whole frame white.
		Arrays.fill(frame, (byte) 255);
		// A chroma value of 128 is neutral, so the frame carries no colour.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// Centres the code; for 640x480 with a side of 240, left is 200 and top is 120.
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Dark modules set luma to 0. Only the luma plane is written, row by row with
					// a stride of the frame width.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// Once this frame is set, decoding and finishing happen later, so the test waits below.
		ShadowDeviceCamera.setPreviewFrame(frame);
		waitFor(() -> camera.isFinishing());
		// The decoded text comes back under barcode_result.
		assertEquals("INVOICE 4711", shadowOf(camera).getResultIntent().getStringExtra("barcode_result"));
		deliver(scan, shot, camera);
		// With the take-picture option set, a found code still leads on to the photo preview under
		// request code 3.
		next(scan, 3, TakenPhotoPreviewActivity.class);
	}

	@Test
	public void scanSettingsAreSavedAndChooseTheCamera() throws Exception {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
		next(scan, 1, CameraActivity.class);
		shadowOf(scan).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(scan).getNextStartedActivity();
		assertEquals(ScanPreferenceActivity.class.getName(), settings.getComponent().getClassName());

		ScanPreferenceActivity screen = Robolectric.buildActivity(ScanPreferenceActivity.class, settings).setup().get();
		ListPreference resolution = (ListPreference) screen.findPreference("imaging_scan_resolution");
		// Resolution entries are width x height strings.
		assertTrue(resolution.getEntryValues()[0].toString().matches("\\d+x\\d+"));
		((CheckBoxPreference) screen.findPreference("imaging_scan_use_camera2_api")).setChecked(true);

		// A second ScanActivity reads the stored camera2 setting, so its camera screen is
		// CameraActivityLollipop.
		ScanActivity again = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
		IntentForResult camera2 = next(again, 1, CameraActivityLollipop.class);
		CameraActivityLollipop lollipop = Robolectric.buildActivity(CameraActivityLollipop.class, camera2.intent).setup().get();
		// That screen hosts BarcodeScanFragment in its camera_preview container.
		assertTrue(lollipop.getSupportFragmentManager().findFragmentById(R.id.camera_preview) instanceof BarcodeScanFragment);
	}

	@Test
	public void scanSettingsListACameraSizeGivenTwice() throws Exception {
		// The picture size list is set on the opened camera, with 800x600 given twice, before the
		// settings screen reads it.
		Camera camera = Camera.open();
		camera.getParameters().set("picture-size-values", "800x600,640x480,800x600");
		camera.release();
		ScanPreferenceActivity screen = Robolectric.buildActivity(ScanPreferenceActivity.class).setup().get();
		ListPreference resolution = (ListPreference) screen.findPreference("imaging_scan_resolution");
		// Both 800x600 entries stay and come before 640x480, so the list is ordered by size with
		// duplicates kept.
		assertEquals(Arrays.asList("800x600", "800x600", "640x480"), Arrays.asList(resolution.getEntryValues()));
	}

	@Test
	public void scanScreensAreInTheManifest() throws Exception {
		for (Class<?> screen : new Class<?>[] { ScanActivity.class, CameraActivity.class, CameraBarcodeActivity.class,
				CameraActivityOld.class, CameraActivityLollipop.class, TakenPhotoPreviewActivity.class,
				ProcessedImageViewerActivity.class, DistortionCorrectionActivity.class, ScanPreferenceActivity.class,
				RemoteServiceTestActivity.class }) {
			// getActivityInfo throws for an activity the manifest does not declare, which fails
			// the test before the null check.
			assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0));
		}
	}
}
