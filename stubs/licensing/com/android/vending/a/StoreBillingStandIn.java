// Stand-in for the store's billing service (Market Billing v2 and In-app Billing v3) that
// BillingService and BillingManager talk to; there is no store here. It knows only the products
// and purchases a test's own call records: by default nothing is owned, so every inventory query
// answers unpaid, and the v2 service answers every request with RESULT_BILLING_UNAVAILABLE.
package com.android.vending.a;

import android.os.Bundle;

import com.android.vending.licensing.util.f;
import com.android.vending.licensing.util.g;
import com.android.vending.licensing.util.i;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StoreBillingStandIn {

	/** v2 response code RESULT_BILLING_UNAVAILABLE. */
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static final Map<String, i> products = new LinkedHashMap<String, i>();
	private static final Map<String, g> purchases = new LinkedHashMap<String, g>();

	private StoreBillingStandIn() {
	}

	/** For tests: the store offers this item. */
	public static synchronized void addProduct(String sku, String type, String title, String price, String description) {
		products.put(sku, new i(sku, type, title, price, description));
	}

	/** For tests only: the item counts as bought at the given time. */
	public static synchronized void recordPurchase(String sku, long purchaseTime) {
		i product = products.get(sku);
		purchases.put(sku, new g(sku, product == null ? "inapp" : product.b(), purchaseTime));
	}

	/** For tests: forget all products and purchases. */
	public static synchronized void reset() {
		products.clear();
		purchases.clear();
	}

	/**
	 * The owned purchases and, if asked, the details of the given SKUs and of the owned ones that
	 * the store offers.
	 */
	public static synchronized f queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		f inventory = new f();
		for (Map.Entry<String, g> purchase : purchases.entrySet()) {
			inventory.add(purchase.getKey(), purchase.getValue());
		}
		if (querySkuDetails) {
			Set<String> skus = new LinkedHashSet<String>(purchases.keySet());
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			for (String sku : skus) {
				if (products.containsKey(sku)) {
					inventory.add(products.get(sku));
				}
			}
		}
		return inventory;
	}

	/** The Market Billing v2 service: the v2 backend is gone, so billing is unavailable. */
	public static class V2Service extends b.a_2 {
		@Override
		public Bundle a(Bundle request) {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return response;
		}
	}
}
