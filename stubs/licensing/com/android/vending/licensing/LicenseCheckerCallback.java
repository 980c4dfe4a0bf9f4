// Stand-in for the licensing library's callback interface (not served by any registry): the
// splash screens implement it; the stand-in LicenseChecker only ever calls dontAllow().
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	/**
	 * The error enum has no constants here, unlike the library's, which lists causes.
	 */
	void applicationError(ApplicationErrorCode errorCode);

	/**
	 * Reasons a check could not be made; the stand-in never reports one.
	 */
	enum ApplicationErrorCode {
	}
}
