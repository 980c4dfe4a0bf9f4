// Stand-in for the in-app billing helper library's purchase type (obfuscated, not served by any
// registry): one owned item as the store stand-in recorded it.
package com.android.vending.licensing.util;

/**
 * Unlike the library's Purchase, holds no order id, token or signature.
 */
public class g {

	private final String sku;
	private final String type;
	private final long purchaseTime;

	public g(String sku, String type, long purchaseTime) {
		this.sku = sku;
		this.type = type;
		this.purchaseTime = purchaseTime;
	}

	/** Purchase time in milliseconds since the epoch. */
	public long c() {
		return purchaseTime;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + type + "): " + sku + " at " + purchaseTime;
	}
}
