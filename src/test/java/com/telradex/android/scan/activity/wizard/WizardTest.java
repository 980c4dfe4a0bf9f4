/*
 * Walks the setup wizard: directory, mail client, sync client, then a summary screen. Fake
 * installed packages supply the apps the mail and sync steps offer. Each step's button must start
 * the next activity, which is then built from that intent. The full walk returns to the account
 * list. Skipping steps must not lose the chosen directory.
 */
package com.telradex.android.scan.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import com.telradex.android.scan.R;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.TelradexScanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The setup wizard from the account list's menu to its end. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest extends ScanAppTest {

	/**
	 * Registers a package with the shadow package manager; the label is what the wizard shows for
	 * the app.
	 */
	private static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Clicks the button, checks that the expected activity was started, then builds it from the
	 * same intent so its extras carry the wizard's choices forward.
	 */
	private static <T extends Activity> T next(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void walkedToItsEndWithTheSecondMailAppItReturnsToTheAccounts() throws Exception {
		TelradexScanApplication app = (TelradexScanApplication) RuntimeEnvironment.getApplication();
		// Two mail apps and one sync app; only the two mail apps are expected in the mail step.
		install("com.google.android.gm", "Gmail");
		install("com.fsck.k9", "K-9 Mail");
		install("com.dropbox.android", "Dropbox");
		Activity main = startLauncher();
		shadowOf(main).clickMenuItem(R.id.accounts);
		Activity accounts = Robolectric.buildActivity(app.getProviderConfigurationActivity(),
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The options item with id 0 opens the wizard's first step.
		accounts.onOptionsItemSelected(shadowOf(accounts).getOptionsMenu().findItem(0));
		Intent intent = shadowOf(accounts).getNextStartedActivity();
		FileDirectoryWizardActivity directory = Robolectric.buildActivity(FileDirectoryWizardActivity.class, intent)
				.setup().get();

		// Next is disabled until a directory name is typed.
		assertFalse(directory.findViewById(R.id.nextbtn).isEnabled());
		((EditText) directory.findViewById(R.id.directory_et)).setText("Receipts");
		MailClientWizardActivity mail = next(directory, R.id.nextbtn, MailClientWizardActivity.class);

		ViewGroup mailers = (ViewGroup) mail.findViewById(R.id.mailercontainer);
		assertEquals(2, mailers.getChildCount());
		mailers.getChildAt(0).performClick();
		// Both mail apps are tapped. Since "K-9 Mail" is what the summary shows, the last tap
		// replaces the first.
		mailers.getChildAt(1).performClick();
		assertTrue(mail.findViewById(R.id.nextbtn).isEnabled());
		SyncClientWizardActivity sync = next(mail, R.id.nextbtn, SyncClientWizardActivity.class);

		((ViewGroup) sync.findViewById(R.id.synccontainer)).getChildAt(0).performClick();
		WizardCompleteActivity complete = next(sync, R.id.nextbtn, WizardCompleteActivity.class);
		assertEquals("Receipts", ((TextView) complete.findViewById(R.id.directorytv)).getText().toString());
		assertEquals("K-9 Mail", ((TextView) complete.findViewById(R.id.mailertv)).getText().toString());

		complete.findViewById(R.id.completebtn).performClick();
		Intent back = shadowOf(complete).getNextStartedActivity();
		assertEquals(accounts.getClass().getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes the return to the account list close the wizard screens
		// above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void skippingTheMailAndSyncStepsKeepsTheDirectory() throws Exception {
		// This wizard starts without the accounts screen, from an empty intent.
		FileDirectoryWizardActivity directory = Robolectric.buildActivity(FileDirectoryWizardActivity.class).setup().get();
		((EditText) directory.findViewById(R.id.directory_et)).setText("Receipts");
		MailClientWizardActivity mail = next(directory, R.id.nextbtn, MailClientWizardActivity.class);
		// Skip on the mail step and on the sync step still moves on to the next screen.
		SyncClientWizardActivity sync = next(mail, R.id.skipbtn, SyncClientWizardActivity.class);
		WizardCompleteActivity complete = next(sync, R.id.skipbtn, WizardCompleteActivity.class);
		assertEquals("Receipts", ((TextView) complete.findViewById(R.id.directorytv)).getText().toString());
	}
}
