package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.licensing.Policy;
import com.telradex.android.resources.CommonResources;
import com.telradex.android.widget.UpdateChecker;
import com.telradex.license.rest.client.LicenseChecker;
import com.telradex.stubs.LicenceRoutes;
import com.telradex.stubs.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckSplashScreenActivityTest {

	/** Test-only splash on the store's licensing library (no program subclasses it). */
	public static class StoreLicenceSplash extends LicenseCheckSplashScreenActivity {
		@Override protected Policy getLicensePolicy() { return new Policy() { }; }
		@Override protected String getPublicKey() { return ""; }
		@Override protected UpdateChecker createUpdateChecker() { return null; }
		@Override public String getUpdateUrl() { return null; }
		@Override protected int getPortraitImageResource() { return 0; }
		/**
		 * A plain Activity as next screen lets assertRefused notice any attempt to start it.
		 */
		@Override protected Class<? extends Activity> getNextActivityClass() { return Activity.class; }
		@Override protected int getMinimumDisplayMillis() { return 0; }
	}

	/** Test-only splash on the app-center library and the licence server. */
	public static class AppCenterLicenceSplash extends LicenseCheckPitSplashScreenActivity {
		@Override protected String getSalt() { return "salt"; }
		@Override protected Policy getLicensePolicy() { return new Policy() { }; }
		@Override protected String getPublicKey() { return ""; }
		@Override protected UpdateChecker createUpdateChecker() { return null; }
		@Override public String getUpdateUrl() { return null; }
		@Override protected int getPortraitImageResource() { return 0; }
		@Override protected Class<? extends Activity> getNextActivityClass() { return Activity.class; }
		@Override protected int getMinimumDisplayMillis() { return 0; }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Each test starts with a connected Wi-Fi network reported, so the device looks online to
		// the licence checks.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void storeLicenceRefusedShowsDialogAndStops() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(StoreLicenceSplash.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertRefused(splash);
	}

	@Test
	public void licenceServerRefusedShowsDialogAndStops() throws Exception {
		// The permission is granted before the splash is built, so it is already in place when the
		// check starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		try (StandInServer server = StandInServer.start(folder.getRoot())) {
			// the licence client's server url, as BillingService.initTimesheetClient sets it from the debug properties
			new LicenseChecker(null, server.url(LicenceRoutes.PATH));
			SplashScreenActivity splash = Robolectric.buildActivity(AppCenterLicenceSplash.class).setup().get();
			// Polls up to 1200 times at 25 ms, about 30 s in all, while no dialog exists, idling
			// the main looper each time so the server's answer can reach the splash.
			for (int i = 0; i < 1200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(context.getPackageName(), server.get(LicenceRoutes.class).licenceRequests.get(0).get("product"));
			assertRefused(splash);
		}
	}

	private void assertRefused(SplashScreenActivity splash) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(CommonResources.StringRes.not_licensed_title), shadowOf(dialog).getTitle().toString());
		// the countdown and the end alarm are stopped: the next screen does not open
		splash.waitThread.join(3000);
		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The negative button finishes the splash without starting the next screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
