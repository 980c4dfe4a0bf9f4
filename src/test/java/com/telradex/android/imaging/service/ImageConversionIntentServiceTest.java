/*
 * Runs ImageConversionIntentService's CONVERT_AND_NOTIFY directly and checks the STATUS broadcast
 * it sends last. convert binds the remote service the conversion uses, builds the service, idles
 * the main looper, and then handles the intent synchronously. Each test supplies only the input
 * file and the trapezoid; the target name and algorithm 109 are fixed.
 */
package com.telradex.android.imaging.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telradex.android.graphics.Polygon;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageConversionIntentServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs CONVERT_AND_NOTIFY as the camera's batch mode sends it, with the remote service bound. */
	private Intent convert(Uri image, Polygon trapezoid) {
		Application app = RuntimeEnvironment.getApplication();
		ImageConversionRemoteService remote = Robolectric.setupService(ImageConversionRemoteService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ImageConversionRemoteService.class), remote.onBind(null));
		Intent intent = new Intent(ImageConversionIntentService.ACTION_CONVERT_AND_NOTIFY, image, app,
				ImageConversionIntentService.class)
				.putExtra(ImageConversionIntentService.EXTRA_CORRECTED_BMP_FILE_NAME, "corr_page.jpg")
				.putExtra(ImageConversionIntentService.EXTRA_TRAPEZOID, trapezoid)
				.putExtra(ImageConversionIntentService.EXTRA_ENHANCER_ALGORITHM, 109);
		ImageConversionIntentService service = Robolectric.buildIntentService(ImageConversionIntentService.class, intent)
				.create().get();
		// Idles the main looper after create so posted work, such as the bind connection, is
		// delivered before onHandleIntent runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Called directly on the test thread, so all broadcasts have been sent by the time it
		// returns.
		service.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast sent must be the status one.
		Intent status = sent.get(sent.size() - 1);
		assertEquals("com.telradex.android.imaging.service.STATUS", status.getAction());
		return status;
	}

	@Test
	public void broadcastsTheCorrectedFile() throws Exception {
		File image = tmp.newFile("page.jpg");
		BufferedImage photo = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		// The rectangle spans x 40 to 160 and y 30 to 120, matching the trapezoid below.
		photo.getGraphics().fillRect(40, 30, 120, 90);
		ImageIO.write(photo, "jpeg", image);
		// The corners (40,30), (160,30), (160,120) and (40,120) give 120 by 90, so the corrected
		// image must be 120 pixels wide.
		Intent status = convert(Uri.fromFile(image), new Polygon(new float[] { 40, 30, 160, 30, 160, 120, 40, 120 }));
		// The default here is true, so the extra must be present and false for the test to pass.
		assertFalse(status.getBooleanExtra(ImageConversionIntentService.EXTRA_IS_ERROR, true));
		// The corrected file lands in the input's folder under the name given by
		// EXTRA_CORRECTED_BMP_FILE_NAME.
		File corrected = new File(tmp.getRoot(), "corr_page.jpg");
		assertEquals(Uri.fromFile(corrected).toString(), status.getData().toString());
		assertEquals(120, ImageIO.read(corrected).getWidth());
	}

	@Test
	public void missingInputIsAnError() {
		// The input path does not exist, and no trapezoid is given.
		Intent status = convert(Uri.fromFile(new File(tmp.getRoot(), "missing.jpg")), null);
		// The default here is false, so the error flag must be set explicitly, and no data URI is
		// sent.
		assertTrue(status.getBooleanExtra(ImageConversionIntentService.EXTRA_IS_ERROR, false));
		assertNull(status.getData());
	}
}
