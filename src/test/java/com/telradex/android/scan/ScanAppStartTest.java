/*
 * Starts the scan program through ScanAppTest's startLauncher and checks what its first screen
 * offers. The first test registers an installed mail app, then checks the default storage and
 * e-mail accounts that exist after start and where the main buttons and the accounts menu lead.
 * The second saves an enterprise account and three form definitions before start, then checks
 * which form buttons appear and what they start. Everything the main screen should show is saved
 * before startLauncher, so setup always comes first.
 */
package com.telradex.android.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.telradex.android.fax.activity.folders.DraftsActivity;
import com.telradex.android.fax.activity.FaxAppStartTest;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.GenericFormPageDef;
import com.telradex.android.scan.activity.ScanProviderConfigurationActivity;
import com.telradex.android.scan.activity.editor.ReceiptScanEditorActivity;
import com.telradex.android.scan.activity.editor.ScanEditorActivity;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.android.scan.data.account.StorageAccessFrameworkAccount;
import com.telradex.android.scan.data.account.TelradexReceiptAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scan program as the manifest starts it: its Application, then its launcher activity. Also the
 * README's start command: {@code mvn -B test -Dtest=ScanAppStartTest} prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAppStartTest extends ScanAppTest {

	@Test
	public void startsAtTheMainScreenWithItsDefaultAccounts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Google Mail is installed: the main screen offers it as an e-mail target
		PackageInfo gmail = new PackageInfo();
		// An installed package with application info and an icon under this package name.
		gmail.packageName = "com.google.android.gm";
		gmail.applicationInfo = new ApplicationInfo();
		gmail.applicationInfo.packageName = gmail.packageName;
		shadowOf(app.getPackageManager()).installPackage(gmail);
		shadowOf(app.getPackageManager()).setApplicationIcon(gmail.packageName, new ColorDrawable(Color.RED));

		Activity main = startLauncher();
		// Prints the application class and FaxAppStartTest.describe's text for the screen reached.
		System.out.println("Application: " + app.getClass().getName() + "\nScreen: " + FaxAppStartTest.describe(main));

		assertTrue(app instanceof TelradexScanApplication);
		assertEquals(((TelradexScanApplication) app).getMainActivityClass(), main.getClass());
		// After start, FaxFacade uses the enterprise provider list of TelradexScanApplication.
		assertArrayEquals(TelradexScanApplication.enterpriseProviders, FaxFacade.providers);
		// the default targets are there, so the account configuration is not forced open
		assertNull(shadowOf(main).getNextStartedActivity());
		// find takes a SQL-style where clause and its arguments. The SD card account for provider
		// SCAN2SDCARD must exist with the expected folder.
		assertEquals("ACMEScans", ((SDCardAccount) new SDCardAccount(app).find("PROVIDER=?",
				new String[] { "SCAN2SDCARD" })).path);
		// A storage access framework account for provider SCAN2SAF must exist as well.
		assertNotNull(new StorageAccessFrameworkAccount(app).find("PROVIDER=?", new String[] { "SCAN2SAF" }));
		// The e-mail account is found by a PASSWORD column that starts with the mail package name
		// and a bar, and its receiver must read Google Mail.
		assertEquals("Google Mail", ((Scan2EmailAccount) new Scan2EmailAccount(app).find("PASSWORD LIKE ?",
				new String[] { "com.google.android.gm|%" })).getReceiver());

		main.findViewById(R.id.main_menu_new_doc).performClick();
		// Each getNextStartedActivity call consumes one entry, so every click is followed by its
		// own check.
		assertEquals(ScanEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_menu_drafts).performClick();
		assertEquals(DraftsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.accounts);
		assertEquals(ScanProviderConfigurationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void enterpriseAccountShowsTheStoredFormsAsScanButtons() throws Exception {
		TelradexScanApplication app = (TelradexScanApplication) RuntimeEnvironment.getApplication();
		TelradexReceiptAccount account = new TelradexReceiptAccount(app);
		account.username = "anna";
		// The account is saved before it becomes the standard account.
		account.save();
		app.setStandardAccount(account);
		String[][] forms = { { "0", "rcpt", "Receipt" }, { "1", "wb", "Whiteboard" }, { "0", "x", "Other" } };
		for (String[] form : forms) {
			GenericFormPageDef def = new GenericFormPageDef(app);
			// initFrom takes key;label, the index and a provider; the first two forms use TELRADEX
			// and the third uses FASTBILL.
			def.initFrom(form[1] + ";" + form[2], Integer.parseInt(form[0]), form == forms[2] ? "FASTBILL" : "TELRADEX");
			def.save();
		}

		Activity main = startLauncher();
		// the last form gets the last button: IDX 1 on button 7, IDX 0 on button 6
		Button last = (Button) main.findViewById(R.id.telradex_menu_7);
		assertEquals("Scan Whiteboard", last.getText().toString());
		assertEquals("Scan Receipt", ((Button) main.findViewById(R.id.telradex_menu_6)).getText().toString());
		// Button 5 stays hidden, so the third form, stored under FASTBILL, adds no button.
		assertEquals(View.GONE, main.findViewById(R.id.telradex_menu_5).getVisibility());
		last.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// A form button opens ReceiptScanEditorActivity with the form's key and label as extras.
		assertEquals(ReceiptScanEditorActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("wb", started.getStringExtra("formKey"));
		assertEquals("Whiteboard", started.getStringExtra("formLabel"));
	}
}
