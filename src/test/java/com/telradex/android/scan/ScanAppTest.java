package com.telradex.android.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.FaxTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the scan program as the manifest starts it. Robolectric gives each test a new database but
 * ActiveRecord remembers its checked tables in static fields, which the Application's table installation
 * reads: they are cleared before a test's Application starts. The scan app also sets the (static) provider
 * lists, which the fax app's tests in the same JVM get back.
 */
public abstract class ScanAppTest {

	private static FaxFacade.Provider[][] faxProviders;

	@BeforeClass
	public static void freshProcess() throws Exception {
		faxProviders = new FaxFacade.Provider[][] { FaxFacade.providers, FaxFacade.limitedProviders };
		FaxTest.freshDevice();
	}

	@Before
	@After
	public void freshDevice() throws Exception {
		FaxTest.freshDevice();
	}

	@AfterClass
	public static void restoreFaxProviders() {
		FaxFacade.providers = faxProviders[0];
		FaxFacade.limitedProviders = faxProviders[1];
	}

	/** Starts the launcher activity of the manifest, as the home screen does. */
	public static Activity startLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup().get();
	}
}
