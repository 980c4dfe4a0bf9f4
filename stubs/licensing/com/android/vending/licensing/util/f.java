// Stand-in for the in-app billing helper library's inventory (obfuscated, not served by any
// registry): item details and owned purchases by SKU, as one query to the store stand-in found
// them.
package com.android.vending.licensing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class f {

	private final Map<String, i> details = new LinkedHashMap<String, i>();
	private final Map<String, g> purchases = new LinkedHashMap<String, g>();

	public void add(i skuDetails) {
		details.put(skuDetails.a(), skuDetails);
	}

	/**
	 * The library keys a purchase by its own SKU; here the caller's key is used and is not checked
	 * against g's SKU.
	 */
	public void add(String sku, g purchase) {
		purchases.put(sku, purchase);
	}

	/** SKUs with details. */
	public List<String> a() {
		return new ArrayList<String>(details.keySet());
	}

	/** Details of a SKU, null if the store gave none. */
	public i a(String sku) {
		return details.get(sku);
	}

	/** SKUs owned. */
	public List<String> b() {
		return new ArrayList<String>(purchases.keySet());
	}

	/** The purchase of a SKU, null if not owned. */
	public g b(String sku) {
		return purchases.get(sku);
	}

	/** Whether the SKU is owned. */
	public boolean c(String sku) {
		return purchases.containsKey(sku);
	}
}
