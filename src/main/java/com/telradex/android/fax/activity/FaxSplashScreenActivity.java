package com.telradex.android.fax.activity;

import android.app.Activity;

import com.telradex.android.app.SplashScreenActivity;
import com.telradex.android.fax.AppResources.DrawableIds;
import com.telradex.android.widget.UpdateChecker;

/**
 * Start screen of the fax app. It hands over to MainFaxActivity and makes its update check from
 * this activity.
 */
public class FaxSplashScreenActivity extends SplashScreenActivity {
	@Override
	protected int getSplashImage() {
		return DrawableIds.splash_screen;
	}

	@Override
	protected int getSplashDuration() {
		return 1500;
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return MainFaxActivity.class;
	}

	@Override
	public String getAppPackageName() {
		return "com.telradex.android.fax";
	}

	@Override
	protected UpdateChecker createUpdateChecker() {
		return new UpdateChecker(this);
	}

}
