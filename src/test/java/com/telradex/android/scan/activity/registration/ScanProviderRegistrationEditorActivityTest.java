/*
 * Checks sign-up for a FastBill account. OK stays disabled until a username and a password are
 * typed. The conditions link opens the help screen. Pressing OK saves the form data as a database
 * row, returns RESULT_OK and finishes the activity.
 */
package com.telradex.android.scan.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.scan.R;
import com.telradex.android.scan.ScanAppTest;
import com.telradex.android.scan.TelradexScanApplication;
import com.telradex.android.scan.data.registration.FastBillRegistrationFormData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up for a FastBill account. */
@RunWith(RobolectricTestRunner.class)
public class ScanProviderRegistrationEditorActivityTest extends ScanAppTest {

	@Test
	public void signUpFormIsSavedOnceUserAndPasswordAreGiven() throws Exception {
		// The provider is passed as its enum ordinal, as the provider picker does.
		ScanProviderRegistrationEditorActivity signUp = Robolectric.buildActivity(
				ScanProviderRegistrationEditorActivity.class,
				new Intent().putExtra("provider", FaxFacade.Provider.FASTBILL.ordinal())).setup().get();
		assertFalse(signUp.findViewById(R.id.okay).isEnabled());

		// Downloading the conditions only starts the help activity.
		signUp.findViewById(R.id.downloadConditions).performClick();
		assertEquals(FaxHelpActivity.class.getName(),
				shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

		((EditText) signUp.findViewById(R.id.username)).setText("anna");
		((EditText) signUp.findViewById(R.id.password)).setText("s3cret");
		signUp.findViewById(R.id.okay).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		assertTrue(signUp.isFinishing());

		// The row is looked up by username. It must keep the password and the FastBill provider
		// given in the intent.
		FastBillRegistrationFormData saved = (FastBillRegistrationFormData) new FastBillRegistrationFormData(signUp)
				.find("USERNAME=?", new String[] { "anna" });
		assertEquals("s3cret", saved.password);
		assertEquals(FaxFacade.Provider.FASTBILL, saved.provider);
	}
}
