/*
 * Shows a four-dot PIN pad where the user picks a new PIN: digit buttons fill pinChars at cursor,
 * updatePinDots mirrors the count, and the fourth digit triggers onPinComplete. The base version
 * rejects PINs listed in a blacklist array resource and otherwise hands the PIN to
 * PinCheckActivity for a second entry; PinCheckActivity reuses this keypad by overriding
 * showPrompt and onPinComplete. Each edit rebuilds pin from the first cursor characters of
 * pinChars, so the three fields move together.
 */
package com.telradex.android.app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.android.widget.AppResources;

import java.util.Arrays;

public class PinSetActivity extends Activity {

    ImageView passPoints[];
    Button numpadButtons[];
    char pinChars[];
    public String pin;
    public int cursor=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout file to activity
        setContentView(AppResources.layout.pin_set);

        // setContentView must come first because showPrompt looks up its text view; a subclass's
        // override of showPrompt runs here.
        showPrompt();

        applyBackground();

        passPoints = new ImageView[] {
                (ImageView) findViewById(AppResources.id.passpoint1_image),
                (ImageView) findViewById(AppResources.id.passpoint2_image),
                (ImageView) findViewById(AppResources.id.passpoint3_image),
                (ImageView) findViewById(AppResources.id.passpoint4_image)
        };

        // One slot per dot, so the PIN length equals the number of dots, four.
        pinChars = new char[passPoints.length];

        // Array order defines the digit: onclickNumber uses a button's index here as its value, so
        // numpad0 must stay first.
        numpadButtons = new Button[] {
                (Button) findViewById(AppResources.id.numpad0),
                (Button) findViewById(AppResources.id.numpad1),
                (Button) findViewById(AppResources.id.numpad2),
                (Button) findViewById(AppResources.id.numpad3),
                (Button) findViewById(AppResources.id.numpad4),
                (Button) findViewById(AppResources.id.numpad5),
                (Button) findViewById(AppResources.id.numpad6),
                (Button) findViewById(AppResources.id.numpad7),
                (Button) findViewById(AppResources.id.numpad8),
                (Button) findViewById(AppResources.id.numpad9)
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("cursorPosition", cursor);
        outState.putCharArray("pin", pinChars);
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws the dots from the saved cursor and restores the digits; pin is rebuilt on the next
     * edit.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cursor = savedInstanceState.getInt("cursorPosition", 0);
        updatePinDots(cursor);
        pinChars = savedInstanceState.getCharArray("pin");
    }

    public void onclickClose(View v) {
    }

    /**
     * Tiles the background bitmap in both directions to fill the window.
     */
    private void applyBackground() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), AppResources.drawable.repetitive_bg);
        BitmapDrawable bmd = new BitmapDrawable(bm);
        bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        getWindow().setBackgroundDrawable(bmd);
    }

    protected void showPrompt() {
        TextView textView = (TextView) findViewById(AppResources.id.enter_pass_text);

        textView.setText(getResources().getString(
                AppResources.StringRes.enter_pass_text));
    }

    /**
     * Shows the first filledDots dots and hides the rest; a negative count hides all because the
     * second loop starts at 0. For 2, dots 0 and 1 show and dots 2 and 3 hide.
     */
    protected void updatePinDots(int filledDots) {
        for(int i=0; i < filledDots; i++) {
            passPoints[i].setVisibility(View.VISIBLE);
        }
        for(int i=Math.max(filledDots, 0); i < passPoints.length; i++) {
            passPoints[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Steps back one digit, clamped at 0, and clears its slot. The first redraw shows one dot
     * fewer than remain and the second restores the right count when any are left: from 3 digits
     * cursor becomes 2 and the dots show 1 then 2; from 1 digit cursor becomes 0 and
     * updatePinDots(-1) hides all.
     */
    public void onclickBackspace(View v) {
        cursor--;
        if(cursor < 0) {
            cursor = 0;
        }
        updatePinDots(cursor - 1);
        pinChars[cursor] = 0;

        pin = new String(pinChars, 0, cursor);

        if(cursor > 0) {
            updatePinDots(cursor);
        }
    }

    /**
     * Ignores views not in numpadButtons and taps once every slot is full; the button at index 7
     * writes '7'.
     */
    public void onclickNumber(View v) {

        if(v instanceof Button) {
            Button b = (Button) v;
            int number = Arrays.asList(numpadButtons).indexOf(b);
            if(number >=0 && cursor < pinChars.length) {
                pinChars[cursor] = (char) ('0' + number);
                cursor++;
                updatePinDots(cursor);
                pin = new String(pinChars, 0, cursor);
            }
        }

        // pin stays null until the first digit, hence the null check; reaching four characters
        // hands control to onPinComplete, which subclasses override.
        if(pin != null && pin.length() == 4) {
            onPinComplete();
        }
    }

    /**
     * A blacklisted PIN shows a dialog whose OK restarts this activity with a blank pad; the
     * return keeps that PIN from reaching confirmation.
     */
    public void onPinComplete() {

        String[] pinList = getResources().getStringArray(
                AppResources.ArrayRes.pin_blacklist);

        for (int i = 0; i < pinList.length; i++)
            if (pinList[i].equals(pin)) {
                new AlertDialog.Builder(this)
                        .setTitle(
                                getResources().getString(
                                        AppResources.StringRes.insecure_passw))
                        .setMessage(
                                getResources().getString(
                                        AppResources.StringRes.insecure_passw_msg))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                PinSetActivity.class);

                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                return;
            }

        // Hands the PIN to PinCheckActivity, where the 1111 marker makes it save the PIN once it
        // is entered identically again; finishing takes this screen off the back stack.
        Intent intent = new Intent(this, PinCheckActivity.class);
        intent.putExtra("checkAfterSet", 1111);
        intent.putExtra("completePin", pin);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // cancel, return to parent activity
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
