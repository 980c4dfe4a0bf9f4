/*
 * Logs an uncaught throwable with heap figures through the given logger, then hands the same
 * thread and throwable on to the default handler that was in place when this class was loaded.
 * Separately, static helpers show a confirm dialog where either button kills the current process,
 * and the confirm button first launches the support-request activity class held in a mutable
 * static field.
 */
package com.telradex.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Debug;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final Class<? extends LogWriter> loggerClass = FileLogWriter.class;
	public static Class<? extends SupportRequestActivity> supportActivity = SupportRequestActivity.class;

	/**
	 * Read once at class initialization, which happens before any instance exists, so it holds the
	 * handler installed before this one rather than this handler itself.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private FxLog logger;

	public CrashHandler(FxLog logger) {
		this.logger = logger;
	}

	/**
	 * Logging is wrapped so that any failure there still lets the throwable reach the default
	 * handler.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		try {
			// log the exception and the memory state
			logger.error("Uncaught exception in Thread " + t.getName(), e);
			logger.debug("Runtime.maxMemory: " + Runtime.getRuntime().maxMemory() + ", "
					+ "Native heap size: " + Debug.getNativeHeapSize() + ", " + "free: "
					+ Debug.getNativeHeapFreeSize());
			logger.debug("Free Java Heap: " + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().freeMemory()));
		} catch (Throwable ignore) {
			// logging should never produce an exception, even if there are problems like missing device memory.
		}

		// pass the exception to the default handler
		CrashHandler.defaultHandler.uncaughtException(t, e);
	}

	public static void showPanicDialog(final Context context) {
		final String title = context.getString(AppResources.StringRes.panic_title);
		final String message = context.getString(AppResources.StringRes.panic_message);

		OnClickListener confirm = new OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Issued before killApp, while the process is still alive to hand the intent to
				// the system.
				startSupportRequest(context);
				dialog.cancel();
				killApp();
			}
		};

		OnClickListener cancel = new OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				killApp();
			}
		};
		DialogHelper di = new DialogHelper(context);
		di.showConfirm(title, message, confirm, cancel);
	}

	public static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void startSupportRequest(Context context) {
		Intent intent = new Intent();
		// The target class comes from a public non-final static field, so other code can swap the
		// support screen before this runs.
		intent.setClass(context, supportActivity);
		context.startActivity(intent);
	}
}
