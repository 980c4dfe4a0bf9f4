/*
 * Checks that sending through the e-mail provider starts mail intents instead of talking to a
 * network. The facade comes from FaxFacade.createFacade with an activity as its context and gets
 * an EmailFaxAccount whose receiver and subject are templates. A one-page fax with one fax
 * receiver and one e-mail receiver is sent. Robolectric's activity shadow records each started
 * intent, so the test reads back one chooser per receiver, each wrapping an ACTION_SEND that
 * carries the fax's PDF.
 */
package com.telradex.android.fax.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.FaxTest;
import com.telradex.android.fax.data.account.EmailFaxAccount;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The e-mail fax provider, created by the fax Application's factory from the editor's screen. */
@RunWith(RobolectricTestRunner.class)
public class EmailFaxFacadeTest {

	@Test
	public void sendStartsAMailIntentWithTheDocumentAttached() throws Exception {
		// Resets ActiveRecord's static state and mounts external storage, so the Fax made below
		// gets its tables in this test's new database.
		FaxTest.freshDevice();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FaxFacade facade = FaxFacade.createFacade(FaxFacade.Provider.EMAIL, screen);
		EmailFaxAccount account = new EmailFaxAccount(screen);
		account.receiver = "<FAXNUMBER>@fax.example.com";
		account.subject = "Fax to <FAXNAME>";
		facade.setAccount(account);
		Fax fax = new Fax(screen);
		// One named fax number and one bare e-mail address, which send turns into separate
		// intents.
		fax.setReceiversByString("Anna <+49 30 1234567>, bob@example.com");
		fax.addPage(FaxTest.imagePage(screen, screen.getCacheDir(), "p1"));

		// Only the first receiver's result is asserted.
		assertTrue(facade.send(fax).get(0).success);
		// the latest first: the fax receiver through the account's template, then the e-mail receiver
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("application/pdf", mail.getType());
		// The account's receiver template with the number filled in as the sanitized number,
		// without the spaces of +49 30 1234567.
		assertArrayEquals(new String[] { "+49301234567@fax.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject template is filled with the receiver's name.
		assertEquals("Fax to Anna", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The stream is a file URI, and its path must be the fax's own PDF, so send wrote the
		// document before starting the mail.
		File document = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(fax.getPdfFile(), document);
		assertTrue(document.length() > 0);
		// The second chooser is for the e-mail receiver. It gets the plain address rather than the
		// template, and it carries the same PDF file.
		Intent toBob = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "bob@example.com" }, toBob.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(document, new File(((Uri) toBob.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}
}
