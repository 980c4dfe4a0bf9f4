// Stand-in for the in-app billing helper library's result type (obfuscated, not served by any
// registry): a store response code and a message; b() tells success (code 0).
package com.android.vending.licensing.util;

/**
 * Has no getters for the code or message, unlike the library's IabResult.
 */
public class e {

	private final int response;
	private final String message;

	public e(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/** True for a successful answer. */
	public boolean b() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
