/*
 * Drives the gateway provider end to end against the app's test server. A facade from
 * FaxFacade.createFacade sends a two-page fax to two numbers. The test then checks the jobs, the
 * uploaded document and the account credits that FaxGatewayRoutes recorded. fetchFaxes then writes
 * the gateway's status back into the saved Fax row. setUp must run first: it gives a fresh install
 * and registers the account whose name gatewayFacade logs in with.
 */
package com.telradex.android.fax.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telradex.android.fax.activity.FaxAppStartTest;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.account.TelradexFaxAccount;
import com.telradex.stubs.FaxGatewayRoutes;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fax gateway provider against the stand-in gateway, created by the fax Application's factory. */
@RunWith(RobolectricTestRunner.class)
public class FaxGatewayFacadeTest {

	/**
	 * One folder for the whole class, in which the JPEG pages of each test are written.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private FaxGatewayRoutes gateway;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// A new application context and database for each test, from the same helper class that
		// holds the shared server.
		app = FaxAppStartTest.freshInstall();
		gateway = FaxAppStartTest.server().get(FaxGatewayRoutes.class);
		// the stand-in is shared with the fax screens' tests: anna's credits as they start
		gateway.addAccount("anna", "s3cret", "5.00");
	}

	/**
	 * Builds a facade logged in as the registered user with the given password; nothing reaches
	 * the gateway until a method is called on it.
	 */
	private FaxFacade gatewayFacade(String password) {
		FaxFacade facade = FaxFacade.createFacade(FaxFacade.Provider.TELRADEX, app);
		TelradexFaxAccount account = new TelradexFaxAccount(app);
		account.username = "anna";
		account.password = password;
		facade.setAccount(account);
		return facade;
	}

	@Test
	public void faxIsSentToTheGatewayWhichStoresItAndItsStatusIsReadBack() throws Exception {
		Fax fax = new Fax(app);
		// Two receivers give two jobs and two results; the second number has no name.
		fax.setReceiversByString("Anna <+49 30 1234567>, +1 212 555 0100");
		fax.addPage(FaxTest.imagePage(app, tmp.getRoot(), "p1"));
		fax.addPage(FaxTest.imagePage(app, tmp.getRoot(), "p2"));
		FaxFacade facade = gatewayFacade("s3cret");

		List<FaxFacade.FaxResult> results = facade.send(fax);
		assertEquals(2, results.size());
		assertTrue(results.get(0).success && results.get(1).success);
		assertNotNull(fax.sentOn);
		// transactionId holds one gateway job id per receiver, joined by semicolons in the order
		// the receivers were given.
		String[] ids = fax.transactionId.split(";");
		FaxGatewayRoutes.Job job = gateway.jobs.get(ids[0]);
		assertEquals("+49301234567", job.faxNr);
		assertEquals(2, job.numPages);
		// The stored upload must start with the PDF header. It is read as ISO-8859-1 so that each
		// byte becomes one char.
		assertEquals("%PDF", new String(Files.readAllBytes(job.document.toPath()), "ISO-8859-1").substring(0, 4));
		assertEquals("+12125550100", gateway.jobs.get(ids[1]).faxNr);
		// Credits fall from 5.00 to 4.60, a charge of 0.40 for two jobs of two pages each.
		assertEquals("4.60", gateway.accounts.get("anna").credits.toPlainString());

		// Two entries come back for this one fax with two receivers.
		Fax[] status = facade.fetchFaxes(new Fax[] { fax });
		assertEquals(2, status.length);
		// Reloading from the database shows that fetchFaxes saved the status fields, not just set
		// them on the object.
		Fax reloaded = (Fax) new Fax(app).findByPk(fax.id);
		// The status code 'q' is stored alongside the server's text 'queued'.
		assertEquals("q", reloaded.status);
		assertEquals("queued", reloaded.serverResult);
		assertEquals(fax.transactionId, reloaded.transactionId);
	}

	@Test
	public void credentialTestFailsOnAWrongPassword() throws Exception {
		// requiresAccount returns false when the gateway refuses the login and true when it
		// accepts it, so it serves as the credential check.
		assertFalse(gatewayFacade("wrong").requiresAccount());
		assertTrue(gatewayFacade("s3cret").requiresAccount());
	}
}
