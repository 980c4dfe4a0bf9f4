package com.telradex.android.fax.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telradex.android.app.SplashScreenActivity;
import com.telradex.android.fax.AppResources.DrawableIds;
import com.telradex.android.widget.UpdateChecker;

/**
 * Start screen of the fax app. It hands over to MainFaxActivity and makes its update check from
 * this activity.
 */
public class FaxSplashScreenActivity extends SplashScreenActivity {
	@Override
	protected int getPortraitImageResource() {
		return DrawableIds.splash_screen;
	}

	@Override
	protected int getMinimumDisplayMillis() {
		return 1500;
	}

	@Override
	protected Class<? extends Activity> getNextActivityClass() {
		return MainFaxActivity.class;
	}

	public String getAppPackageName() {
		return "com.telradex.android.fax";
	}

	/**
	 * The store page of this app, which the update dialog offers.
	 */
	@Override
	public String getUpdateUrl() {
		return "market://details?id=" + getAppPackageName();
	}

	@Override
	protected UpdateChecker createUpdateChecker() {
		UpdateChecker checker = new UpdateChecker(this);
		checker.setAppId(getAppPackageName());
		return checker;
	}

	/**
	 * The base class hands the splash to the update checker; the check then starts the wait
	 * (and the PIN check) or shows the update message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (updateChecker != null) {
			updateChecker.startUpdateCheck();
		}
	}

}
