/*
 * Tests the fax main menu with one e-mail account saved on a fresh install, so it does not
 * redirect to account setup. It clicks the menu rows and the options menu items and checks which
 * activity each one starts, opens help on its main page, and checks that the crash handler's
 * support request attaches the send log first. Robolectric only records started activities, so
 * each step reads the recorded intent and builds the next screen itself.
 */
package com.telradex.android.fax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.telradex.android.app.BackupFileExplorerListActivity;
import com.telradex.android.app.CrashHandler;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.app.SupportRequestActivity;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.activity.faxeditor.FaxEditorActivity;
import com.telradex.android.fax.activity.folders.DraftsActivity;
import com.telradex.android.fax.activity.folders.SentActivity;
import com.telradex.android.fax.activity.settings.FaxProviderConfigurationActivity;
import com.telradex.android.fax.activity.settings.MainPreferenceActivity;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.scan.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main menu with an account set up (an e-mail one), its options menu, help and support. */
@RunWith(RobolectricTestRunner.class)
public class MainFaxActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = FaxAppStartTest.freshInstall();
		EmailFaxAccount mail = new EmailFaxAccount(app);
		mail.receiver = "fax@example.com";
		// A saved e-mail account with a receiver is enough for the main menu to find an account.
		mail.save();
	}

	/**
	 * Gives the class name of the next started activity; if none was started, getComponent is
	 * called on null and throws.
	 */
	private static String started(ShadowActivity shadow) {
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuRowsOpenTheNewFaxDraftsSentAndHelpWhichShowsTheMainPage() {
		MainFaxActivity main = Robolectric.setupActivity(MainFaxActivity.class);
		ShadowActivity shadow = shadowOf(main);
		// an e-mail account is an account: no redirect to the account list
		assertNull(shadow.getNextStartedActivity());
		ListView menu = (ListView) main.findViewById(ResId.listview);
		Class<?>[] screens = { FaxEditorActivity.class, DraftsActivity.class, SentActivity.class, FaxHelpActivity.class };
		Intent started = null;
		// Rows 1 to 4 map to screens[0] to screens[3]; row 0 is not clicked.
		for (int row = 1; row <= screens.length; row++) {
			shadowOf(menu).performItemClick(row);
			started = shadow.getNextStartedActivity();
			assertEquals(screens[row - 1].getName(), started.getComponent().getClassName());
		}

		// the help row's screen: the main page, and its menu opens the fax settings
		FaxHelpActivity help = Robolectric.buildActivity(FaxHelpActivity.class, started).setup().get();
		WebView page = (WebView) help.findViewById(R.id.wv);
		// Help opened from the menu row loads the English main page from the app's assets.
		assertEquals("file:///android_asset/main_en.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(help).clickMenuItem(R.id.settings);
		assertEquals(MainPreferenceActivity.class.getName(), started(shadowOf(help)));
	}

	@Test
	public void optionsMenuOpensAccountsSettingsHelpSupportAndRestore() {
		ShadowActivity shadow = shadowOf(Robolectric.setupActivity(MainFaxActivity.class));
		int[] items = { R.id.accounts, R.id.settings, R.id.help, R.id.support, R.id.restore };
		Class<?>[] screens = { FaxProviderConfigurationActivity.class, MainPreferenceActivity.class, FaxHelpActivity.class,
				SupportRequestActivity.class, BackupFileExplorerListActivity.class };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns true only when the activity handled the item.
			assertTrue(shadow.clickMenuItem(items[i]));
			Intent started = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Help opened from the options menu is told which page to show through the "page"
			// extra.
			if (items[i] == R.id.help)
				assertEquals("main", started.getStringExtra("page"));
		}
	}

	@Test
	public void supportRequestOfTheCrashHandlerAttachesTheSendLog() throws Exception {
		// The send log is written to the package directory before the main menu is created.
		File sendLog = new ExternalStorage(app).getPackageDir("sendlog.txt");
		Files.write(sendLog.toPath(), "fax #1 sent\n".getBytes("UTF-8"));
		MainFaxActivity main = Robolectric.setupActivity(MainFaxActivity.class);
		// Starting a support request from the main menu opens the fax support screen.
		CrashHandler.startSupportRequest(main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FaxSupportRequestActivity.class.getName(), intent.getComponent().getClassName());

		FaxSupportRequestActivity support = Robolectric.buildActivity(FaxSupportRequestActivity.class, intent).setup().get();
		// attachments is a private field read by reflection; its first entry must be the send
		// log's file Uri.
		Field attachments = SupportRequestActivity.class.getDeclaredField("attachments");
		attachments.setAccessible(true);
		assertEquals(Uri.fromFile(sendLog), ((Uri[]) attachments.get(support))[0]);
	}
}
