/*
 * Holds the splash screen until the app counts as licensed: `licensed` starts false, and
 * `isMinimumTimeElapsed` keeps the splash waiting until a callback sets it. `onCreate` builds a
 * `b` from the package name and the subclass's salt, policy and public key, and passes it a
 * `PitLicenseCallback`. That callback stores each success as a timestamp in private preferences.
 * In `b()` and for one error reason in `a(a_2)`, it accepts any success younger than two days and
 * otherwise posts a `LicenseVerifyTask` that asks the license server. A failed or negative server
 * answer shows a dialog offering purchase or exit.
 */
package com.telradex.android.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.Policy;

import com.telradex.android.platform.BuyIntentFactory;
import com.telradex.android.resources.CommonResources;
import com.telradex.license.rest.client.LicenseChecker;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import de.androidpit.a.a_2;
import de.androidpit.a.b;
import de.androidpit.a.c;

public abstract class LicenseCheckPitSplashScreenActivity extends SplashScreenActivity {
	private static final FxLog LOG = LogFactory.getLogger(LicenseCheckPitSplashScreenActivity.class);
	/**
	 * Set to true only by the callback and never reset, so once true it stays true for the life of
	 * the activity.
	 */
	private boolean licensed = false;
	private c licenseCallback;

	private b licenseChecker;
	
	private Policy licensePolicy;
	
	/**
	 * Created in `onCreate` on the UI thread, so anything posted through it runs there;
	 * `runVerification` and `a(a_2)` rely on this.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create state
		licenseCallback = new PitLicenseCallback();
		
		licensePolicy = getLicensePolicy();
		// The subclass hooks `getLicensePolicy`, `getSalt` and `getPublicKey` are called here,
		// during `onCreate`, so they must not depend on state set up later.
		licenseChecker = new b(this, getPackageName(), getSalt(), licensePolicy, getPublicKey());
		handler = new Handler();
		
		// allow access if licensed
		licenseChecker.a(licenseCallback);
	}
	
	@Override
	protected void onStop() {
		LOG.info("splash onStop()");
		if (licenseChecker != null) {
			licenseChecker.a(this);
		} else {
			LOG.warn("onStop() no checker");
		}
			
		super.onStop();
	}
	
	/** The splash moves on only once the app is licensed (or within the grace time). */
	@Override
	protected boolean isMinimumTimeElapsed() {
		return licensed && super.isMinimumTimeElapsed();
	}

	abstract protected String getSalt();
	
	abstract protected Policy getLicensePolicy();
	
	abstract protected String getPublicKey();

	/**
	 * Returns the telephony device id
	 */
	protected String getDeviceId2() {
		// The telephony service's device id is sent to the server check as the device identifier.
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * Returns the first GMail account name, if available, otherwise the name
	 * of the first account, or null if there is no account.
	 */
	protected String getAccountName() {
		// Accounts are scanned in order, and the first whose name contains a gmail or googlemail
		// domain wins. Only when none match is `accounts[0]` returned; for example, with a work
		// account first and a gmail one second, the second is returned.
		Account[] accounts = AccountManager.get(this).getAccounts();
		// Check if there are accounts on the phone

		if (accounts == null || accounts.length == 0) {
			return null;
		} else {
			// select best accounts - recall that there is at least ONE
			for (Account a : accounts) {
				String name = a.name;
				if (name.contains("@googlemail") || name.contains("@gmail"))
					return name;
			}
		}

		return accounts[0].name;
	}

	/**
	 * `doInBackground` never throws: any `Throwable` becomes its return value, so `onPostExecute`
	 * always receives either a `Throwable` or the `Boolean` from `checkResources`.
	 */
	private class LicenseVerifyTask extends
			AsyncTask<Object, Void, Object> {
		/** {@inheritDoc} */
		@Override
		protected Object doInBackground(Object... objects) {
			Object result = null;
			Context c = (Context) objects[0];
			// The argument order is fixed by `runVerification`: the `Context` first, then the
			// callback that receives the outcome.
			PitLicenseCallback llv = (PitLicenseCallback) objects[1];
			// Kept in a field because `onPostExecute`, which runs later on the UI thread, is
			// handed only the result.
			this.callback = llv;
			try {
				// check the 3rd level of licensing - the license server
				LicenseChecker licenseChecker = new LicenseChecker(
						getPackageName(), null);
				result = licenseChecker.checkResources(getDeviceId2(),
						getPackageName(), getAccountName());
			} catch (Throwable e) {
				result = e;
			}
			return result;
		}
		private PitLicenseCallback callback;

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Object result) {
			LOG.debug("r=" + result);
			// An exception and a false answer both end in the same purchase-or-exit dialog, and
			// neither sets `licensed`, so the splash stays held.
			if (result instanceof Throwable) {
				LOG.warn("when trying 3rd level lic", (Throwable)result);
				// show the dialog, but only if the activity is not finishing.
				if (!isFinishing())
					callback.showUnlicensedDialog();
			} else {
				Boolean licensedStatus = (Boolean) result;
				// Only a true answer goes through `callback.a()`, which also refreshes the stored
				// success timestamp.
				if (licensedStatus)
					this.callback.a();
				else {
					LOG.error("App is NOT licensed.");
					// show a dialog that does not have the
					// "retry" button
					if (!isFinishing())
						callback.showUnlicensedDialog();
				}
			}
		}
	}

