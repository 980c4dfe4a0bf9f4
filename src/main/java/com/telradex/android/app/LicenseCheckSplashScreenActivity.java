/*
 * Holds the splash screen until a `LicenseChecker`, built from the subclass's policy and public
 * key, reports through `LicenseCallback`. `allow` sets `licensed`, which `isMinimumTimeElapsed`
 * requires. A denial is accepted when no network is available and otherwise shows a
 * purchase-or-exit dialog. An application error shows the panic dialog instead. No timestamp is
 * kept, so the offline allowance applies on every launch without limit.
 */
package com.telradex.android.app;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Policy;
import com.telradex.android.platform.BuyIntentFactory;
import com.telradex.android.resources.CommonResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public abstract class LicenseCheckSplashScreenActivity extends SplashScreenActivity {
	private static final FxLog LOG = LogFactory.getLogger(LicenseCheckSplashScreenActivity.class);
	/**
	 * Set to true only by `allow` or by an offline denial, and never reset.
	 */
	private boolean licensed = false;
	private LicenseCheckerCallback licenseCallback;

	private LicenseChecker licenseChecker;
	
	private Policy licensePolicy;
	
	/**
	 * Created in `onCreate`, so runnables posted through it, such as the one in
	 * `showUnlicensedDialog`, run on the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.info("BuildConfig.DEBUG licensing=false");
		// create state
		licenseCallback = new LicenseCallback();
		
		licensePolicy = getLicensePolicy();
		licenseChecker = new LicenseChecker(this, licensePolicy, getPublicKey());
		handler = new Handler();
		
		// allow access if licensed
		licenseChecker.checkAccess(licenseCallback);
	}
	

	
	/** The splash moves on only once the app is licensed (or allowed offline). */
	@Override
	protected boolean isMinimumTimeElapsed() {
		return licensed && super.isMinimumTimeElapsed();
	}

	abstract protected Policy getLicensePolicy();
	
	abstract protected String getPublicKey();

	private class LicenseCallback implements LicenseCheckerCallback {
		
		public void allow() {
			LOG.info("App is licensed.");
			licensed = true;
		}

		/**
		 * A connecting network counts as available, so a denial while a network is still coming up
		 * shows the dialog rather than allowing offline use. If the activity is already finishing,
		 * nothing happens and `licensed` stays false.
		 */
		public void dontAllow() {
			LOG.error("App is NOT licensed.");
			// if there is no network - we don't check
			if (!isNetworkAvailable()) {
				LOG.warn("allow to gracefully use App offline");
				licensed = true;
			}
			else if (!isFinishing()) {
				showUnlicensedDialog();
			}
		}

		public void applicationError(ApplicationErrorCode reason) {
			LOG.error("Application error during license check: " + reason);
			CrashHandler.showPanicDialog(LicenseCheckSplashScreenActivity.this);
		}
		
		private void showUnlicensedDialog() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// while the dialog is up the splash must not move on (as with the update dialog)
					if (waitThread != null) {
						waitThread.interrupt();
					}
					scheduleSplashEnd(LicenseCheckSplashScreenActivity.this, false);
			
					OnClickListener buyListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// close the activity
							finish();
		
							// launch the buying part
							Intent intent = BuyIntentFactory
									.buildMarketIntent(LicenseCheckSplashScreenActivity.this,
											getPackageName());
							// `finish` above only marks the activity for closing, so it can still
							// start the store intent.
							startActivity(intent);
						}
					};
					OnClickListener exitListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					};
		
					Builder builder = new AlertDialog.Builder(
							LicenseCheckSplashScreenActivity.this);
					String title = getString(CommonResources.StringRes.not_licensed_title);
					String message = getString(CommonResources.StringRes.not_licensed_message);
					// Not cancelable, so back cannot dismiss it; both buttons finish the activity.
					builder.setTitle(title).setMessage(message).setCancelable(false)
							.setPositiveButton(CommonResources.StringRes.buy_app, buyListener)
							.setNegativeButton(CommonResources.StringRes.exit, exitListener);
					Dialog dialog = builder.create();
					dialog.show();
				}
			});

		}

	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A null `NetworkInfo`, meaning no active network, is treated as offline.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
