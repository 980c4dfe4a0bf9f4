/*
 * Recycler view for in-app billing items that turns item clicks into purchase or purchased-item
 * callbacks. Every constructor ends in the three-argument one, which registers the view as its own
 * click listener, and setAdapter accepts only InAppItemAdapter instances. On a click, unpurchased
 * items go to the IabItemListener according to their type, and purchased ones go to the
 * PurchasedItemClickListener with their purchase data.
 */
package com.telradex.android.vending.billing;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.android.vending.licensing.util.g;
import com.android.vending.licensing.util.i;
import com.telradex.android.widget.recycler.ClickableRecyclerView;
import com.telradex.android.widget.recycler.ItemClickHelper;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class IabRecyclerView extends ClickableRecyclerView implements ItemClickHelper.OnItemClickListener {

    private static final FxLog logger = LogFactory.getLogger(IabRecyclerView.class);

    private PurchasedItemClickListener purchasedItemClickListener;

    private IabItemListener itemListener;

    public IabRecyclerView(Context context) {
        this(context, null, 0);
    }

    public IabRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IabRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemClickListener(this);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Null fails instanceof too, so clearing the adapter throws; the cast in onItemClick
        // depends on this check.
        if (!(adapter instanceof InAppItemAdapter)) {
            throw new IllegalArgumentException("Adapter doesn't extend " + InAppItemAdapter.class.getName());
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        InAppItemAdapter adapter = (InAppItemAdapter) getAdapter();
        // getAdapter is null until an adapter has been set.
        if (adapter != null) {
            i skuDetails = adapter.getSkuDetails(position);
            logger.debug("In-App billing item clicked - " + skuDetails);
            if (!adapter.isPurchased(position)) {
                if (itemListener != null) {
                    String type = skuDetails.b();
                    String sku = skuDetails.a();
                    // Types other than inapp and subs produce no callback.
                    if ("inapp".equals(type)) {
                        itemListener.onInAppClick(sku);
                    } else if ("subs".equals(type)) {
                        itemListener.onSubscriptionClick(sku);
                    }
                }
            } else {
                // May be null, since getPurchase is declared nullable.
                g purchaseInfo = adapter.getPurchase(position);
                if (purchasedItemClickListener != null) {
                    purchasedItemClickListener.onPurchasedItemClick(skuDetails, purchaseInfo);
                }
            }
        }
    }

    /**
     * Only one listener is kept; setting another replaces it, and null silences clicks on
     * unpurchased items.
     */
    public void setIabRecyclerViewListener(IabItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOnPurchasedItemClickListener(PurchasedItemClickListener listener) {
        this.purchasedItemClickListener = listener;
    }

    /**
     * Called for clicks on items that the adapter reports as purchased.
     */
    public interface PurchasedItemClickListener {
        void onPurchasedItemClick(i skuDetails, g purchaseInfo);
    }

    /**
     * Called for clicks on unpurchased items, split by item type.
     */
    public interface IabItemListener {

        void onInAppClick(String sku);

        void onSubscriptionClick(String sku);

    }
}
