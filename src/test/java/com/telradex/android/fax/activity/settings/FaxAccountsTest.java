/*
 * Tests the account list, the provider chooser, the credential and email-template editors and the
 * main settings on a fresh install. Screens are started directly with Robolectric, and the intents
 * they start are read back from their shadows rather than followed. The credential test logs in
 * through the gateway routes of FaxAppStartTest's server and waits on the main looper for the
 * toast that reports the result.
 */
package com.telradex.android.fax.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.activity.FaxAppStartTest;
import com.telradex.android.fax.adapter.ProviderSelectionItem;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.fax.data.account.TelradexFaxAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounts screens and the settings, as the fax screens' menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class FaxAccountsTest {

	private TelradexFaxApplication app;

	@After
	public void tearDown() throws Exception {
		FaxAppStartTest.forgetGateway();
	}

	@Before
	public void setUp() throws Exception {
		app = (TelradexFaxApplication) FaxAppStartTest.freshInstall();
	}

	/**
	 * Returns the class name of the next activity the screen started, and throws a
	 * NullPointerException if it started none.
	 */
	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void accountListSetsTheDefaultAndDeletesAnAccount() throws Exception {
		TelradexFaxAccount login = new TelradexFaxAccount(app);
		login.username = "anna";
		login.password = "s3cret";
		// The first saved account is the default, as asserted once the list is open.
		login.save();
		EmailFaxAccount mail = new EmailFaxAccount(app);
		mail.receiver = "fax@example.com";
		mail.save();
		FaxProviderConfigurationActivity accounts = Robolectric.setupActivity(FaxProviderConfigurationActivity.class);
		ListView list = (ListView) accounts.findViewById(ResId.fullscreen_listview);
		// Four rows for two saved accounts; as the clicks below show, row 1 opens the provider
		// chooser and rows 2 and 3 are the login and mail accounts.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(login.isDefault());

		// Tapping an account row makes that account the default and takes the flag from the other.
		shadowOf(list).performItemClick(3);
		assertTrue(mail.isDefault() && !login.isDefault());
		shadowOf(list).performItemClick(1);
		assertEquals(FaxProviderSelectionActivity.class.getName(), started(accounts));

		// A long press on row 2, the login account; modify then opens the credentials editor with
		// its id.
		accounts.onCreateContextMenu(new ContextMenuBuilder(accounts), list, new android.widget.AdapterView.AdapterContextMenuInfo(null, 2, 0));
		accounts.onContextItemSelected(new RoboMenuItem(ResId.modify_account));
		Intent edit = shadowOf(accounts).getNextStartedActivity();
		assertEquals(FaxProviderCredentialsEditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(login.id, edit.getLongExtra("id", 0));
		// Delete asks first; after the positive button and idling, the account is gone from the
		// database and the list drops to 3 rows.
		accounts.onContextItemSelected(new RoboMenuItem(ResId.delete_account));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new LoginFaxProviderAccount(app).getCount(null, null));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void providerListOpensTheEditorOfTheChosenProvider() {
		FaxProviderSelectionActivity selection = Robolectric.setupActivity(FaxProviderSelectionActivity.class);
		ListView list = (ListView) selection.findViewById(ResId.fullscreen_listview);
		// Row 0 is not a provider, which is why there is one extra row and the loop starts at 1.
		assertEquals(1 + FaxFacade.providers.length, list.getAdapter().getCount());
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			FaxFacade.Provider provider = ((ProviderSelectionItem) list.getAdapter().getItem(i)).getProvider();
			shadowOf(list).performItemClick(i);
			Intent editor = shadowOf(selection).getNextStartedActivity();
			// The provider is passed by ordinal, and only EMAIL gets the template editor.
			assertEquals(provider.ordinal(), editor.getIntExtra("provider", -1));
			assertEquals(provider == FaxFacade.Provider.EMAIL ? EmailFaxTemplateEditorActivity.class.getName()
					: FaxProviderCredentialsEditorActivity.class.getName(), editor.getComponent().getClassName());
		}
	}

	/** Types the credentials, presses Test and returns the toast shown when the test is done. */
	private static String test(FaxProviderCredentialsEditorActivity editor, String password) throws InterruptedException {
		((EditText) editor.findViewById(ResId.password)).setText(password);
		// Cleared so that a toast from an earlier call is not taken for this one.
		ShadowToast.reset();
		editor.findViewById(ResId.test).performClick();
		// The test runs off the main thread; this polls up to 600 times at 50 ms, about 30
		// seconds, and returns null if no toast came.
		for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void credentialsAreTestedByALoginAtTheGatewayAndSaved() throws Exception {
		Intent intent = new Intent(app, FaxProviderCredentialsEditorActivity.class).putExtra("provider", FaxFacade.Provider.TELRADEX.ordinal());
		FaxProviderCredentialsEditorActivity editor = Robolectric.buildActivity(FaxProviderCredentialsEditorActivity.class, intent).setup().get();
		Button okay = (Button) editor.findViewById(ResId.okay);
		// Okay starts disabled on an empty form.
		assertFalse(okay.isEnabled());
		((EditText) editor.findViewById(ResId.username)).setText("anna");

		// A wrong password fails the gateway login, and the right one succeeds.
		assertEquals(app.getString(StringIds.account_test_failure), test(editor, "wrong"));
		assertEquals(app.getString(StringIds.account_test_success), test(editor, "s3cret"));

		okay.performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The saved account is read back as the only login account.
		LoginFaxProviderAccount saved = (LoginFaxProviderAccount) new LoginFaxProviderAccount(app).find(null, null);
		assertEquals("anna", saved.username);
		assertEquals(FaxFacade.Provider.TELRADEX, saved.getProvider());
	}

	@Test
	public void emailTemplateIsSavedOnceItHasAReceiver() {
		Intent intent = new Intent(app, EmailFaxTemplateEditorActivity.class).putExtra("provider", FaxFacade.Provider.EMAIL.ordinal());
		EmailFaxTemplateEditorActivity editor = Robolectric.buildActivity(EmailFaxTemplateEditorActivity.class, intent).setup().get();
		Button okay = (Button) editor.findViewById(ResId.okay);
		// Okay starts disabled and is enabled once receiver and subject are filled.
		assertFalse(okay.isEnabled());
		((EditText) editor.findViewById(ResId.receiver)).setText("fax@example.com");
		((EditText) editor.findViewById(ResId.subject)).setText("Fax");
		assertTrue(okay.isEnabled());

		okay.performClick();
		EmailFaxAccount saved = (EmailFaxAccount) new EmailFaxAccount(app).find(null, null);
		assertEquals("fax@example.com", saved.receiver);
		assertEquals("Fax", saved.subject);
	}

	@Test
	public void settingsStartWithTheSimCountryWhoseDialingCodeFaxesUse() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country de is stored by the settings screen upper-cased as default_country, and
		// the app derives the dialing code 49 from it.
		shadowOf(telephony).setSimCountryIso("de");
		Robolectric.setupActivity(MainPreferenceActivity.class);
		assertEquals("DE", PreferenceManager.getDefaultSharedPreferences(app).getString("default_country", null));
		assertEquals("49", app.getStandardCountryCode());
	}

	@Test
	public void settingsOpenWithACoverLogoWhoseImageIsGone() {
		// A content uri under which no image is stored in this install.
		String logo = "content://media/external/images/media/4711";
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cover_logo", logo).commit();
		MainPreferenceActivity settings = Robolectric.setupActivity(MainPreferenceActivity.class);
		// The screen opens anyway, and the summary shows the stored uri as text.
		assertEquals(logo, settings.findPreference("cover_logo").getSummary().toString());
	}
}
