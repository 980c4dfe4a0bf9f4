/*
 * Drives the fax editor and the page editors it opens through Robolectric on a freshly installed
 * app, with the gateway and InterFax routes answered by StandInServer. setUp points the InterFax
 * provider at that server and makes a Telradex login the standard account. The helpers open page
 * editors from the intents the editor started, hand their results back with receiveResult, and
 * open folders from the main menu's intents. Background query threads are joined in settle between
 * steps and after each test, so no test ends while threads still read its fax.
 */
package com.telradex.android.fax.activity.faxeditor;

import static com.telradex.android.fax.activity.FaxAppStartTest.await;
import static com.telradex.android.fax.activity.FaxAppStartTest.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telradex.android.app.ActivityThread;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.FaxAppStartTest;
import com.telradex.android.fax.activity.MainFaxActivity;
import com.telradex.android.fax.data.CoverPage;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.ImagePage;
import com.telradex.android.fax.data.TextPage;
import com.telradex.android.fax.data.account.InterfaxAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.fax.data.account.TelradexFaxAccount;
import com.telradex.android.imaging.scan.ScanActivity;
import com.telradex.stubs.FaxGatewayRoutes;
import com.telradex.stubs.InterFaxRoutes;
import com.telradex.stubs.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The fax editor and its page screens, started as the fax app starts them. */
@RunWith(RobolectricTestRunner.class)
public class FaxEditorActivityTest {

	/**
	 * Gives each test its own folder for image files, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private FaxGatewayRoutes gateway;
	private TelradexFaxApplication app;
	/**
	 * Holds the intent of the last page editor opened by openPageEditor; returnResult hands it
	 * back to receiveResult, so for each page the two must be called in that order.
	 */
	private Intent pageEditorRequest;

	@Before
	public void setUp() throws Exception {
		app = (TelradexFaxApplication) FaxAppStartTest.freshInstall();
		server = FaxAppStartTest.server();
		gateway = server.get(FaxGatewayRoutes.class);
		// The InterFax routes accept this login; creditIsQueriedAgainAfterAFailedQuery uses the
		// same user with another password so that its credit query fails.
		server.get(InterFaxRoutes.class).addAccount("anna", "s3cret", 10);
		File debug = new ExternalStorage(app).getPackageDir("debug.properties");
		// The file is opened for appending, so settings already in the debug file stay; the line
		// sends the InterFax provider's base URL to the server's InterFax path.
		try (FileWriter w = new FileWriter(debug, true)) {
			w.write("InterFaxProvider.baseUrl=" + server.url(InterFaxRoutes.PATH) + "\n");
		}
		// With Germany as the default country, a national number takes +49 form: 030 1234567
		// becomes +49301234567 in the first test, as the leading 0 is dropped and 49 is put in
		// front.
		app.getPreferences().edit().putString("default_country", "DE").commit();
		// Every test except the credit test sends and queries through this Telradex account, which
		// the gateway routes answer.
		useAccount(new TelradexFaxAccount(app), "s3cret");
	}

