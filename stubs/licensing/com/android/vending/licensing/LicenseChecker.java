// Stand-in for the licensing library's LicenseChecker (not served by any registry), which asks
// the store's licensing service whether this app is licensed. There is no such service here, so
// every check is refused: dontAllow() is called and nothing can make it allow.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String publicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Called at once on the caller's thread; the library's checker answers later from a
		// background handler thread.
		callback.dontAllow();
	}
}
