/*
 * Tests the drafts and sent folders on a fresh install. Drafts are saved straight to the database,
 * and a sent fax is made by sending a draft through the standard facade to the gateway routes of
 * FaxAppStartTest's server. contextItem and confirm replay a long-press menu choice and its
 * confirmation, and awaitStatusDialog polls the main looper while the status query runs off it.
 */
package com.telradex.android.fax.activity.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.FaxAppStartTest;
import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.TextPage;
import com.telradex.android.fax.data.account.TelradexFaxAccount;
import com.telradex.android.fax.widget.FaxListView;
import com.telradex.stubs.FaxGatewayRoutes;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drafts and sent folders, opened as the main menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class FaxFoldersTest {

	private Context app;

	@After
	public void tearDown() throws Exception {
		FaxAppStartTest.forgetGateway();
	}

	@Before
	public void setUp() throws Exception {
		app = FaxAppStartTest.freshInstall();
	}

	/**
	 * Saves a one-page text fax with the given receivers; with no sentOn, it is listed as a draft.
	 */
	private Fax draft(String receivers) throws Exception {
		Fax fax = new Fax(app);
		fax.setReceiversByString(receivers);
		fax.addPage(new TextPage(app, "Hello"));
		fax.save();
		return fax;
	}

	/** Long-press on a row, then the context menu item. */
	private static void contextItem(FaxListViewActivity folder, int position, int itemId) {
		// The selected item carries no row, so the folder must take the row from this earlier
		// onCreateContextMenu call, and the two calls must stay in this order.
		folder.onCreateContextMenu(new ContextMenuBuilder(folder), folder.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
		folder.onContextItemSelected(new RoboMenuItem(itemId));
	}

	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted to the main looper before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void draftsAreListedOpenedDeletedAndDeletedAll() throws Exception {
		draft("+49 30 111");
		draft("+49 30 222");
		Fax sent = draft("+49 30 333");
		// Setting sentOn and saving again keeps this fax out of Drafts.
		sent.sentOn = new java.util.Date();
		sent.save();
		DraftsActivity drafts = Robolectric.setupActivity(DraftsActivity.class);
		FaxListView list = drafts.getListView();
		assertEquals("Drafts", ((TextView) drafts.findViewById(ResId.header)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		String rows = FaxAppStartTest.describe(drafts);
		// The first number appears exactly once, so no row is shown twice.
		assertTrue(rows, rows.contains("+49 30 111") && rows.indexOf("+49 30 111") == rows.lastIndexOf("+49 30 111"));

		long first = list.getItemIdAtPosition(0);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(drafts).getNextStartedActivity();
		assertEquals(FaxEditorActivity.class.getName(), open.getComponent().getClassName());
		// The editor is opened with the row's id as fax_id.
		assertEquals(first, open.getLongExtra("fax_id", 0));

		contextItem(drafts, 0, ResId.delete);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		// The deleted draft is gone from the database, not only from the list.
		assertEquals(null, new Fax(app).findByPk(first));

		drafts.onOptionsItemSelected(new RoboMenuItem(ResId.delete_all));
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, drafts.findViewById(ResId.empty).getVisibility());
		// Delete all removes only drafts, so the sent fax is still counted.
		assertEquals(1, new Fax(app).getCount(null, null));
	}

	@Test
	public void aSentFaxShowsItsGatewayStatusAndItsPdf() throws Exception {
		Fax fax = sentFax();
		assertTrue(fax.getPdfFile().exists());

		SentActivity sentFolder = Robolectric.setupActivity(SentActivity.class);
		assertEquals(1, sentFolder.getListView().getAdapter().getCount());

		contextItem(sentFolder, 0, ResId.status);
		AlertDialog status = awaitStatusDialog();
		String message = shadowOf(status).getMessage().toString();
		// The answer is the in-progress text followed by the gateway job's status.
		assertTrue(message, message.startsWith(app.getString(StringIds.sendstatus_inprogress)) && message.endsWith("status q"));

		contextItem(sentFolder, 0, ResId.view_pdf);
		Intent view = shadowOf(sentFolder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(fax.getPdfFile()), view.getData());
		assertEquals("application/pdf", view.getType());
		contextItem(sentFolder, 0, ResId.send_pdf);
		// The PDF is sent through a chooser, whose wrapped intent carries the file.
		Intent send = shadowOf(sentFolder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(fax.getPdfFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		new File(fax.pdfFilePath).delete();
		contextItem(sentFolder, 0, ResId.view_pdf);
		// With the PDF file deleted, View PDF starts nothing.
		assertFalse(shadowOf(sentFolder).getNextStartedActivity() != null);
	}

	@Test
	public void anEmptyGatewayStatusShowsTheInteractionError() throws Exception {
		Fax fax = sentFax();
		// Every job's status is blanked, and the empty answer is shown as the server-interaction
		// error followed by a newline.
		for (FaxGatewayRoutes.Job job : FaxAppStartTest.server().get(FaxGatewayRoutes.class).jobs.values())
			job.status = "";

		SentActivity sentFolder = Robolectric.setupActivity(SentActivity.class);
		contextItem(sentFolder, 0, ResId.status);
		AlertDialog status = awaitStatusDialog();
		assertEquals(app.getString(StringIds.serverinteraction_error) + "\n", shadowOf(status).getMessage().toString());
	}

	/** A fax sent through the stand-in gateway on a saved TELRADEX account, and saved. */
	private Fax sentFax() throws Exception {
		TelradexFaxApplication application = (TelradexFaxApplication) app;
		TelradexFaxAccount account = new TelradexFaxAccount(app);
		account.username = "anna";
		account.password = "s3cret";
		account.save();
		application.setStandardAccount(account);
		Fax fax = draft("Anna <+49 30 1234567>");
		// The fax is saved after sending, so what send set on it, including the PDF path the tests
		// read, is stored for the Sent folder.
		application.createStandardFacade(app).send(fax);
		fax.save();
		return fax;
	}

	/** Runs the main looper until the status query's answer dialog (not its progress dialog) shows. */
	private static AlertDialog awaitStatusDialog() throws InterruptedException {
		AlertDialog status = null;
		// Polls up to 600 times at 50 ms, about 30 seconds. A ProgressDialog is also an
		// AlertDialog and shows first, so it is skipped. If nothing else shows in time, the last
		// dialog seen, or null, is returned and the caller's assertions fail.
		for (int i = 0; i < 600 && (status == null || !status.isShowing() || status instanceof ProgressDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			status = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		}
		return status;
	}
}
