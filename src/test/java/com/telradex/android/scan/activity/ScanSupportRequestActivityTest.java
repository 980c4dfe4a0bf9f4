/*
 * Checks the support request screen of the scan app. The crash handler's entry point must open it,
 * and its Send must produce a mail intent. When a send log exists in external storage, the log is
 * attached inside a zip. Without usable external storage, the mail is still produced.
 */
package com.telradex.android.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.telradex.android.app.CrashHandler;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.scan.R;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.TelradexScanApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The scan app's support request with the send log, as its crash handler opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanSupportRequestActivityTest extends ScanAppTest {

	@Test
	public void crashHandlerOpensTheScanSupportRequestWhichMailsTheSendLog() throws Exception {
		TelradexScanApplication app = (TelradexScanApplication) RuntimeEnvironment.getApplication();
		// The send log lives in the app's external storage package folder; the folder is created
		// before the log is written.
		File sendLog = new ExternalStorage(app).getPackageDir("sendlog.txt");
		sendLog.getParentFile().mkdirs();
		Files.write(sendLog.toPath(), "scan #1 sent".getBytes("UTF-8"));
		Activity main = startLauncher();
		CrashHandler.startSupportRequest(main);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanSupportRequestActivity.class.getName(), started.getComponent().getClassName());

		ScanSupportRequestActivity support = Robolectric.buildActivity(ScanSupportRequestActivity.class, started)
				.setup().get();
		Intent mail = sendUploadHangs(support);
		// The attachment URI is a file path to a zip. The stored size of the entry must equal the
		// log file's length, here the byte count of "scan #1 sent" in UTF-8.
		try (ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			assertEquals(sendLog.length(), zip.getEntry("sendlog.txt").getSize());
		}
	}

	@Test
	public void withoutWritableExternalStorageTheSupportRequestStillMails() throws Exception {
		// External storage is pointed at a folder under the cache dir that this test never
		// creates.
		ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unmounted").toPath());
		ScanSupportRequestActivity support = Robolectric.setupActivity(ScanSupportRequestActivity.class);
		sendUploadHangs(support);
	}

	/** Sends an "Upload hangs" request and returns the mail it hands to the chooser. */
	private static Intent sendUploadHangs(ScanSupportRequestActivity support) {
		((Spinner) support.findViewById(R.id.type)).setSelection(1);
		((EditText) support.findViewById(R.id.description)).setText("Upload hangs");
		support.findViewById(R.id.send).performClick();
		// Send starts a chooser, so the real mail is the intent wrapped in its EXTRA_INTENT.
		Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail text ends with the typed description, so any generated text comes before it.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Upload hangs"));
		return mail;
	}
}
