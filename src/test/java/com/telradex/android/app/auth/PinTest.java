/*
 * Exercises PIN security through the settings preferences and the keypad screens: setting a PIN by
 * entering it and confirming it, removing it, changing it, the start-up check, and the lockout
 * after repeated wrong PINs. Under Robolectric, screens only record the intents they start, so
 * each step takes the recorded intent and builds the next activity from it with open, then enters
 * digits with type. The stored PIN lives in the default shared preferences under "pin". The
 * wrong-attempt count is a static field of PinCheckActivity, and setUp zeroes it so every test
 * starts without failed attempts.
 */
package com.telradex.android.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.telradex.android.app.FrameTestApplication;
import com.telradex.android.app.SmartPreferenceActivity;
import com.telradex.android.preference.EditPinPreference;
import com.telradex.android.preference.NewPinPreference;
import com.telradex.android.widget.AppResources;
import com.telradex.android.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class PinTest {

    /** Settings screen as the apps make it, on the fax app's preference XML. */
    public static class Settings extends SmartPreferenceActivity {
        @Override
        protected int getPreferencesResource() {
            return R.xml.app_prefs;
        }
    }

    /**
     * Indexed by digit value, so KEYS[3] is numpad3 and type can turn a character into its button
     * by subtracting '0'.
     */
    private static final int[] KEYS = { AppResources.id.numpad0, AppResources.id.numpad1, AppResources.id.numpad2,
            AppResources.id.numpad3, AppResources.id.numpad4, AppResources.id.numpad5, AppResources.id.numpad6,
            AppResources.id.numpad7, AppResources.id.numpad8, AppResources.id.numpad9 };

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PinCheckActivity.failedAttempts = 0;
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist and can be
     * clicked at once.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity keypad, String pin) {
        for (char digit : pin.toCharArray()) {
            // For '7', '7' - '0' = 7 picks numpad7; a character that is not a digit gives an index
            // outside KEYS and throws ArrayIndexOutOfBoundsException.
            keypad.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    @Test
    public void newPinIsTypedTwiceThenStoredAndRemovedAgainWithTheRightPin() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        NewPinPreference newPin = (NewPinPreference) settings.findPreference("newPinPreferenceKey");
        // On fresh preferences no PIN is stored, so the switch starts off.
        assertFalse(newPin.isChecked());
        newPin.onClick();
        ShadowActivity.IntentForResult set = shadowOf(settings).getNextStartedActivityForResult();
        // Clicking the switch starts the PIN set screen for a result with request code 100.
        assertEquals(100, set.requestCode);

        PinSetActivity pinSet = open(PinSetActivity.class, set.intent);
        type(pinSet, "1357");
        // After four digits the set screen starts the confirmation screen, and repeating the same
        // four digits stores the PIN and closes that screen.
        PinCheckActivity confirm = open(PinCheckActivity.class, shadowOf(pinSet).getNextStartedActivity());
        type(confirm, "1357");
        assertEquals("1357", prefs.getString("pin", null));
        assertTrue(confirm.isFinishing());

        // the switch now asks for the PIN; the right one turns PIN security off
        settings = Robolectric.setupActivity(Settings.class);
        newPin = (NewPinPreference) settings.findPreference("newPinPreferenceKey");
        assertTrue(newPin.isChecked());
        newPin.onClick();
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        PinCheckActivity remove = open(PinCheckActivity.class, check);
        type(remove, "1357");
        ShadowActivity result = shadowOf(remove);
        // Robolectric does not pass the check screen's result back by itself, so it is handed to
        // settings here; on that result settings clears the stored PIN.
        shadowOf(settings).receiveResult(check, result.getResultCode(), result.getResultIntent());
        assertNull(prefs.getString("pin", null));
    }

    @Test
    public void wrongPinResetsTheDotsAndTheRightOneOpensTheChange() {
        prefs.edit().putString("pin", "1357").commit();
        Settings settings = Robolectric.setupActivity(Settings.class);
        ((EditPinPreference) settings.findPreference("editPinPreferenceKey")).onClick();
        PinCheckActivity check = open(PinCheckActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);

        type(check, "2468");
        // A wrong four-digit PIN keeps the check screen open, clears the first entry dot and
        // leaves the keypad showing for another try.
        assertFalse(check.isFinishing());
        assertEquals(View.INVISIBLE, check.findViewById(AppResources.id.passpoint1_image).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(AppResources.id.button_dial_ll).getVisibility());
        type(check, "1357");
        // The right PIN goes on to PinSetActivity, where the new PIN is chosen.
        assertEquals(PinSetActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartUpCheckAsksForThePinWithoutAskingToConfirmIt() {
        prefs.edit().putString("pin", "1357").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinCheckActivity.class)
                .putExtra("pinCheckOnlyMode", true).putExtra("exitOnBack", true);
        PinCheckActivity check = open(PinCheckActivity.class, intent);
        // In check-only mode the prompt is the plain "Enter your PIN", with no confirmation step.
        assertEquals("Enter your PIN", ((TextView) check.findViewById(AppResources.id.enter_pass_text)).getText().toString());
    }

    @Test
    public void tenWrongPinsLockTheKeypadAndThenBlock() {
        prefs.edit().putString("pin", "1357").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinCheckActivity.class).putExtra("pinCheckOnlyMode", true);
        PinCheckActivity check = open(PinCheckActivity.class, intent);
        // Six wrong PINs in a row.
        for (int attempt = 1; attempt <= 6; attempt++) {
            type(check, "2468");
        }
        // from the sixth wrong PIN on the keypad waits out a penalty
        assertEquals(View.INVISIBLE, check.findViewById(AppResources.id.button_dial_ll).getVisibility());
        // Five more wrong entries, eleven in all, are typed through performClick, which calls the
        // click listeners even while the keypad container is hidden.
        for (int attempt = 7; attempt <= 11; attempt++) {
            type(check, "2468");
        }
        assertEquals(PinBlockedActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
        // Building the blocked screen with an empty intent shows that it sets up without any
        // extras.
        open(PinBlockedActivity.class, new Intent());
    }
}
