// Stand-in for the in-app billing helper library's helper (obfuscated, not served by any
// registry), which binds the store's billing service. Here it talks to the store stand-in
// (com.android.vending.a.StoreBillingStandIn) in this process: setup succeeds, inventory queries
// answer what the store stand-in holds (unpaid unless a test recorded a purchase).
package com.android.vending.licensing.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.a.StoreBillingStandIn;

import java.util.List;

public class d {

	/** Setup finished. */
	public interface b {
		void a(e result);
	}

	/** Inventory query finished. */
	public interface c {
		void a(e result, f inventory);
	}

	private final Context context;
	private final String appName;
	private boolean debug;
	private String tag = "BillingHelper";
	private boolean setupDone;
	private boolean disposed;

	public d(Context context, String appName) {
		this.context = context;
		this.appName = appName;
	}

	/** Debug logging on or off, under the given tag. */
	public void a(boolean debug, String tag) {
		this.debug = debug;
		this.tag = tag;
	}

	/** Starts the setup: connects to the store stand-in. */
	public void a(b listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("setup already done");
		}
		setupDone = true;
		log("Setup for " + appName + " in " + context.getPackageName());
		if (listener != null) {
			// The library binds the billing service and answers asynchronously, possibly with
			// billing unavailable; here success always comes at once.
			listener.a(new e(0, "connected to the store stand-in"));
		}
	}

	/** Queries the owned items and, if asked, the details of the given SKUs. */
	public void a(boolean querySkuDetails, List<String> moreSkus, c listener) {
		checkNotDisposed();
		if (!setupDone) {
			throw new IllegalStateException("inventory query before setup");
		}
		f inventory = StoreBillingStandIn.queryInventory(querySkuDetails, moreSkus);
		log("Inventory: " + inventory.b().size() + " owned");
		if (listener != null) {
			// The library's async query runs on a worker thread and posts to the UI thread; here
			// the listener runs before this method returns.
			listener.a(new e(0, "inventory queried"), inventory);
		}
	}

	/** Handles a purchase flow's activity result; none is ever started here, so none is handled. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Disconnects. */
	public void a() {
		setupDone = false;
		disposed = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("helper disposed");
		}
	}

	private void log(String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
