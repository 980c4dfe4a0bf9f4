/*
 * Runs each login provider, as the app's factory builds it, against a local StandInServer. setUp
 * starts the server and writes debug.properties into the app's external package folder, so that
 * each provider's URL points at its route on that server. setUp also opens the BitmapManager for
 * Activity.class, and tearDown closes both. A shared helper sends a two-page text fax to two
 * numbers and checks the estimate, the uploads and the balance left. Other tests cover the
 * credential check and a refused send when credit is too low.
 */
package com.telradex.android.fax.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.data.Money;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.fax.client.FaxFacade.Provider;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.TextPage;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.stubs.FaxProviderRoutes;
import com.telradex.stubs.InterFaxRoutes;
import com.telradex.stubs.PamFaxRoutes;
import com.telradex.stubs.SipgateRoutes;
import com.telradex.stubs.StandInServer;
import com.telradex.stubs.WebDeFaxRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The four login providers as the app makes them (the Application's factory), each pointed at
 * its stand-in service through debug.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxProvidersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, with its files under the rule's folder, so accounts and sent
		// faxes never carry over between tests.
		server = StandInServer.start(folder.getRoot());
		context = RuntimeEnvironment.getApplication();
		// Mounted, because debug.properties is written to external storage below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as the sending screen (a BaseActivity) has it open
		BitmapManager.openManager(Activity.class);
		// Each key names a provider and its URL setting; each value is this server's URL for that
		// provider's route.
		Properties debug = new Properties();
		debug.setProperty("InterFaxProvider.baseUrl", server.url(InterFaxRoutes.PATH));
		debug.setProperty("PamFaxProvider.baseUrl", server.url(PamFaxRoutes.PATH));
		debug.setProperty("SipgateProvider.url", server.url(SipgateRoutes.PATH));
		debug.setProperty("WebDeFaxProvider.baseUrl", server.url(WebDeFaxRoutes.PATH));
		// getPackageDir gives the file's place in the app's external folder. mkdirs creates any
		// missing parent folders before the write.
		File file = new ExternalStorage(context).getPackageDir("debug.properties");
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream, so the file is complete before any facade is made.
		try (FileOutputStream out = new FileOutputStream(file)) {
			debug.store(out, null);
		}
	}

	@After
	public void tearDown() {
		// Closes what setUp opened, in reverse order.
		BitmapManager.closeManager(Activity.class);
		server.close();
	}

	@Test
	public void interFaxSendsTwoPagesToTwoReceivers() throws Exception {
		// Each send test passes its provider with that provider's own routes object, whose price
		// and recorded faxes the helper checks.
		sendTwoPagesToTwoReceivers(Provider.INTERFAX, server.get(InterFaxRoutes.class));
	}

	@Test
	public void pamFaxSendsTwoPagesToTwoReceivers() throws Exception {
		sendTwoPagesToTwoReceivers(Provider.PAMFAX, server.get(PamFaxRoutes.class));
	}

	@Test
	public void sipgateSendsTwoPagesToTwoReceivers() throws Exception {
		sendTwoPagesToTwoReceivers(Provider.SIPGATE, server.get(SipgateRoutes.class));
	}

	@Test
	public void webDeSendsTwoPagesToTwoReceivers() throws Exception {
		sendTwoPagesToTwoReceivers(Provider.WEB_DE, server.get(WebDeFaxRoutes.class));
	}

	@Test
	public void credentialTestRefusesWrongPassword() throws Exception {
		// The same user and password on all four services, each with a balance of 10.
		server.get(InterFaxRoutes.class).addAccount("anna", "secret", 10);
		server.get(PamFaxRoutes.class).addAccount("anna", "secret", 10);
		server.get(SipgateRoutes.class).addAccount("anna", "secret", 10);
		server.get(WebDeFaxRoutes.class).addAccount("anna", "secret", 10);
		for (Provider provider : Arrays.asList(Provider.INTERFAX, Provider.PAMFAX, Provider.SIPGATE, Provider.WEB_DE)) {
			// The provider's name is the assertion message, so a failure names the service.
			assertTrue(provider.name(), facade(provider, "secret").requiresAccount());
			assertFalse(provider.name(), facade(provider, "wrong").requiresAccount());
		}
	}

	@Test
	public void pamFaxOutOfCreditIsCreditsExhausted() throws Exception {
		PamFaxRoutes routes = server.get(PamFaxRoutes.class);
		// A balance of 0.2, which the test expects to be too little for two pages to two numbers.
		routes.addAccount("anna", "secret", 0.2);
		Fax fax = twoPageFax();
		List<FaxFacade.FaxResult> results = facade(Provider.PAMFAX, "secret").send(fax);
		assertFalse(results.get(0).success);
		assertEquals(FaxFacade.FaxResult.ErrorType.CREDITS_EXHAUSTED, results.get(0).errorType);
		// Nothing reached the server and sentOn stays null, so a refused fax is not marked as
		// sent.
		assertTrue(routes.sent.isEmpty());
		assertNull(fax.sentOn);
	}

	/**
	 * Estimate (sipgate gives none), send, then the balance less the cost; the stand-in holds the
	 * two pages for both numbers.
	 */
	private void sendTwoPagesToTwoReceivers(Provider provider, FaxProviderRoutes routes) throws Exception {
		routes.addAccount("anna", "secret", 10);
		FaxFacade facade = facade(provider, "secret");
		Fax fax = twoPageFax();
		// Two pages to two receivers are four charged pages; for example, at 0.5 a page the cost
		// is 2.0.
		double cost = 4 * routes.pricePerPage;
		// createFaxStatus gives the estimate as Money. The 1e-6 delta absorbs the double
		// conversion in amount.
		assertEquals(provider == Provider.SIPGATE ? 0 : cost, amount(facade.createFaxStatus(fax)), 1e-6);

		// The result's error message is the assertion message, so a failed receiver shows the
		// provider's reason.
		for (FaxFacade.FaxResult result : facade.send(fax))
			assertTrue(result.getErrorMessage(), result.success);
		List<String> numbers = new ArrayList<String>();
		// Each upload must carry both pages in a non-empty file; the receivers of all uploads are
		// gathered for the order check below.
		for (FaxProviderRoutes.SentFax sent : routes.sent) {
			assertEquals(2, sent.pages);
			assertTrue(sent.file.length() > 0);
			numbers.addAll(sent.receivers);
		}
		// The numbers without spaces, in the order they were entered, whether one upload holds
		// both or each has its own.
		assertEquals(Arrays.asList("+49301234567", "+49407654321"), numbers);
		// A new facade reads the balance afresh: the starting 10 less the cost, for example 10 -
		// 2.0 = 8.0.
		assertEquals(10 - cost, amount(facade(provider, "secret").createStatus()), 1e-6);
	}

	private FaxFacade facade(Provider provider, String password) {
		FaxFacade facade = FaxFacade.createFacade(provider, context);
		// The factory gives the provider's own account type. The cast holds for these four
		// providers, each of which logs in with a username and password.
		LoginFaxProviderAccount account = (LoginFaxProviderAccount) FaxFacade.getFactory().createProviderAccount(provider, context);
		account.username = "anna";
		account.password = password;
		facade.setAccount(account);
		return facade;
	}

	private Fax twoPageFax() throws Exception {
		Fax fax = new Fax(context);
		fax.addPage(new TextPage(context, "Page one"));
		fax.addPage(new TextPage(context, "Page two"));
		// Two numbers without names, separated by a comma.
		fax.setReceiversByString("+49 30 1234567, +49 40 7654321");
		return fax;
	}

	private static double amount(Money money) {
		// toStableString has the amount after the first space, as in "<currency> 8.00". BigDecimal
		// parses it exactly before it becomes a double.
		return new BigDecimal(money.toStableString().split(" ")[1]).doubleValue();
	}
}
