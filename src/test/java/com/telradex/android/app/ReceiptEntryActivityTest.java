/*
 * Drives the receipt entry screen under Robolectric. It clicks keypad buttons to build an amount,
 * picks a currency first with a toggle and then with the spinner, and checks that OK finishes with
 * RESULT_OK and returns the code and amount as the "cy" and "value" extras. The result intent is
 * read only after the spinner change has been delivered by idling the main looper, so the steps
 * must keep this order.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.telradex.android.widget.AppResources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class ReceiptEntryActivityTest {

    @Test
    public void keypadAmountAndChosenCurrencyAreReturned() {
        ReceiptEntryActivity entry = Robolectric.setupActivity(ReceiptEntryActivity.class);
        // The keys 1, 2, decimal, 5, 0, 7 give "12.50" and not "12.507": the assertion shows the
        // display keeps two digits after the decimal point and drops the last key.
        for (int key : new int[] { Ids.button_1, Ids.button_2, Ids.button_decimal, Ids.button_5, Ids.button_0, Ids.button_7 }) {
            entry.findViewById(key).performClick();
        }
        assertEquals("12.50", ((TextView) entry.findViewById(Ids.text_value)).getText().toString());

        entry.findViewById(Ids.toggle_gbp).performClick();
        Spinner currencies = (Spinner) entry.findViewById(Ids.currency_spinner);
        assertEquals("British Pound GBP", currencies.getSelectedItem());
        // The franc entry is found by its label suffix and not by a fixed index, so the test does
        // not depend on the spinner's order; the loop has no upper bound, so the list must hold an
        // entry ending in " CHF".
        int franc = 0;
        while (!currencies.getItemAtPosition(franc).toString().endsWith(" CHF")) {
            franc++;
        }
        currencies.setSelection(franc);
        // The spinner reports a new selection through a message posted to the main looper; idling
        // delivers it before the currency button's text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CHF", ((TextView) entry.findViewById(Ids.currency_button)).getText().toString());

        entry.findViewById(Ids.button_ok).performClick();
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals("CHF", result.getStringExtra("cy"));
        assertEquals("12.50", result.getStringExtra("value"));
    }
}
