/*
 * Abstract activity that connects a BillingManager and shows its items in an IabRecyclerView.
 * onCreate builds the manager, registers the activity as every listener and starts connect2 with
 * getAppName. onPostCreate attaches the adapter from createAdapter to the view from
 * getRecyclerView and makes the activity its item listener. While the activity is resumed, a
 * purchases-updated broadcast re-queries the inventory for getSkus, and onDestroy disposes the
 * manager. Subclasses supply the SKUs, view, adapter, app name and the listener callbacks that the
 * activity declares but does not implement.
 */
package com.telradex.android.vending.billing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.vending.licensing.util.IabBroadcastReceiver;
import com.telradex.android.app.BaseActivity;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.List;

public abstract class IabActivity extends BaseActivity implements IabRecyclerView.IabItemListener,
        BillingManager.SetupListener, BillingManager.ReadyListener, BillingManager.ConnectionListener,
        BillingManager.InventoryListener, BillingManager.ProgressListener {

    private static final FxLog logger = LogFactory.getLogger(IabActivity.class);

    private BillingManager billingManager;

    private InAppItemAdapter adapter;

    /**
     * Skips the re-query when the manager is gone after onDestroy or is not yet connected, because
     * queryInventoryAsync throws outside the connected state.
     */
    private final IabBroadcastReceiver broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.a_2() {
        @Override
        public void a() {
            // If we receive an update from Google Play for our purchases or subscriptions:
            if (billingManager != null && billingManager.isConnected()) {
                // Update the inventory from Google Play
                billingManager.queryInventoryAsync(true, getSkus(), IabActivity.this);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(this);
        billingManager.setPublicKey(getPublicKey());
        billingManager.setSetupListener(this);
        billingManager.setConnectionListener(this);
        billingManager.setProgressListener(this);
        billingManager.setReadyListener(this);
        // Listeners are set before connecting so the setup callback finds them in place.
        billingManager.connect2(getAppName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        IabRecyclerView recyclerView = getRecyclerView();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setIabRecyclerViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications of updated purchases
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Paired with the unregister in onPause; unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        registerReceiver(broadcastReceiver, filter);

    }

    @NonNull
    protected String getPublicKey() {
        // Defaults to empty; subclasses override this to supply their key.
        return "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.dispose();
        billingManager = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the manager, which throws unless setup has succeeded.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        billingManager.handleActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    protected abstract List<String> getSkus();

    @NonNull
    protected abstract IabRecyclerView getRecyclerView();

    @NonNull
    protected abstract InAppItemAdapter createAdapter();

    @NonNull
    protected abstract String getAppName();

}
