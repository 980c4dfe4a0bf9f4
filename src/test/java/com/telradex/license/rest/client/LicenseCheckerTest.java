package com.telradex.license.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telradex.stubs.LicenceRoutes;
import com.telradex.stubs.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void licenceServerRefusesAndStateChangeReachesIt() throws Exception {
		try (StandInServer server = StandInServer.start(folder.getRoot())) {
			LicenseChecker checker = new LicenseChecker("a@mail.example", server.url(LicenceRoutes.PATH));
			assertFalse(checker.checkResources("device-1", "com.telradex.android.faxpro", "a@mail.example"));
			LicenceRoutes licence = server.get(LicenceRoutes.class);
			Map<String, String> sent = licence.licenceRequests.get(0);
			assertEquals("device-1", sent.get("deviceID"));
			assertEquals("com.telradex.android.faxpro", sent.get("product"));

			assertEquals("OK", checker.checkStateChange("a@mail.example", 2, "data", "sig"));
			assertEquals("2", licence.states.get("a@mail.example"));
		}
	}

	@Test
	public void unreachableServerIsNoLicence() throws Exception {
		StandInServer server = StandInServer.start(folder.getRoot());
		String url = server.url(LicenceRoutes.PATH);
		// Closing the server before the check leaves a URL with nothing listening; the check must
		// return false rather than throw.
		server.close();
		assertFalse(new LicenseChecker(null, url).checkResources("device-1", "p", "u"));
	}
}
