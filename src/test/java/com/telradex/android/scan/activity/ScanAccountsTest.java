package com.telradex.android.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telradex.android.fax.activity.FaxAppStartTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.adapter.FaxAccountItem;
import com.telradex.android.fax.adapter.ProviderSelectionItem;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.R;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.data.account.DropboxAccount;
import com.telradex.android.scan.data.account.LoginScanProviderAccount;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.android.scan.data.account.TelradexReceiptAccount;
import com.telradex.android.scan.providers.HostedScanProvider;
import com.telradex.stubs.ScanServerRoutes;
import com.telradex.stubs.StandInServer;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The account screens reached from the main screen's accounts menu. */
@RunWith(RobolectricTestRunner.class)
public class ScanAccountsTest extends ScanAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity main;
	private ScanProviderConfigurationActivity accounts;

	@Before
	public void setUp() throws Exception {
		// main is kept and also serves as the Context for the account lookups in the tests.
		main = startLauncher();
		shadowOf(main).clickMenuItem(R.id.accounts);
		// The accounts screen is built from the intent main just started, so it gets the same
		// extras as the launch started from the menu.
		accounts = Robolectric.buildActivity(ScanProviderConfigurationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * The account list and the provider list share the id fullscreen_listview, so this one helper
	 * serves both screens.
	 */
	private ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.fullscreen_listview);
	}

	private <T extends Activity> T start(Intent intent, Class<T> type) {
		// Fails at once when the intent targets another activity than the test expects, instead of
		// building the wrong type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the editor of the account in the given row through the row's "modify" menu. */
	private Intent modify(int row) {
		// Calls the activity's context-menu hooks directly, with a menu info whose position and id
		// are both the row, because no real long press takes place.
		ContextMenuBuilder menu = new ContextMenuBuilder(accounts);
		accounts.onCreateContextMenu(menu, list(accounts), new AdapterView.AdapterContextMenuInfo(null, row, row));
		accounts.onContextItemSelected(menu.findItem(R.id.modify_account));
		return shadowOf(accounts).getNextStartedActivity();
	}

	private int rowOf(Class<? extends FaxProviderAccount> type) {
		// Starts at 2 because rows 0 and 1 are the header and the add-account entry; returns the
		// first matching row, and the cast expects every row from 2 on to be a FaxAccountItem.
		for (int i = 2; i < list(accounts).getCount(); i++) {
			if (type.isInstance(((FaxAccountItem) list(accounts).getItemAtPosition(i)).account)) {
				return i;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " row");
	}

	private Intent selectProvider(FaxFacade.Provider provider) {
		// Row 1 is the add-account entry; clicking it starts the provider selection screen.
		list(accounts).performItemClick(null, 1, 1);
		Activity selection = start(shadowOf(accounts).getNextStartedActivity(), ScanProviderSelectionActivity.class);
		ListView providers = list(selection);
		for (int i = 0; i < providers.getCount(); i++) {
			Object item = providers.getItemAtPosition(i);
			if (item instanceof ProviderSelectionItem && ((ProviderSelectionItem) item).getProvider() == provider) {
				providers.performItemClick(null, i, i);
				IntentForResult editor = shadowOf(selection).getNextStartedActivityForResult();
				// The editor gets the provider as its ordinal under the "provider" extra; the
				// default -1 shows up if the extra is missing.
				assertEquals(provider.ordinal(), editor.intent.getIntExtra("provider", -1));
				return editor.intent;
			}
		}
		throw new AssertionError(provider + " not offered");
	}

	/** Presses the editor's Test and returns the toast shown when the test is done. */
	private static String test(Activity editor) throws Exception {
		// Reset first, so that the wait below can end only on a toast raised after this click.
		ShadowToast.reset();
		editor.findViewById(R.id.test).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newSdCardTargetKeepsItsDefaultFolderRelativeToTheCard() throws Exception {
		// header, "add account", then the SD card and device storage targets made on start
		assertEquals(4, list(accounts).getCount());
		Scan2SDCardDirectorySelectorActivity editor = start(selectProvider(FaxFacade.Provider.SCAN2SDCARD),
				Scan2SDCardDirectorySelectorActivity.class);
		// The editor prefills username with its default folder, and okay is enabled without any
		// edits.
		String path = ((EditText) editor.findViewById(R.id.username)).getText().toString();
		assertTrue(editor.findViewById(R.id.okay).isEnabled());
		((EditText) editor.findViewById(R.id.tags)).setText("invoices");
		editor.findViewById(R.id.okay).performClick();

		// Finds the saved account by the tags typed above, since it has no other value set by this
		// test.
		SDCardAccount saved = (SDCardAccount) new SDCardAccount(main).find("TAGS=?", new String[] { "invoices" });
		assertEquals(path, saved.path);
		// The stored path is relative: joined to the external storage root, it gives the Scan
		// subfolder from ExternalStorage.
		assertEquals(new ExternalStorage(main).getStorageSubDir("Scan"),
				new File(Environment.getExternalStorageDirectory(), saved.path));
	}

	@Test
	public void sdCardFolderPickedUnderTheStorageRootIsKeptRelativeToIt() throws Exception {
		Scan2SDCardDirectorySelectorActivity editor = start(selectProvider(FaxFacade.Provider.SCAN2SDCARD),
				Scan2SDCardDirectorySelectorActivity.class);
		File picked = new File(Environment.getExternalStorageDirectory(), "Documents/Scans");
		// Feeds a picker result directly; a file URI under the storage root ends up in the field
		// as the root-relative path Documents/Scans.
		editor.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("Documents/Scans", ((EditText) editor.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void enterpriseEditorSavesServerUrlAndEmailEditorItsTemplate() throws Exception {
		ScanEnterpriseProviderCredentialsEditorActivity enterprise = start(selectProvider(FaxFacade.Provider.TELRADEX),
				ScanEnterpriseProviderCredentialsEditorActivity.class);
		EditText url = (EditText) enterprise.findViewById(R.id.url);
		// The url field starts with the second entry of HostedScanProvider.servers, and okay is
		// disabled while username and password are empty.
		assertEquals(HostedScanProvider.servers[1], url.getText().toString());
		assertFalse(enterprise.findViewById(R.id.okay).isEnabled());
		((EditText) enterprise.findViewById(R.id.username)).setText("anna");
		((EditText) enterprise.findViewById(R.id.password)).setText("s3cret");
		url.setText("https://scan.example.org/scanserver");
		enterprise.findViewById(R.id.okay).performClick();
		// The server URL typed into the editor is stored in the account's path field.
		LoginScanProviderAccount saved = (LoginScanProviderAccount) new TelradexReceiptAccount(main).find("USERNAME=?",
				new String[] { "anna" });
		assertEquals("https://scan.example.org/scanserver", saved.path);

		Scan2EmailAccount mail = new Scan2EmailAccount(main);
		mail.setReceiver("office@example.com");
		mail.setSubject("Scan <FILE>");
		mail.setBody("see attachment");
		mail.setMailer("org.example.mail|org.example.mail.Compose");
		mail.save();
		// Reloads the list so that the account saved straight to storage gets a row for rowOf.
		accounts.onResume();
		Scan2EmailTemplateEditorActivity template = start(modify(rowOf(Scan2EmailAccount.class)),
				Scan2EmailTemplateEditorActivity.class);
		assertEquals("office@example.com", ((EditText) template.findViewById(R.id.receiver)).getText().toString());
		assertEquals("see attachment", ((EditText) template.findViewById(R.id.body)).getText().toString());
		((EditText) template.findViewById(R.id.subject)).setText("Invoice <DOCNAME>");
		template.findViewById(R.id.okay).performClick();
		// Reloading by primary key shows that the subject changed in the editor was written back
		// to the same account.
		assertEquals("Invoice <DOCNAME>", ((Scan2EmailAccount) new Scan2EmailAccount(main).findByPk(mail.id)).getSubject());
	}

	@Test
	public void editorOfAnAccountDeletedMeanwhileOffersNoSave() throws Exception {
		DropboxAccount dropbox = new DropboxAccount(main);
		dropbox.save();
		accounts.onResume();
		// The editor intent is made while the account exists; the account is deleted before the
		// editor starts, so the editor finds no account to load.
		Intent editor = modify(rowOf(DropboxAccount.class));
		dropbox.delete();
		Scan2IntentTemplateEditorActivity template = start(editor, Scan2IntentTemplateEditorActivity.class);
		// With no account to write back to, okay stays disabled.
		assertFalse(template.findViewById(R.id.okay).isEnabled());
	}

	@Test
	public void testOfANewServerAccountLogsInAtTheTypedUrlAndItsFormsBecomeTheMainScreensButtons() throws Exception {
		try (StandInServer server = StandInServer.start(tmp.newFolder())) {
			ScanServerRoutes scanServer = server.get(ScanServerRoutes.class);
			scanServer.addAccount("anna", "s3cret", "2.50");
			// The server gets a login for anna and one form whose label contains "Receipt", the
			// text the main screen's button is later checked for.
			scanServer.storeForm("TELRADEX", "rcpt;Receipt;scan", "amount;String;;Amount", null, null);
			ScanEnterpriseProviderCredentialsEditorActivity enterprise = start(selectProvider(FaxFacade.Provider.TELRADEX),
					ScanEnterpriseProviderCredentialsEditorActivity.class);
			((EditText) enterprise.findViewById(R.id.username)).setText("anna");
			((EditText) enterprise.findViewById(R.id.password)).setText("s3cret");
			((EditText) enterprise.findViewById(R.id.url)).setText(server.url("/scanserver"));
			// The Test press logs in at the typed URL, and the server records that login as the
			// provider name followed by the user name.
			assertEquals(main.getString(R.string.account_test_success), test(enterprise));
			assertTrue(scanServer.logins.toString(), scanServer.logins.contains("TELRADEX anna"));
			enterprise.findViewById(R.id.okay).performClick();

			// the new account chosen in the list, the main screen offers the server's form
			accounts.onResume();
			// Clicking the new account's row chooses it, so a fresh launcher shows the server's
			// form on the button telradex_menu_7.
			list(accounts).performItemClick(null, rowOf(TelradexReceiptAccount.class), 0);
			Button form = (Button) startLauncher().findViewById(R.id.telradex_menu_7);
			assertEquals(View.VISIBLE, form.getVisibility());
			assertTrue(form.getText().toString(), form.getText().toString().contains("Receipt"));
		}
	}

	@Test
	public void testOfAServerAccountWhereNothingListensFails() throws Exception {
		TelradexReceiptAccount account = new TelradexReceiptAccount(main);
		account.username = "anna";
		account.password = "s3cret";
		// Binding port 0 yields a free port, and closing the socket at the end of this block
		// leaves that port with no listener for the login test.
		try (ServerSocket closed = new ServerSocket(0)) {
			account.path = "http://127.0.0.1:" + closed.getLocalPort() + "/scanserver";
		}
		account.save();
		accounts.onResume();
		Activity editor = start(modify(rowOf(TelradexReceiptAccount.class)), ScanEnterpriseProviderCredentialsEditorActivity.class);
		// An unreachable server produces the failure toast rather than an exception in the test.
		assertEquals(main.getString(R.string.account_test_failure), test(editor));
	}
}