	/**
	 * Waits for the editors' charge and credit queries, as a user waits for the figures: they read
	 * the fax from their own threads, and end within their test.
	 */
	@After
	public void settle() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ActivityThread) {
				// Waits at most 30 seconds per thread and then goes on; only ActivityThread
				// instances are waited for, and other threads are left running.
				thread.join(30000);
			}
		}
		// Runs what the finished threads posted to the main looper before the next step reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves the account before making it the standard one; the user name is the same in every test
	 * and only the password varies.
	 */
	private void useAccount(LoginFaxProviderAccount account, String password) {
		account.username = "anna";
		account.password = password;
		account.save();
		app.setStandardAccount(account);
	}

	/**
	 * Clicks a main-menu row and returns the intent it started, without starting it; as the tests
	 * use it, row 1 gives a new fax editor, row 2 the drafts and row 3 the sent folder.
	 */
	private Intent clickMainMenu(MainFaxActivity main, int position) {
		ListView menu = (ListView) main.findViewById(ResId.listview);
		menu.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens a page editor as the fax editor asked for it, and hands its result back. */
	private <T extends Activity> T openPageEditor(FaxEditorActivity editor, Class<T> type) {
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// Fails at once if the editor started another screen, such as the scanner, instead of the
		// expected page editor.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		pageEditorRequest = started.intent;
		// The page editor is built from the very intent the fax editor sent, so it sees the page
		// data that intent carries.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/**
	 * Presses a page editor's OK button and delivers its result to the fax editor as if the page
	 * editor had closed. The first settle lets the editor's queries end before its fax changes,
	 * and the second lets the result's handling finish before the test reads the fax.
	 */
	private void returnResult(FaxEditorActivity editor, Activity pageEditor, int okButton) throws InterruptedException {
		settle();
		pageEditor.findViewById(okButton).performClick();
		// A page editor that did not answer RESULT_OK would hand back nothing usable, so this is
		// checked before the hand-back.
		assertEquals(Activity.RESULT_OK, shadowOf(pageEditor).getResultCode());
		shadowOf(editor).receiveResult(pageEditorRequest, Activity.RESULT_OK,
				shadowOf(pageEditor).getResultIntent());
		settle();
	}

	/**
	 * Builds the menu the screen creates for a long press on the row at position, so a test can
	 * read which items are enabled and pass one of them to onContextItemSelected; the row id is
	 * given the same value as the position.
	 */
	private ContextMenu contextMenu(Activity screen, int viewId, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.findViewById(viewId),
				new AdapterView.AdapterContextMenuInfo(null, position, position));
		return menu;
	}

	/**
	 * Starts whichever activity the intent names, looked up by class name, so one helper opens
	 * drafts, sent and other lists.
	 */
	private Activity folder(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private int listCount(Intent intent) throws Exception {
		// Returns the row count of the opened screen's list, for example 1 for Drafts after one
		// draft is saved.
		return ((ListView) folder(intent).findViewById(ResId.listview)).getAdapter().getCount();
	}

	/**
	 * Takes one fax from a blank editor to two gateway jobs: two receivers are typed, a text page
	 * and a cover page are added through their editors, and a draft is saved, reopened and then
	 * sent.
	 */
	@Test
	public void faxBuiltInTheEditorIsDraftedReopenedFromDraftsAndSentThroughTheGateway() throws Exception {
		MainFaxActivity main = Robolectric.buildActivity(MainFaxActivity.class).setup().get();
		FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class,
				clickMainMenu(main, 1)).setup().get();
		String shown = FaxAppStartTest.describe(editor);
		// The new editor shows the standard account's name and no Document date text.
		assertTrue(shown, shown.contains(" \"Telradex Fax\"") && !shown.contains("Document date"));
		((EditText) editor.findViewById(ResId.edit_fax_receiver_textview))
				.setText("Anna <030 1234567>, +1 212 555 0100");

		// Position 0 is given only because the menu needs a row; the add-page menu's text-page
		// item starts the text page editor.
		editor.onContextItemSelected(contextMenu(editor, ResId.edit_fax_add_page_button, 0)
				.findItem(ResId.add_page_text_page));
		TextPageEditorActivity textEditor = openPageEditor(editor, TextPageEditorActivity.class);
		((EditText) textEditor.findViewById(ResId.edit_text_page_edittext)).setText("Hello from the editor");
		returnResult(editor, textEditor, ResId.edit_text_page_okay_button);

		editor.onContextItemSelected(contextMenu(editor, ResId.edit_fax_add_page_button, 0)
				.findItem(ResId.add_page_cover_page));
		CoverPageEditorActivity coverEditor = openPageEditor(editor, CoverPageEditorActivity.class);
		((EditText) coverEditor.findViewById(ResId.subject)).setText("Offer");
		returnResult(editor, coverEditor, ResId.okay_button);
		// only one cover page: its entry is now disabled
		assertFalse(contextMenu(editor, ResId.edit_fax_add_page_button, 0).getItem(2).isEnabled());

		// Two pages: the text page and the cover page.
		assertEquals("2", ((TextView) editor.findViewById(ResId.edit_fax_page_count)).getText().toString());
		// The draft is saved and the editor closed, and settle lets its threads end before Drafts
		// is read.
		editor.findViewById(ResId.edit_fax_save_draft_button).performClick();
		editor.finish();
		settle();

		Intent drafts = clickMainMenu(main, 2);
		assertEquals(1, listCount(drafts));
		Activity draftsList = folder(drafts);
		((ListView) draftsList.findViewById(ResId.listview)).performItemClick(null, 0, 0);
		// Reopens the draft from the intent the row click started, as a tap on the row would.
		FaxEditorActivity reopened = Robolectric.buildActivity(FaxEditorActivity.class,
				shadowOf(draftsList).getNextStartedActivity()).setup().get();
		// The two receivers typed into the one field were kept as two.
		assertEquals(2, reopened.fax.getReceiversCount());
		// The cover page comes first, although it was added second.
		assertTrue(reopened.fax.getPage(0) instanceof CoverPage);
		assertEquals("Offer", ((CoverPage) reopened.fax.getPage(0)).subject);
		assertEquals("Hello from the editor", ((TextPage) reopened.fax.getPage(1)).body);

		// Queries started by the reopened editor end before the send, so the job snapshot is taken
		// while no new jobs arrive.
		settle();
		// Keeps the ids of jobs already on the gateway, so that only the jobs of this send are
		// counted below.
		HashSet<String> earlierJobs = new HashSet<String>(gateway.jobs.keySet());
		reopened.findViewById(ResId.edit_fax_send_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String success = app.getString(StringIds.fax_send_success);
		// Sending runs off the main thread; await polls until the success text is the latest
		// dialog's message.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return success.equals(latestDialogMessage());
			}
		});

		HashSet<String> numbers = new HashSet<String>();
		// One job per receiver, each with both pages.
		for (FaxGatewayRoutes.Job job : gateway.jobs.values()) {
			if (earlierJobs.contains(job.id))
				continue;
			numbers.add(job.faxNr);
			assertEquals(2, job.numPages);
		}
		// Numbers as the gateway got them: 030 1234567 with default country DE gives +49301234567,
		// and +1 212 555 0100 keeps its own code with the spaces dropped, giving +12125550100.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("+49301234567", "+12125550100")), numbers);
		// After sending, the fax is listed in Sent and no longer in Drafts.
		assertEquals(1, listCount(clickMainMenu(main, 3)));
		assertEquals(0, listCount(clickMainMenu(main, 2)));
	}

	/**
	 * Sends faxes of one and two text pages from fresh editors in turn; each sent fax's PDF must
	 * hold only its own pages.
	 */
	@Test
	public void twoNewFaxesSentOneAfterTheOtherEachKeepTheirOwnDocument() throws Exception {
		final String success = app.getString(StringIds.fax_send_success);
		for (String[] bodies : new String[][] { { "first" }, { "second", "third" } }) {
			// No intent extras are given, so each editor starts a new fax rather than reopening
			// the one before.
			FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class).setup().get();
			((EditText) editor.findViewById(ResId.edit_fax_receiver_textview)).setText("030 1234567");
			for (String body : bodies) {
				// Request code 3 with a body extra is taken as a returned text page; the PDF page
				// counts below show that each call adds one page.
				editor.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("body", body));
			}
			editor.findViewById(ResId.edit_fax_send_button).performClick();
			// The send click's work ends before the confirmation dialog is read.
			settle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return success.equals(latestDialogMessage());
				}
			});
		}
		// View PDF on each fax in Sent opens a document of that fax's pages
		Activity sent = folder(clickMainMenu(Robolectric.buildActivity(MainFaxActivity.class).setup().get(), 3));
		// A set is used because the order of the Sent rows is not relied on: the two PDFs must
		// have 1 and 2 pages between them.
		HashSet<Integer> pageCounts = new HashSet<Integer>();
		for (int position = 0; position < 2; position++) {
			sent.onContextItemSelected(contextMenu(sent, ResId.listview, position).findItem(ResId.view_pdf));
			// Opens the started viewer intent's file path with PDFBox, and the try block closes
			// it.
			try (PDDocument pdf = Loader.loadPDF(new File(shadowOf(sent).getNextStartedActivity().getData().getPath()))) {
				pageCounts.add(pdf.getNumberOfPages());
			}
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1, 2)), pageCounts);
	}

	@Test
	public void aPickedContactKeepsItsNameAndAnEmailReceiverCanBeTyped() throws Exception {
		// Any contacts query returns the same single row with a work fax number and a display
		// name, so whatever filter the field applies finds it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor contacts = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE });
				contacts.addRow(new Object[] { 1, "Lehmann Druckerei", "0351 4455660", Phone.TYPE_FAX_WORK });
				return contacts;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class).setup().get();
		final MultiAutoCompleteTextView receiver = (MultiAutoCompleteTextView) editor.findViewById(ResId.edit_fax_receiver_textview);
		// Typing starts the field's filtering, which fills its adapter asynchronously; await polls
		// until a suggestion is there.
		receiver.append("Leh");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return receiver.getAdapter().getCount() > 0;
			}
		});
		// the host's window stays GONE, where the field opens no drop-down: opened as on a device, then picked
		receiver.showDropDown();
		// Commits the first suggestion, as picking it from the list would.
		receiver.onCommitCompletion(new CompletionInfo(0, 0, null));
		// The pick is written as name <number> followed by the ", " separator, ready for the next
		// receiver.
		assertEquals("Lehmann Druckerei <0351 4455660>, ", receiver.getText().toString());
		receiver.getText().append("fax@example.com");
		// An email address typed after it is kept as typed, not reformatted.
		assertEquals("Lehmann Druckerei <0351 4455660>, fax@example.com", receiver.getText().toString());
	}

	@Test
	public void galleryMovesAndRemovesPagesAndOpensThePagesList() throws Exception {
		// The fax holds a cover page and then text pages a, b and c at positions 1 to 3; bodies()
		// reads them from position 1 on.
		Fax fax = new Fax(app);
		fax.addPage(new CoverPage(app));
		for (String body : new String[] { "a", "b", "c" }) {
			fax.addPage(new TextPage(app, body));
		}
		fax.save();
		// Opening with fax_id loads the saved fax instead of starting a new one.
		FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class,
				new Intent().putExtra("fax_id", fax.id)).setup().get();

		// nothing moves ahead of the cover page, and the last page moves no further back
		ContextMenu menu = contextMenu(editor, ResId.edit_fax_page_gallery, 1);
		assertFalse(menu.findItem(ResId.move_forward).isEnabled());
		assertFalse(contextMenu(editor, ResId.edit_fax_page_gallery, 3).findItem(ResId.move_backward).isEnabled());

		// Move to page with +2 from position 1 moves a two places later, giving cover, b, c, a,
		// which reads as bca.
		menu = contextMenu(editor, ResId.edit_fax_page_gallery, 1);
		editor.onContextItemSelected(menu.findItem(ResId.move_to_page));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ResId.edittext)).setText("+2");
		dialog.findViewById(ResId.okbtn).performClick();
		assertEquals("bca", bodies(editor.fax));

		// Then -1 from position 3 moves a one place earlier, giving cover, b, a, c, which reads as
		// bac.
		menu = contextMenu(editor, ResId.edit_fax_page_gallery, 3);
		editor.onContextItemSelected(menu.findItem(ResId.move_to_page));
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ResId.edittext)).setText("-1");
		dialog.findViewById(ResId.okbtn).performClick();
		assertEquals("bac", bodies(editor.fax));

		// Move backward on position 1 moves b one place later, giving abc; backward means towards
		// the end of the fax.
		editor.onContextItemSelected(contextMenu(editor, ResId.edit_fax_page_gallery, 1).findItem(ResId.move_backward));
		assertEquals("abc", bodies(editor.fax));
		// Removing position 2, which holds b, leaves ac and a page count of 3 with the cover page.
		editor.onContextItemSelected(contextMenu(editor, ResId.edit_fax_page_gallery, 2).findItem(ResId.remove_page));
		assertEquals("ac", bodies(editor.fax));
		assertEquals("3", ((TextView) editor.findViewById(ResId.edit_fax_page_count)).getText().toString());

		AdapterView<?> gallery = (AdapterView<?>) editor.findViewById(ResId.edit_fax_page_gallery);
		// Clicking a gallery page starts the pages list for a result with request code 7, and the
		// list shows all 3 pages.
		gallery.performItemClick(null, 2, 2);
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		FaxPagesListActivity pages = Robolectric.buildActivity(FaxPagesListActivity.class, started.intent)
				.setup().get();
		assertEquals(3, ((ListView) pages.findViewById(ResId.fax_pages_list_listview)).getAdapter().getCount());
	}

	/**
	 * Joins the bodies of the pages after position 0. Every later page is cast to TextPage, so
	 * only faxes made of a cover page and text pages may be passed.
	 */
	private static String bodies(Fax fax) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < fax.getPagesCount(); i++) {
			s.append(((TextPage) fax.getPage(i)).body);
		}
		return s.toString();
	}

	@Test
	public void sharedImageGoesThroughTheScannerIntoAPage() throws Exception {
		Uri image = FaxTest.imagePage(app, tmp.getRoot(), "shared").uri;
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
		// Resolves the share as the system would; the fax editor must be the first match for a
		// JPEG.
		List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
		assertEquals(FaxEditorActivity.class.getName(), targets.get(0).activityInfo.name);

		share.setClassName(app, targets.get(0).activityInfo.name);
		FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class, share).setup().get();
		// A shared image is not added at once: the editor first starts the scanner with request
		// code 1, a mode extra of 3 and the image as data.
		IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1, scan.requestCode);
		assertEquals(3, scan.intent.getIntExtra("mode", 0));
		assertEquals(image, scan.intent.getData());
		// The scanner's result data becomes the image of the first page.
		shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, ((ImagePage) editor.fax.getPage(0)).uri);

		// several shared items are not taken, and do not stop the editor
		Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, FaxEditorActivity.class);
		assertNotNull(Robolectric.buildActivity(FaxEditorActivity.class, multiple).setup().get().fax);
	}

	@Test
	public void conversionStatusBroadcastClearsThePendingPage() throws Exception {
		FaxEditorActivity editor = Robolectric.buildActivity(FaxEditorActivity.class).setup().get();
		File converted = new File(tmp.getRoot(), "converted.jpg");
		Uri uri = Uri.fromFile(converted);
		// Request code 0 with the background-conversion flag adds an image page whose conversion
		// is still pending, for a file not yet written.
		editor.onActivityResult(0, Activity.RESULT_OK,
				new Intent().setData(uri).putExtra("service_background_conversion", true));
		ImagePage page = (ImagePage) editor.fax.getPage(0);
		assertTrue(page.conversionPending);

		// The picture is made in the temp folder before the status is broadcast.
		FaxTest.imagePage(app, tmp.getRoot(), "converted");
		// A status for this page's uri with the default category; idling the main looper delivers
		// it to the editor.
		Intent status = new Intent("com.telradex.android.imaging.service.STATUS", uri);
		status.addCategory(Intent.CATEGORY_DEFAULT);
		app.sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		// The page fetched before the broadcast is the one whose flag was cleared.
		assertFalse(page.conversionPending);
	}

	@Test
	public void creditIsQueriedAgainAfterAFailedQuery() throws Exception {
		// A wrong password on the InterFax account makes the credit query fail.
		useAccount(new InterfaxAccount(app), "wrong");
		ActivityController<FaxEditorActivity> controller = Robolectric.buildActivity(FaxEditorActivity.class).setup();
		final TextView credit = (TextView) controller.get().findViewById(ResId.credit_value);
		final String querying = app.getString(StringIds.querying_credit);
		// Right after start, the credit field shows the querying text.
		assertEquals(querying, credit.getText().toString());
		// A dialog message means that the failed query has ended.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return latestDialogMessage() != null;
			}
		});
		// Runs a full stop and restart; showing the querying text again means a new query started
		// rather than the failure being kept.
		controller.pause().stop().restart().start().resume();
		assertEquals(querying, credit.getText().toString());
	}

	@Test
	public void datevEditorsExpandTheInvoiceTypeAndFillTheSeparatorLines() {
		DatevCoverPageEditorActivity cover = Robolectric.buildActivity(DatevCoverPageEditorActivity.class,
				new Intent().putExtra("mandant", "4711")).setup().get();
		EditText type = (EditText) cover.findViewById(ResId.invoicetype);
		type.setText("BAR");
		// The type is expanded when the field loses focus, so the listener is called directly with
		// hasFocus false.
		type.getOnFocusChangeListener().onFocusChange(type, false);
		cover.findViewById(ResId.okay_button).performClick();
		Intent result = shadowOf(cover).getResultIntent();
		// BAR was expanded to Quittung bar, and the mandant from the starting intent comes back
		// unchanged.
		assertEquals("Quittung bar", result.getCharSequenceExtra("invoicetype").toString());
		assertEquals("4711", result.getCharSequenceExtra("mandant").toString());

		DatevSeparatorPageEditorActivity separator = Robolectric.buildActivity(
				DatevSeparatorPageEditorActivity.class).setup().get();
		android.widget.Spinner spinner = (android.widget.Spinner) separator.findViewById(ResId.spinner1);
		// Selecting spinner position 2 fills both separator lines.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		separator.findViewById(ResId.okay_button).performClick();
		result = shadowOf(separator).getResultIntent();
		assertEquals("FAX-DECKBLATT", result.getCharSequenceExtra("separatorType").toString());
		assertEquals("RECHNUNGSEINGANG", result.getCharSequenceExtra("accountName").toString());
	}

	@Test
	public void datevSeparatorEditorReturnsTheStoredSeparatorUnchanged() {
		// The stored separator page's second line holds a line break.
		com.telradex.android.fax.data.DatevSeparatorPage page = new com.telradex.android.fax.data.DatevSeparatorPage(
				app, "FAX-DECKBLATT", "für\nBelegtyp", "KASSE");
		// The page's own editing intent is opened and OK pressed without changes; applying the
		// result must leave the type and the account as stored.
		DatevSeparatorPageEditorActivity separator = Robolectric.buildActivity(DatevSeparatorPageEditorActivity.class,
				page.createEditingIntent()).setup().get();
		separator.findViewById(ResId.okay_button).performClick();
		page.handleEditingResult(shadowOf(separator).getResultIntent());
		assertEquals("FAX-DECKBLATT", page.separatorType);
		assertEquals("KASSE", page.getAccountName());
	}

	@Test
	public void formEditorWithoutItsStoredFormIsClosedByOkay() {
		// No form was saved in this install under this id, so OK closes the editor with
		// RESULT_CANCELED.
		GenericFormPageEditorActivity editor = Robolectric.buildActivity(GenericFormPageEditorActivity.class,
				new Intent().putExtra("formId", 42L)).setup().get();
		editor.findViewById(ResId.okay_button).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void formEditorShowsTheStoredFieldsPrefilledAndReturnsTheEnteredValues() {
		// Form definitions in the line format the server sends: one form, two fields of which the
		// second is an Enum, and the options s and l for that field.
		com.telradex.android.fax.data.GenericFormPageDef form = com.telradex.android.fax.data.FormManager
				.saveFormsFromServer(app, "order;Order", "TELRADEX")[0];
		com.telradex.android.fax.data.GenericFormPageField[] fields = com.telradex.android.fax.data.FormManager
				.saveFormsFieldFromServer(app, "name;String;;Name\nsize;Enum;;Size", form.id);
		com.telradex.android.fax.data.FormManager.saveFormsFieldContentsFromServer(app, "s;Small\nl;Large",
				form.id, fields[1].id);
		// A page of that form whose JSON body already holds values for both fields.
		com.telradex.android.fax.data.GenericFormPage page = new com.telradex.android.fax.data.GenericFormPage(
				app, null, "order", "{\"fields\":[{\"key\":\"name\",\"value\":\"Bob\"},{\"key\":\"size\",\"value\":\"l\"}]}",
				form.id, null, null);

		GenericFormPageEditorActivity editor = Robolectric.buildActivity(GenericFormPageEditorActivity.class,
				page.createEditingIntent()).setup().get();
		android.view.ViewGroup container = (android.view.ViewGroup) editor.findViewById(ResId.form_container);
		// Fields are laid out in definition order: an edit text for name, then a spinner for size.
		EditText name = (EditText) container.getChildAt(0);
		assertEquals("Bob", name.getText().toString());
		// The spinner shows the label Large for the stored key l.
		assertEquals("Large", ((android.widget.Spinner) container.getChildAt(1)).getSelectedItem().toString());
		name.setText("Eve");
		editor.findViewById(ResId.okay_button).performClick();

		Intent result = shadowOf(editor).getResultIntent();
		// Results are keyed by field name, and the enum returns its key, not its label.
		assertEquals("Eve", result.getStringExtra("name"));
		assertEquals("l", result.getStringExtra("size"));
		// Applying the result reports a change and writes the new name into the JSON body.
		assertTrue(page.handleEditingResult(result));
		assertTrue(page.body, page.body.contains("\"Eve\""));
	}

	@Test
	public void pictureRotationTurnsByQuarterTurns() throws Exception {
		Uri image = FaxTest.imagePage(app, tmp.getRoot(), "turn").uri;
		PictureRotationActivity rotation = Robolectric.buildActivity(PictureRotationActivity.class,
				new Intent().setData(image).putExtra("rotation", 270f)).setup().get();
		// Two clicks from 270 give 90 whichever way a click turns: 270 plus 180 is 450, which is
		// 90 after a full turn, and 270 minus 180 is also 90.
		rotation.findViewById(ResId.rotate_button).performClick();
		rotation.findViewById(ResId.rotate_button).performClick();
		rotation.findViewById(ResId.okay_button).performClick();
		assertEquals(90f, shadowOf(rotation).getResultIntent().getFloatExtra("rotation", -1), 0f);
		// The picture's uri is returned unchanged.
		assertEquals(image, shadowOf(rotation).getResultIntent().getData());
	}

	@Test
	public void pictureRotationOpensAPictureThatCannotBeDecoded() throws Exception {
		File image = tmp.newFile("unreadable.jpg");
		java.nio.file.Files.write(image.toPath(), "no picture".getBytes());
		// as on a device: data that is no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PictureRotationActivity rotation = Robolectric.buildActivity(PictureRotationActivity.class,
				new Intent().setData(Uri.fromFile(image)).putExtra("rotation", 90f)).setup().get();
		rotation.findViewById(ResId.okay_button).performClick();
		// The screen still opens, and OK returns the rotation it was given.
		assertEquals(90f, shadowOf(rotation).getResultIntent().getFloatExtra("rotation", -1), 0f);
	}
}
