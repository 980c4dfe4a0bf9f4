/*
 * Nonces are issued by generateNonce and kept in a static set that every caller shares.
 * parsePurchases first checks the signature with verify, then requires the nonce inside the signed
 * JSON to be in that set and removes it, so each nonce admits one payload only. It then turns each
 * entry of the "orders" array into a ParsedPurchase. Every failure, whether of the signature, the
 * nonce or the JSON, gives null instead of an exception, so callers must test the result for null.
 */
package com.telradex.android.vending.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.telradex.android.vending.billing.BillingConstants.PurchaseState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the signed purchase data the store sends with PURCHASE_STATE_CHANGED: the signature must
 * verify against the app's public key and the nonce must be one this app issued. This app holds
 * no public key, so no purchase verifies.
 */
@Deprecated
public class Security {

        private static final String PUBLIC_KEY = null;

        private static final SecureRandom RANDOM = new SecureRandom();

        /**
         * Nonces issued and not yet consumed. The set is static, so it is shared by every caller
         * for as long as the class is loaded, and it is guarded by the class lock through the
         * synchronized methods.
         */
        private static final HashSet<Long> knownNonces = new HashSet<Long>();

        /**
         * One purchase of the signed data.
         */
        public static class ParsedPurchase {
                public String notificationId;
                public String orderId;
                public String productId;
                public String packageName;
                public PurchaseState purchaseState;
                public String developerPayload;
        }

        public static synchronized long generateNonce() {
                // The value is registered before it is returned, so the caller can put it in a
                // request, and a later parsePurchases accepts a payload carrying it exactly once.
                long nonce = RANDOM.nextLong();
                knownNonces.add(nonce);
                return nonce;
        }

        public static synchronized void removeNonce(long nonce) {
                // Also usable for a request whose answer is no longer wanted; a later payload
                // carrying this nonce then gets null.
                knownNonces.remove(nonce);
        }

        private static synchronized boolean isNonceKnown(long nonce) {
                return knownNonces.contains(nonce);
        }

        /**
         * The purchases of the signed data, or null if the signature or the nonce does not verify.
         */
        public static ArrayList<ParsedPurchase> parsePurchases(String signedData, String signature) {
                if (signedData == null || !verify(PUBLIC_KEY, signedData, signature)) {
                        Log.w("Security", "purchase data not verified");
                        return null;
                }
                ArrayList<ParsedPurchase> purchases = new ArrayList<ParsedPurchase>();
                try {
                        JSONObject json = new JSONObject(signedData);
                        // optLong yields 0 when "nonce" is absent or unreadable, so such data
                        // passes only if 0 happens to be in the set.
                        long nonce = json.optLong("nonce");
                        if (!isNonceKnown(nonce)) {
                                Log.w("Security", "nonce not found: " + nonce);
                                return null;
                        }
                        // The nonce is consumed before the orders are read, so a payload that
                        // later fails to parse has still used it up and cannot be sent again with
                        // it.
                        removeNonce(nonce);
                        JSONArray orders = json.optJSONArray("orders");
                        // A missing "orders" array gives an empty list, not null.
                        for (int n = 0; orders != null && n < orders.length(); n++) {
                                JSONObject order = orders.getJSONObject(n);
                                ParsedPurchase purchase = new ParsedPurchase();
                                purchase.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                                purchase.orderId = order.optString("orderId", null);
                                // productId, packageName and purchaseState are required, because
                                // getString and getInt throw JSONException when a key is absent,
                                // and one bad order makes the whole call return null;
                                // notificationId, orderId and developerPayload fall back to null.
                                purchase.productId = order.getString("productId");
                                purchase.packageName = order.getString("packageName");
                                purchase.purchaseState = PurchaseState.fromCode(order.getInt("purchaseState"));
                                purchase.developerPayload = order.optString("developerPayload", null);
                                purchases.add(purchase);
                        }
                } catch (JSONException e) {
                        Log.e("Security", "signed data not readable", e);
                        return null;
                }
                return purchases;
        }

        private static boolean verify(String base64PublicKey, String signedData, String signature) {
                // A null or empty key or signature fails without touching the crypto classes.
                if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
                        return false;
                }
                // The key is Base64 text of an X.509-encoded RSA public key, and the signature is
                // SHA1withRSA over the UTF-8 bytes of signedData exactly as received, so any
                // re-encoding of the JSON text breaks the check. Bad Base64, a malformed key or a
                // missing algorithm all land in the catch below and count as not verified instead
                // of throwing.
                try {
                        PublicKey key = KeyFactory.getInstance("RSA")
                                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
                        Signature sig = Signature.getInstance("SHA1withRSA");
                        sig.initVerify(key);
                        sig.update(signedData.getBytes("UTF-8"));
                        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
                } catch (Exception e) {
                        Log.e("Security", "signature check failed", e);
                        return false;
                }
        }
}
