package com.telradex.android.fax.activity;

import android.os.Bundle;

import com.telradex.android.app.HelpActivity;
import com.telradex.android.fax.activity.settings.MainPreferenceActivity;

/**
 * Help screen of the fax app.
 * 
 */
public class FaxHelpActivity extends HelpActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Lets the help screen open the main preferences, like the other fax screens.
        setLaunchActivity(MainPreferenceActivity.class);
	}

}
