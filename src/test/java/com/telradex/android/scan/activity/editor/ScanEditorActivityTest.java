package com.telradex.android.scan.activity.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telradex.android.fax.activity.FaxAppStartTest.await;
import static com.telradex.android.fax.activity.FaxAppStartTest.latestDialogMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.data.Money;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.activity.faxeditor.GenericFormPageEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.fax.data.Page;
import com.telradex.android.scan.R;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.TelradexScanApplication;
import com.telradex.android.scan.activity.ScanEnterpriseProviderCredentialsEditorActivity;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.TelradexReceiptAccount;
import com.telradex.android.scan.data.account.TelradexTimesheetAccount;
import com.telradex.android.scan.data.Scan;
import com.telradex.stubs.ScanServerRoutes;
import com.telradex.stubs.StandInServer;

import java.io.File;
import java.io.FilenameFilter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.Currency;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scan editor with the TELRADEX servers' stand-in, started from the scan app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanEditorActivityTest extends ScanAppTest {

	/**
	 * Static and class-scoped, because the server started in startServer lives in this folder for
	 * all tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static StandInServer server;
	private static ScanServerRoutes scanServer;
	private TelradexScanApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(tmp.newFolder("server"));
		scanServer = server.get(ScanServerRoutes.class);
		// Two users share the password but differ in credit. A login as "acme/anna" is therefore
		// visible in the credit shown: 7.00 rather than 2.50.
		scanServer.addAccount("anna", "s3cret", "2.50");
		scanServer.addAccount("acme/anna", "s3cret", "7.00");
		// One receipt form with an amount text field and a category enum field; the enum's choices
		// are food and travel, in that order.
		scanServer.storeForm("TELRADEX", "rcpt;Receipt;scan", "amount;String;;Amount\ncategory;Enum;;Category",
				"category", "food;Food\ntravel;Travel");
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Before
	public void setUp() throws Exception {
		app = (TelradexScanApplication) RuntimeEnvironment.getApplication();
	}

	private void useAccount(LoginScanProviderAccount account) {
		account.username = "anna";
		account.password = "s3cret";
		account.path = server.url("/scanserver");
		account.save();
		app.setStandardAccount(account);
	}

	private <T extends Activity> T start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void receiptScannedFilledInTheServersFormSentAndItsStatusReadFromUploads() throws Exception {
		TelradexReceiptAccount account = new TelradexReceiptAccount(app);
		useAccount(account);
		// the account editor's connection test loads the forms the server holds
		ScanEnterpriseProviderCredentialsEditorActivity accountEditor = Robolectric.buildActivity(
				ScanEnterpriseProviderCredentialsEditorActivity.class, new Intent().putExtra("id", account.id)).setup().get();
		accountEditor.findViewById(R.id.test).performClick();
		// The connection test loads forms in the background; the "timeOfUpdate.<provider name>"
		// preference appears once that load is done.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getPreferences().contains("timeOfUpdate." + app.getString(R.string.telradex));
			}
		});
		assertEquals(1, new GenericFormPageDef(app).getCount(null, null));

		Activity main = startLauncher();
		// The server's single form becomes the main screen's telradex_menu_7 button.
		main.findViewById(R.id.telradex_menu_7).performClick();
		ReceiptScanEditorActivity editor = start(shadowOf(main).getNextStartedActivity(), ReceiptScanEditorActivity.class);
		IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(109, scan.intent.getIntExtra("img_enhancer_alg", 0));
		// The result hands back an image page as if the scanner had produced it.
		shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().setData(FaxTest.imagePage(app, tmp.getRoot(), "receipt").uri));

		// after the first page the receipt's form opens, its choices as the server defined them
		IntentForResult formRequest = shadowOf(editor).getNextStartedActivityForResult();
		GenericFormPageEditorActivity form = start(formRequest.intent, GenericFormPageEditorActivity.class);
		ViewGroup fields = (ViewGroup) form.findViewById(ResId.form_container);
		((EditText) fields.getChildAt(0)).setText("12.50");
		Spinner category = (Spinner) fields.getChildAt(1);
		// Position 1 is "Travel" because the server listed food first; the code "travel" is what
		// the job's form data must carry.
		assertEquals("Travel", category.getItemAtPosition(1).toString());
		category.setSelection(1);
		form.findViewById(ResId.okay_button).performClick();
		shadowOf(editor).receiveResult(formRequest.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		// Two pages: the scanned receipt plus the filled-in form.
		assertEquals("2", ((TextView) editor.findViewById(ResId.edit_fax_page_count)).getText().toString());

		editor.findViewById(ResId.edit_fax_send_button).performClick();
		// Sending asks for confirmation first; the positive button starts the upload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String success = app.getString(StringIds.fax_send_success);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return success.equals(latestDialogMessage());
			}
		});
		assertEquals(1, scanServer.jobs.size());
		ScanServerRoutes.Job job = scanServer.jobs.values().iterator().next();
		assertEquals("TELRADEX", job.provider);
		assertEquals(2, job.numPages);
		// ISO-8859-1 maps each byte to one char, so the first four chars are the file's first four
		// bytes, which must be the PDF header.
		assertEquals("%PDF", new String(Files.readAllBytes(job.document.toPath()), "ISO-8859-1").substring(0, 4));
		assertTrue(job.formData, job.formData.contains("12.50") && job.formData.contains("travel"));
		// the page images made for the PDF are gone
		assertEquals(0, new ExternalStorage(app).getPackageDir(Page.PAGES_DIR).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith("scan_");
			}
		}).length);

		// Uploads: the document's status as the server stored it
		main.findViewById(R.id.main_menu_uploads).performClick();
		Intent uploadsIntent = shadowOf(main).getNextStartedActivity();
		Activity uploads = Robolectric.buildActivity(
				Class.forName(uploadsIntent.getComponent().getClassName()).asSubclass(Activity.class), uploadsIntent)
				.setup().get();
		ListView list = (ListView) uploads.findViewById(ResId.listview);
		assertEquals(1, list.getAdapter().getCount());
		ContextMenu menu = new ContextMenuBuilder(uploads);
		uploads.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		uploads.onContextItemSelected(menu.findItem(ResId.status));
		// The status dialog shows the "ok" text, a newline, then the result the server stored for
		// the job.
		final String ok = app.getString(StringIds.sendstatus_ok) + "\n" + job.serverResult;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ok.equals(latestDialogMessage());
			}
		});
	}

	@Test
	public void timesheetLogsInAsMandantSlashUserAndTheEditorSuggestsDraftReceivers() throws Exception {
		TelradexTimesheetAccount account = new TelradexTimesheetAccount(app);
		account.setMandant("acme");
		useAccount(account);
		ScanEditorActivity editor = Robolectric.buildActivity(ScanEditorActivity.class).setup().get();
		final TextView credit = (TextView) editor.findViewById(ResId.credit_value);
		// 7.00 EUR is acme/anna's credit; anna alone has 2.50, so the displayed credit proves the
		// mandant login.
		final String credits = new Money(Currency.getInstance("EUR"), 7.0).format();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return credit.getText().toString().endsWith(credits);
			}
		});
		assertTrue(scanServer.logins.toString(), scanServer.logins.contains("TELRADEX_TIMESHEET acme/anna"));
		// the credential test logs in under the same name
		scanServer.logins.clear();
		assertTrue(app.createStandardFacade(app).requiresAccount());
		assertTrue(scanServer.logins.toString(), scanServer.logins.contains("TELRADEX_TIMESHEET acme/anna"));

		// the receiver field suggests the receivers of stored drafts
		Scan draft = new Scan(app);
		draft.receiversDraft = "Travel costs";
		draft.save();
		CursorAdapter receivers = (CursorAdapter) ((AutoCompleteTextView) editor.findViewById(
				ResId.edit_fax_receiver_textview)).getAdapter();
		// The query "trav" runs against stored drafts; a match on "Travel costs" shows the lookup
		// ignores case and matches the start of the text.
		Cursor found = receivers.runQueryOnBackgroundThread("trav");
		assertTrue(found.moveToFirst());
		assertEquals("Travel costs", receivers.convertToString(found).toString());
	}

	@Test
	public void timesheetStatusQueryWithoutSessionLogsInAgainAsMandantSlashUser() throws Exception {
		TelradexTimesheetAccount account = new TelradexTimesheetAccount(app);
		account.setMandant("acme");
		useAccount(account);
		Scan scan = new Scan(app);
		scan.transactionId = "S0";
		FaxFacade facade = app.createStandardFacade(app);
		// without its session cookie the server answers 404, and the facade logs in again
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		scanServer.logins.clear();
		facade.fetchFaxes(new Scan[] { scan });
		// Exactly one login, and it uses the mandant/user name again.
		assertEquals("[TELRADEX_TIMESHEET acme/anna]", scanServer.logins.toString());
	}
}
