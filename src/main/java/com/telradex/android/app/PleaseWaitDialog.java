/*
 * A progress dialog titled "please wait" that, once started, optionally holds a screen-bright wake
 * lock and starts a worker thread supplied beforehand through setWorker. Cancelling marks the
 * dialog cancelled, interrupts that worker and sets the underlying activity's orientation back to
 * sensor. The wake lock is released when the dialog stops. setWorker must come before the dialog
 * is shown, and since a Thread can be started only once, showing the dialog again with the same
 * worker throws.
 */
package com.telradex.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class PleaseWaitDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
	private static FxLog log = LogFactory.getLogger(PleaseWaitDialog.class);
	protected Thread worker;
	protected Handler handler;
	private PowerManager.WakeLock wakeLock;

	private boolean cancelled = false;
	private boolean acquireWakeLock = true;
	private boolean cancelable = true;
	private boolean keepWakeLock = false;

	public PleaseWaitDialog(Context context) {
		super(context);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setWorker(Thread worker) {
		this.worker = worker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Context ctx = getContext();
		setTitle(ctx.getString(AppResources.StringRes.please_wait));
		setOnCancelListener(this); // default
		// The flag follows setCancelable, so calling setCancelable(false) before the first show
		// leaves out the cancel button.
		if (cancelable) {
			setCancelable(true);
			setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(AppResources.StringRes.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PleaseWaitDialog.this.cancel();
						}
					});
		}
		// Title and button are set first because super.onCreate builds the layout from them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		this.cancelable = flag;
	}

	@Override
	public void onStart() {
		super.onStart();
		Context ctx = getContext();
		if (ctx instanceof ContextWrapper) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		if (ctx instanceof Activity) {
		}
		if (acquireWakeLock) {
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			// Tagged with the package name and acquired without a timeout, so it stays held until
			// onStop.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ctx.getPackageName());
			wakeLock.acquire();
		}
		if (worker != null) {
			// Started after the wake lock so the work runs with the screen kept on.
			worker.start();
		}
	}

	public void onCancel(DialogInterface arg0) {
		log.debug("PleaseWaitProgressDialog is cancelled.");
		// Subclasses read this through isCancelled to tell a user cancel apart from normal
		// completion.
		cancelled = true;
		if (worker != null) {
			worker.interrupt();
		}
		Context ctx = getContext();
		if (ctx instanceof ContextWrapper) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		if (ctx instanceof Activity) {
			Activity act = (Activity) ctx;
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wakeLock != null) {
			// keepWakeLock is private and never set in this class, so the lock is released on
			// every stop.
			if (!keepWakeLock) {
				wakeLock.release();
			}
		}
	}

	protected boolean isCancelled() {
		return cancelled;
	}

}
