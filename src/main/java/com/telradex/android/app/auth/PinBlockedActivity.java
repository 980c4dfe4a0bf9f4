/*
 * Shows the blocked layout as its whole content and does nothing else: it has no input handling
 * and no way back to the keypad of its own.
 */
package com.telradex.android.app.auth;

import android.app.Activity;
import android.os.Bundle;

import com.telradex.android.resources.Resources2;

/**
 * Shown in place of the PIN keypad after too many wrong PINs.
 */
public class PinBlockedActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.LayoutRes.blocked);
    }
}
