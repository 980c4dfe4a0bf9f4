// Stand-in for the in-app billing helper library's item details (obfuscated, not served by any
// registry): a() the SKU, b() its type ("inapp" or "subs").
package com.android.vending.licensing.util;

public class i {

	private final String sku;
	private final String type;
	private final String title;
	private final String price;
	private final String description;

	/**
	 * Built from plain fields, where the library's SkuDetails parses the store's JSON.
	 */
	public i(String sku, String type, String title, String price, String description) {
		this.sku = sku;
		this.type = type;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String a() {
		return sku;
	}

	public String b() {
		return type;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + sku + " " + type + " " + title + " " + price + " " + description;
	}
}
