/*
 * Gathers static callbacks with no instance state. setBillingSupported records a flag per item
 * type in a map guarded by the class lock, launchIntent fires the store's pending intent,
 * handleResponse only logs, and handlePurchase logs and persists the state. The state is stored
 * under the product id as the enum constant's name, so a later call for the same product replaces
 * the earlier one.
 */
package com.telradex.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telradex.android.vending.billing.BillingConstants.PurchaseState;
import com.telradex.android.vending.billing.BillingConstants.ResponseCode;

import java.util.HashMap;

/**
 * Receives what BillingService learns from the store: whether billing is supported per item type,
 * the checkout to launch, request answers and verified purchases, whose state is kept per product
 * in the preferences "billing_purchases".
 */
@Deprecated
public class PurchaseHandler {

        private static final HashMap<String, Boolean> billingSupported = new HashMap<String, Boolean>();

        public static synchronized void setBillingSupported(boolean supported, String itemType) {
                // put replaces any earlier flag for the same item type.
                billingSupported.put(itemType, supported);
        }

        /**
         * Starts the store's checkout.
         */
        public static void launchIntent(PendingIntent pendingIntent, Intent intent) {
                try {
                        pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                        // A cancelled pending intent is logged and otherwise dropped; the caller
                        // is not told.
                        Log.e("PurchaseHandler", "checkout not started", e);
                }
        }

        public static void handleResponse(Context context, BillingService.BillingRequest request, ResponseCode responseCode) {
                Log.i("PurchaseHandler", request.getClass().getSimpleName() + ": " + responseCode);
        }

        public static void handlePurchase(Context context, String orderId, String productId, String packageName,
                                          PurchaseState purchaseState, String developerPayload) {
                Log.i("PurchaseHandler", "order " + orderId + " of " + productId + ": " + purchaseState);
                // commit writes synchronously on the calling thread; two calls for one product
                // leave only the second state.
                context.getSharedPreferences("billing_purchases", Context.MODE_PRIVATE).edit()
                        .putString(productId, purchaseState.name()).commit();
        }
}
