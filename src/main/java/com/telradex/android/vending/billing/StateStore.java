/*
 * Each call to record stores the current wall-clock time in milliseconds under the event name in a
 * private preferences file, replacing the earlier time for that event.
 */
package com.telradex.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when a billing event (e.g. "restored") last happened, in the app's preferences.
 */
@Deprecated
public class StateStore {

        private final SharedPreferences preferences;

        public StateStore(Context context) {
                preferences = context.getSharedPreferences("billing_state", Context.MODE_PRIVATE);
        }

        public void record(String event) {
                // commit blocks the calling thread until the write has finished.
                preferences.edit().putLong(event, System.currentTimeMillis()).commit();
        }
}
