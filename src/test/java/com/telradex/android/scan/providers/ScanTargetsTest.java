/*
 * Sends a saved two-page scan through the facades of the local targets and checks what each one
 * leaves behind: a PDF in an SD-card folder, an ACTION_SEND intent to a chosen mail app, or a copy
 * written through the storage access picker. Each test builds the facade with the factory for an
 * account, then counts PDF pages on the files produced and reads the intents the launcher activity
 * recorded. The storage access tests also drive the headless saver activity through its document
 * pick and wait for the copy to finish.
 */
package com.telradex.android.scan.providers;

import static com.telradex.android.fax.activity.FaxAppStartTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.CoverPage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.activity.AbstractMainScanEnterpriseActivity;
import com.telradex.android.scan.activity.headless.StorageAccessFrameworkSendActivity;
import com.telradex.android.scan.data.Scan;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A two-page scan sent from the main screen to the local targets: SD card, a mail app, a picked location. */
@RunWith(RobolectricTestRunner.class)
public class ScanTargetsTest extends ScanAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Launcher activity from setUp; it is the context for scans and facades and the activity whose
	 * started intents the tests read.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		main = startLauncher();
	}

	private Scan twoPageScan() throws Exception {
		Scan scan = new Scan(main);
		// The draft receiver text also serves as the document name, as the dollar-sign test shows
		// through the DOCNAME placeholder.
		scan.receiversDraft = "ACME invoice";
		scan.documentDate = new Date(1700000000000L);
		scan.addPage(FaxTest.imagePage(main, tmp.getRoot(), "page1"));
		scan.addPage(FaxTest.imagePage(main, tmp.getRoot(), "page2"));
		scan.save();
		return scan;
	}

	/** The facade the app's factory makes for the stored target account of that provider. */
	private FaxFacade target(FaxProviderAccount account) {
		FaxFacade facade = FaxFacade.createFacade(account.getProvider(), main);
		facade.setAccount(account);
		return facade;
	}

	/**
	 * Looks up the stored account row whose PROVIDER column equals the enum name, for example
	 * SCAN2SDCARD, and casts it; a row for that provider must already exist.
	 */
	private FaxProviderAccount stored(FaxFacade.Provider provider) {
		return (FaxProviderAccount) new LoginScanProviderAccount(main).find("PROVIDER=?", new String[] { provider.name() });
	}

	/**
	 * Opens the PDF with PDFBox and returns its page count; try-with-resources closes the document
	 * before returning.
	 */
	private static int pageCount(File pdf) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			return doc.getNumberOfPages();
		}
	}

	@Test
	public void sdCardTargetSavesThePdfInItsFolder() throws Exception {
		Scan scan = twoPageScan();
		List<FaxFacade.FaxResult> results = target(stored(FaxFacade.Provider.SCAN2SDCARD)).send(scan);

		assertTrue(results.get(0).success);
		assertNotNull(scan.sentOn);
		// The PDF lands in the ACMEScans folder under external storage under the scan's own PDF
		// file name, and the two added pages must give two PDF pages.
		File saved = new File(new File(Environment.getExternalStorageDirectory(), "ACMEScans"),
				scan.getDocumentFilename(Fax.DocumentFormat.PDF));
		assertEquals(2, pageCount(saved));
	}

	@Test
	public void coverPageIsSentAsCoverForm() throws Exception {
		Scan scan = twoPageScan();
		scan.addPage(new CoverPage(main, "Invoice 7", "ACME", "Anna"));
		final StructuredForms[] forms = new StructuredForms[1];
		// The anonymous subclass records the forms passed to sendForms and then lets the normal
		// send go on; the one-element array is needed because the inner class can only capture
		// effectively final locals.
		SdCardScanFacade facade = new SdCardScanFacade(main) {
			@Override
			protected FaxResult sendForms(StructuredForms sent) {
				forms[0] = sent;
				return super.sendForms(sent);
			}
		};
		facade.setAccount(stored(FaxFacade.Provider.SCAN2SDCARD));
		facade.send(scan);
		// The cover page must come out as the first form page, numbered 1, with subject and
		// receiver taken from the CoverPage constructor arguments.
		assertEquals(1, forms[0].formPages[0].pageNr);
		assertEquals("Invoice 7", forms[0].formPages[0].getValue("subject"));
		assertEquals("ACME", forms[0].formPages[0].getValue("receiver"));
	}

	@Test
	public void emailTargetHandsFileSubjectAndBodyToTheChosenMailApp() throws Exception {
		ComponentName mailApp = installMailApp();
		Scan2EmailAccount account = new Scan2EmailAccount(main);
		account.setReceiver("office@example.com");
		// The FILE placeholder is filled with the attached file name, which is why the expected
		// subject below is built from that name.
		account.setSubject("Scan <FILE>");
		account.setBody("Signed copy attached");
		// The mailer setting names the mail app as package and activity class separated by a bar,
		// matching the component that installMailApp registers.
		account.setMailer("org.example.mail|org.example.mail.Compose");
		account.save();

		Scan scan = twoPageScan();
		assertTrue(target(account).send(scan).get(0).success);

		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(mailApp, mail.getComponent());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment is found through the stream URI's path and must carry the scan's PDF name
		// and both pages.
		File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(scan.getDocumentFilename(Fax.DocumentFormat.PDF), file.getName());
		assertEquals(2, pageCount(file));
		assertEquals("Scan " + file.getName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Signed copy attached", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("office@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void emailSubjectTakesADocumentNameWithADollarSign() throws Exception {
		installMailApp();
		Scan2EmailAccount account = new Scan2EmailAccount(main);
		account.setSubject("Scan <DOCNAME>");
		account.setMailer("org.example.mail|org.example.mail.Compose");
		account.save();

		Scan scan = twoPageScan();
		// A dollar sign has a meaning in Java regular-expression replacement strings, so this name
		// checks that the placeholder is filled with the text exactly as it stands.
		scan.receiversDraft = "Invoice $5";
		assertTrue(target(account).send(scan).get(0).success);
		assertEquals("Scan Invoice $5", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deviceStorageTargetCopiesTheDocumentToThePickedUri() throws Exception {
		Scan scan = twoPageScan();
		assertTrue(target(stored(FaxFacade.Provider.SCAN2SAF)).send(scan).get(0).success);

		// Sending to this target writes no file itself; it starts the headless saver activity.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(StorageAccessFrameworkSendActivity.class.getName(), share.getComponent().getClassName());
		Activity saver = Robolectric.buildActivity(StorageAccessFrameworkSendActivity.class, share).setup().get();
		IntentForResult pick = shadowOf(saver).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
		assertEquals(scan.getDocumentFilename(Fax.DocumentFormat.PDF), pick.intent.getStringExtra(Intent.EXTRA_TITLE));

		File picked = tmp.newFile("picked.pdf");
		// Answering the pick with a file URI in the temporary folder lets the test read the copy
		// back from disk.
		shadowOf(saver).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent back = null;
		// The copy is not done when receiveResult returns, so the loop idles the main looper every
		// 20 ms and polls for the activity the saver starts next, giving up after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; back == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			back = shadowOf(saver).getNextStartedActivity();
		}
		// Once the copy is done, the saver returns to the main scan screen and finishes itself.
		assertEquals(AbstractMainScanEnterpriseActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(saver.isFinishing());
		assertEquals(2, pageCount(picked));
	}

	@Test
	public void deviceStorageTargetStillCopiesWhenTheSaverIsRecreatedDuringThePick() throws Exception {
		Scan scan = twoPageScan();
		target(stored(FaxFacade.Provider.SCAN2SAF)).send(scan);
		ActivityController<StorageAccessFrameworkSendActivity> saver = Robolectric.buildActivity(
				StorageAccessFrameworkSendActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		IntentForResult pick = shadowOf(saver.get()).getNextStartedActivityForResult();
		// Recreating the saver between the pick request and its result checks that the new
		// instance still knows which document to copy.
		saver.recreate();

		File picked = tmp.newFile("picked.pdf");
		shadowOf(saver.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		awaitStarted(saver.get());
		assertEquals(2, pageCount(picked));
	}

	/** A mail app that takes PDFs by ACTION_SEND, as the mail target's mailer setting names it. */
	private ComponentName installMailApp() throws Exception {
		ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter sendsPdf = new IntentFilter(Intent.ACTION_SEND);
		sendsPdf.addCategory(Intent.CATEGORY_DEFAULT);
		sendsPdf.addDataType("application/pdf");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, sendsPdf);
		return mailApp;
	}
}
