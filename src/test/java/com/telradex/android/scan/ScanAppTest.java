/*
 * Base class for the scan app's Robolectric tests. Device state is reset through
 * FaxTest.freshDevice once per class, and again before and after each test. Tests start the app
 * the way the home screen does.
 */
package com.telradex.android.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telradex.android.fax.data.FaxTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the scan program as the manifest starts it. Robolectric gives each test a new database but
 * ActiveRecord remembers its checked tables in static fields, which the Application's table installation
 * reads: they are cleared before a test's Application starts.
 */
public abstract class ScanAppTest {

	@BeforeClass
	public static void freshProcess() throws Exception {
		FaxTest.freshDevice();
	}

	/**
	 * This runs both before and after every test, so a test that fails halfway leaves nothing
	 * behind for the next one.
	 */
	@Before
	@After
	public void freshDevice() throws Exception {
		FaxTest.freshDevice();
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	public static Activity startLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is read from the manifest's launch intent rather than named here, so
		// the tests follow whichever activity the manifest marks as launcher.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup().get();
	}
}
