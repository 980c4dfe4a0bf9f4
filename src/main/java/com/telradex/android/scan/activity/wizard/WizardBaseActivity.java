/*
 * Common parent of the wizard screens; its public static field holds the activity class that the
 * completion step navigates back to.
 */
package com.telradex.android.scan.activity.wizard;

import android.app.Activity;
import android.os.Bundle;

public class WizardBaseActivity extends Activity {

    public static Class<? extends Activity> callerActivityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected Class<? extends Activity> getCallerActivityClass() {
        return callerActivityClass;
    }
}
