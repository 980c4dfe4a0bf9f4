package com.telradex.android.scan.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.TelradexScanApplication;
import com.telradex.android.scan.data.account.DatevReceiptAccount;
import com.telradex.android.scan.data.account.InsSystemsReceiptAccount;
import com.telradex.stubs.ScanServerRoutes;
import com.telradex.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DATEV and INS scan servers, whose lists begin with a LAN address, reached through debug.properties. */
@RunWith(RobolectricTestRunner.class)
public class DatevInsProviderTest extends ScanAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachFacadeLogsInToTheConfiguredServerUnderItsProviderName() throws Exception {
		TelradexScanApplication app = (TelradexScanApplication) RuntimeEnvironment.getApplication();
		try (StandInServer server = StandInServer.start(tmp.getRoot())) {
			ScanServerRoutes scanServer = server.get(ScanServerRoutes.class);
			scanServer.addAccount("anna", "s3cret", "1.00");
			Properties debug = new Properties();
			debug.setProperty("server", "127.0.0.1");
			debug.setProperty("port", "" + server.getPort());
			debug.setProperty("protocol", "http");
			debug.setProperty("webapp", "scanserver");
			File file = new ExternalStorage(app).getPackageDir("debug.properties");
			// Creates the package directory, which a fresh test environment may lack; without it
			// the stream below could not open the file.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				debug.store(out, null);
			}

			login(app, FaxFacade.Provider.DATEV, new DatevReceiptAccount(app));
			FaxFacade ins = login(app, FaxFacade.Provider.INS, new InsSystemsReceiptAccount(app));
			// INS checks the account with a login of its own
			assertTrue(ins.requiresAccount());
			// Two facades give three entries: one for DATEV, one for INS, and the extra INS check
			// under a third provider name, in exactly this order.
			assertEquals(Arrays.asList("DATEV anna", "INS anna", "paypal anna"), scanServer.logins);
		}
	}

	/**
	 * Puts the shared test credentials on the account, creates that provider's facade and fails
	 * with the provider name in the message if the login does not succeed.
	 */
	private static FaxFacade login(Context app, FaxFacade.Provider provider, LoginFaxProviderAccount account) {
		account.username = "anna";
		account.password = "s3cret";
		FaxFacade facade = FaxFacade.createFacade(provider, app);
		facade.setAccount(account);
		assertTrue(provider + " login", facade.login().success);
		return facade;
	}
}
