/*
 * Wraps a billing helper behind a small connection state machine and hands its callbacks to
 * listeners. connect2 moves the state to connecting, creates the helper from the activity and app
 * name, and registers a setup callback. That callback settles the state to connected or
 * disconnected from result.b() and tells the SetupListener which one happened. queryInventoryAsync
 * and handleActivityResult forward to the helper only in the connected state and throw
 * IllegalStateException otherwise, so callers must wait for onSetupFinished before using them.
 * dispose returns the state to disconnected and drops the helper.
 */
package com.telradex.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.vending.licensing.util.d;
import com.android.vending.licensing.util.e;
import com.android.vending.licensing.util.f;
import com.telradex.android.cache.StringUtils;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.List;

public class BillingManager {

    private static final FxLog logger = LogFactory.getLogger(BillingManager.class);

    /**
     * The three states form a cycle: 0 to 1 in connect2, then 1 to 2 or back to 0 in the setup
     * callback, and any state to 0 in dispose.
     */
    private static final int STATE_DISCONNECTED = 0;

    private static final int STATE_CONNECTING = 1;

    private static final int STATE_CONNECTED = 2;

    /**
     * Notified once per setup callback, through one of its two methods chosen by result.b().
     */
    public interface SetupListener {

        void onSetupFinished(BillingManager manager);

        void onSetupFailed(BillingManager manager, e result);

    }

    public interface InventoryListener {

        void onInventoryQueried(BillingManager manager, e result, f inventory);

    }

    public interface ProgressListener {

    }

    public interface ReadyListener {

    }

    public interface ConnectionListener {

    }

    private SetupListener setupListener;

    private ConnectionListener connectionListener;

    private ProgressListener progressListener;

    private ReadyListener readyListener;

    private int state = STATE_DISCONNECTED;

    private String publicKey = "";

    private Activity activity;

    private d helper;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void connect2(String appName) {
        // Refuses a second connect while one is pending or live, so an existing helper is never
        // replaced; after a failed setup the state is 0 again, so connect2 may retry.
        if (isConnecting() || isConnected()) {
            throw new IllegalStateException("Service is already connecting or connected");
        }
        state = STATE_CONNECTING;
        helper = new d(activity, appName);
        helper.a(false, getClass().getSimpleName());
        helper.a(new d.b() {
            @Override
            public void a(e result) {
                state = result.b() ? STATE_CONNECTED : STATE_DISCONNECTED;
                if (setupListener != null) {
                    if (result.b()) {
                        setupListener.onSetupFinished(BillingManager.this);
                    } else {
                        setupListener.onSetupFailed(BillingManager.this, result);
                    }
                }
            }
        });
    }

    public void dispose() {
        // The state drops before the helper is released, so later calls hit the exception in
        // ensureConnected rather than a null helper.
        state = STATE_DISCONNECTED;
        helper.a();
        helper = null;
    }

    public boolean isConnecting() {
        return STATE_CONNECTING == this.state;
    }


    public boolean isConnected() {
        return STATE_CONNECTED == this.state;
    }

    public void setPublicKey(String publicKey) {
        // Null becomes the empty string, so the field is never null.
        this.publicKey = StringUtils.nullToEmpty(publicKey);
    }

    public void queryInventoryAsync(boolean querySkuDetails, @NonNull List<String> moreSkus, final InventoryListener inventoryListener) {
        ensureConnected();
        helper.a(querySkuDetails, moreSkus, new d.c() {
            @Override
            public void a(e result, f inventory) {
                // The listener sees every result; the inventory is walked for logging only when
                // result.b() is true.
                logger.debug("queryInventoryAsync - " + result);
                if (inventoryListener != null) {
                    inventoryListener.onInventoryQueried(BillingManager.this, result, inventory);
                }
                if (result.b()) {
                    logger.debug("queryInventoryAsync - " + inventoryToString(inventory));
                }
            }
        });
    }

    private void ensureConnected() {
        if(!isConnected()) {
            throw new IllegalStateException(" connect() was not called or failed");
        }
    }

    /**
     * For details entries A and B and a purchase P this yields Inventory{SkuDetails[A B
     * ],Purchases[P ],}, with every entry followed by a space.
     */
    private String inventoryToString(f inventory) {
        StringBuilder b = new StringBuilder("Inventory{");
        b.append("SkuDetails[");
        for (String sku : inventory.a()) {
            b.append(inventory.a(sku)).append(" ");
        }

        b.append("],");
        b.append("Purchases[");
        for (String sku : inventory.b()) {
            b.append(inventory.b(sku)).append(" ");
        }
        b.append("],");
        b.append("}");
        return b.toString();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        ensureConnected();
        helper.a(requestCode, resultCode, data);
    }

    public void setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }
}