	/**
	 * The callbacks handed to `licenseChecker` in `onCreate`: `a()` records a success, while `b()`
	 * and `a(a_2)` choose between the two-day grace window and a server check.
	 */
	private class PitLicenseCallback implements c {
		


		/**
		 * Posting through `handler` means the `AsyncTask` is always executed from the UI thread,
		 * whichever thread calls this method.
		 */
		private void runVerification(final Context c,
				final PitLicenseCallback llv) {
			// start the 3rd level check via the handler
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 3rd level checking
					new LicenseVerifyTask().execute(c, llv);
				}
			});
		}

		
		/**
		 * Sets `licensed` and stores the current time under `LP` in the private preferences
		 * `DePit`; `b()` and `a(a_2)` measure their two-day window against this value, and
		 * `commit` writes it synchronously.
		 */
		public void a() {
			LOG.info("App is licensed.");
			licensed = true;
			
			// write timestamp to disk
			SharedPreferences myPrefs = getSharedPreferences("DePit",
					MODE_PRIVATE);
			final SharedPreferences.Editor editor = myPrefs.edit();
			long t = System.currentTimeMillis();
			editor.putLong("LP", t);
			editor.commit();
			LOG.debug("FX set t=" + t);
		}

		// Not licensed: accept within two days of the last successful
		// check, otherwise verify with the license server.
		public void b() {
			SharedPreferences myPrefs = getSharedPreferences("DePit",
					MODE_PRIVATE);

			// A missing `LP` reads as 0, so on a first run `s` equals the current epoch time, far
			// past the window, and the server check is forced.
			final long t = myPrefs.getLong("LP", 0);
			LOG.debug("FX t?=" + t);
			long s = System.currentTimeMillis();
			// The window is 2*24*60*60*1000 = 172,800,000 ms. A success stored 30 hours ago gives
			// s = 108,000,000, which passes; one from 50 hours ago gives 180,000,000, which does
			// not.
			s -= t;
			// if the last successful check is older than two days, then
			// verify again.
			if (s < 2 * 24 * 60 * 60 * 1000) {
				LOG.info("NOT licensed but OK");
				licensed = true;
	
			} else {
				// if the ask failed, then it will NOT be licensed
				runVerification(LicenseCheckPitSplashScreenActivity.this, this);
			}
		}

		/**
		 * Only `ERROR_COMMUNICATING_WITH_APPCENTER_0111` gets the grace window and server
		 * fallback; every other reason goes straight to the panic dialog and leaves `licensed`
		 * false.
		 */
		public void a(a_2 reason) {
			LOG.error("Application error during license check: "
					+ reason);
			// check if we had a successful license in the last two days, if
			// yes we are good.
			if (reason == a_2.ERROR_COMMUNICATING_WITH_APPCENTER_0111) {
				SharedPreferences myPrefs = getSharedPreferences("DePit",
						MODE_PRIVATE);

				final long t = myPrefs.getLong("LP", 0);
				LOG.debug("FX2 t?=" + t);
				long s = System.currentTimeMillis();
				s -= t;
				// if the last successful check is older than two days, then
				// verify again.
				if (s < 2 * 24 * 60 * 60 * 1000) {
					LOG.info("NOT licensed but OK");
					licensed = true;
				} else {
					// run network based verification
					// if the ask failed, then it will NOT be licensed
					runVerification(LicenseCheckPitSplashScreenActivity.this, this);
				}
			} else {
				// Posted through `handler` so the panic dialog is shown on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CrashHandler.showPanicDialog(LicenseCheckPitSplashScreenActivity.this);
					}
				});
			}
		}

		/**
		 * Called only from `onPostExecute`, which already runs on the UI thread, so this method
		 * builds the dialog directly without posting through `handler`.
		 */
		private void showUnlicensedDialog() {
			// while the dialog is up the splash must not move on (as with the update dialog)
			if (waitThread != null) {
				waitThread.interrupt();
			}
			scheduleSplashEnd(LicenseCheckPitSplashScreenActivity.this, false);
			OnClickListener buyListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// close the activity
					finish();

					// launch the buying part
					Intent intent = BuyIntentFactory
							.buildMarketIntent(LicenseCheckPitSplashScreenActivity.this,
									getPackageName());
					// `finish` above only marks the activity for closing, so it can still launch
					// the store intent built by `BuyIntentFactory`.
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
					LicenseCheckPitSplashScreenActivity.this);
			String title = getString(CommonResources.StringRes.not_licensed_title);
			String message = getString(CommonResources.StringRes.not_licensed_message);
			// Not cancelable, so back cannot dismiss it; both buttons finish the activity, and the
			// buy button then launches the store.
			builder.setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton(CommonResources.StringRes.buy_app, buyListener)
					.setNegativeButton(CommonResources.StringRes.exit, exitListener);
			Dialog dialog = builder.create();
			dialog.show();
		}

	}
}
