/*
 * Verifies an entered four-digit PIN on the keypad screen it inherits, either against the PIN
 * stored in default shared preferences or against a freshly chosen PIN passed in the intent, which
 * it saves on success in the set flow. Wrong entries clear the dots and, outside the set flow, are
 * counted in static fields: from the sixth miss a five-second PenaltyTimer hides the keypad, and
 * the eleventh miss opens PinBlockedActivity. The remaining penalty is written as an absolute
 * deadline in onPause and turned back into a countdown in onResume. prefs is loaded in onResume,
 * so it must have run before any PIN is completed.
 */
package com.telradex.android.app.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class PinCheckActivity extends PinSetActivity {

    static private final FxLog log = LogFactory.getLogger(PinCheckActivity.class);
    boolean blocked = false;
    /**
     * Set true by lockWithShake and false when the PenaltyTimer finishes.
     */
    protected static boolean penaltyActive = false;
    private static boolean verifyEnabled = true;
    private PenaltyTimer penaltyTimer;
    SharedPreferences prefs;
    TextView messageText;
    LinearLayout keypad;
    ImageView lockImage;
    long startTime;
    /**
     * Static, so the failure count and remaining penalty carry over to a new instance of this
     * activity within the same process; the penalty also goes to preferences to outlast the
     * process.
     */
    protected static int failedAttempts = 0;
    protected static long penaltyRemaining = 0;

    private boolean exitOnBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        keypad = (LinearLayout) findViewById(AppResources.id.button_dial_ll);
        lockImage = (ImageView) findViewById(AppResources.id.lock_image);
        messageText = (TextView) findViewById(AppResources.id.enter_pass_text);

    	startTime = System.currentTimeMillis();

    	// 1111 is the marker PinSetActivity puts in checkAfterSet when it hands over a newly
    	// chosen PIN for confirmation; the launching intent must carry an extras bundle here.
    	int checkAfterSet = getIntent().getExtras().getInt("checkAfterSet", 0);
        if(checkAfterSet == 1111)
        	messageText.setText(AppResources.StringRes.enter_pass_text2);

		exitOnBack = getIntent().getExtras().getBoolean("exitOnBack");
    }

    /**
     * Runs from the inherited onCreate right after setContentView, so the default prompt is
     * replaced by the confirmation text; onCreate here may then replace it again for the set flow.
     */
    @Override
	protected void showPrompt() {
		super.showPrompt();

		TextView textView = (TextView) findViewById(AppResources.id.enter_pass_text);
		textView.setText(getResources()
				.getString(AppResources.StringRes.confirm_password));
    }

    /**
     * The preference holds an absolute deadline in milliseconds, so subtracting the current time
     * gives what is left: saved at time 10,000 with 3,000 left it reads 13,000, and resuming at
     * 11,000 restarts a 2,000 ms penalty. A past deadline, or the 0 written by onFinish, gives a
     * negative period and leaves the keypad alone.
     */
    private void restorePenalty() {
        long lastPenaltyTime = prefs.getLong("penaltyTime", 0);
        long penaltyPeriod = lastPenaltyTime - System.currentTimeMillis();
        if(penaltyPeriod > 0) {
            hideKeypad();
            startPenalty(penaltyPeriod);
        }
    }

    @Override
    protected void onPause() {
        // With no penalty running penaltyRemaining is 0, so the stored deadline equals the current
        // time and restorePenalty later finds nothing left; commit writes synchronously before the
        // activity goes to the background.
        long time = System.currentTimeMillis() + penaltyRemaining;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("penaltyTime", time);
        editor.commit();
        // Cancelled so it cannot tick or call showKeypad while paused; onResume starts a new timer
        // from the stored deadline.
        if(penaltyTimer != null) {
            penaltyTimer.cancel();
            penaltyTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        restorePenalty();
        super.onResume();
    }

    /**
     * Any running timer is replaced so only one countdown updates penaltyRemaining; it ticks once
     * per second.
     */
    protected void startPenalty(long penaltyPeriod) {
        if(penaltyTimer != null)
            penaltyTimer.cancel();
        penaltyTimer = new PenaltyTimer(penaltyPeriod, 1000);
        penaltyTimer.start();
    }

    /**
     * Counts down a penalty: ticks feed penaltyRemaining for onPause, and the finish clears the
     * stored deadline and brings the keypad back.
     */
    public class PenaltyTimer extends CountDownTimer {

        public PenaltyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // remember the remaining time so onPause can persist it
            PinCheckActivity.penaltyRemaining = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            penaltyActive = false;
            penaltyRemaining = 0;
            SharedPreferences.Editor editor = prefs.edit();
            // Writing 0 makes the next restorePenalty compute a negative period.
            editor.putLong("penaltyTime", penaltyRemaining);
            editor.commit();
            showKeypad();
        }

    }

    /**
     * In check-only mode the typed pin is compared with the stored one; otherwise it must equal
     * completePin, which PinSetActivity passes in the set flow. A match resets the failure count
     * and finishes with RESULT_OK, or in edit mode opens PinSetActivity to choose a new PIN.
     */
    @Override
    public void onPinComplete() {
        boolean checkOnlyMode = getIntent().getExtras().getBoolean("pinCheckOnlyMode", false);
        boolean editCheckMode = getIntent().getExtras().getBoolean("editCheckMode", false);
        String completePin = getIntent().getExtras().getString("completePin");

        // A mismatch in check-only mode falls through to the completePin comparison, which fails
        // when no completePin extra was given.
        if(prefs.getString("pin", "").equals(pin) && checkOnlyMode) {

            failedAttempts = 0;
            if(editCheckMode) {
                log.debug("pin OK for checkOnlyMode && editCheckMode");
                startActivity(new Intent(this.getApplicationContext(), PinSetActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                log.debug("pin OK for checkOnlyMode");
                setResult(RESULT_OK, getIntent());
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {

            if(completePin != null && completePin.equals(pin)) {

                // Only in the set flow is the confirmed PIN written to preferences.
                if(getIntent().getExtras().getInt("checkAfterSet", 0) == 1111) {
                    log.debug("pin OK for checkAfterSet-mode");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pin", pin);
                    editor.commit();
                } else {
                    log.debug("pin OK result w/o pin set");
                }

                failedAttempts = 0;
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                log.debug("pin wrong");
                // reset passpoints
                cursor = 0;
                // A fresh array of the same length wipes the typed digits, and updatePinDots(-1)
                // then hides every dot.
                pinChars = new char[pinChars.length];

                pin = "";

                updatePinDots(-1);
                resetWithShake();

                int delays[] = {0, 0, 0, 0, 0, 15, 30, 45, 60, 75, 90, 105};
                // The array is indexed by the count before it is incremented: counts 0 to 4 only
                // shake, 5 to 9 lock for 5 seconds, and 10 runs past the end, which is caught to
                // reset the count and open PinBlockedActivity.
                try {
                    // penalty in seconds per failed attempt; past the end the pin is blocked
                    int delay = (new int[] {0, 0, 0, 0, 0, 5, 5, 5, 5, 5})[failedAttempts];
                    if(delay == 0)
                        resetWithShake();
                    else {
                        lockWithShake();
                        startPenalty(delay * 1000);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Intent intent = new Intent(this, PinBlockedActivity.class);
                    failedAttempts = 0;
                    startActivity(intent);
                    finish();
                }

                // In the set flow a wrong confirmation is never counted, so the index stays 0 and
                // it can neither lock nor block.
                if(getIntent().getExtras().getInt("checkAfterSet", 0) != 1111)
                    failedAttempts ++;
            }
        }
    }

    public void resetWithShake() {
        Animation shake = AnimationUtils.loadAnimation(this, AppResources.anim.shake);
        findViewById(AppResources.id.passwordimage_header_rl).startAnimation(shake);
        showKeypad();
    }

    /**
     * Marks the penalty active and swaps the keypad for the lock image; startPenalty is called
     * next to bring the keypad back later.
     */
    public void lockWithShake() {
        penaltyActive = true;
        Animation shake = AnimationUtils.loadAnimation(this, AppResources.anim.shake);
        findViewById(AppResources.id.passwordimage_header_rl).startAnimation(shake);
        hideKeypad();
    }

    /**
     * Reverse of hideKeypad; also sets blocked when exactly ten failures are counted.
     */
    protected void showKeypad() {
        messageText.setVisibility(View.VISIBLE);
        keypad.setVisibility(View.VISIBLE);
        lockImage.setVisibility(View.INVISIBLE);
        if(PinCheckActivity.failedAttempts == 10)
            blocked = true;
    }
    protected void hideKeypad() {
        messageText.setVisibility(View.INVISIBLE);
        keypad.setVisibility(View.INVISIBLE);
        lockImage.setVisibility(View.VISIBLE);
    }

	@Override
	public void onBackPressed() {
		// With exitOnBack the user must confirm in a dialog: Yes finishes with RESULT_CANCELED, No
		// only closes the dialog.
		if(exitOnBack) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							setResult(RESULT_CANCELED);
							dialog.dismiss();
							finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(AppResources.StringRes.close_app_confirm)
				.setPositiveButton(AppResources.StringRes.yes, dialogClickListener)
				.setNegativeButton(AppResources.StringRes.no, dialogClickListener).show();
		} else {
			super.onBackPressed();
		}
	}
}
