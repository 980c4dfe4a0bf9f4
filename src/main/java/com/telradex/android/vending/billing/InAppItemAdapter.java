/*
 * Abstract adapter that maps each list position to a SKU string and looks that SKU up in the
 * inventory set alongside it. setItems replaces both and refreshes the list, and the position
 * accessors and bindItem all go from position to SKU to inventory. Subclasses create the view
 * holders, which must extend InAppItemViewHolder.
 */
package com.telradex.android.vending.billing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.licensing.util.f;
import com.android.vending.licensing.util.g;
import com.android.vending.licensing.util.i;

import java.util.List;

public abstract class InAppItemAdapter extends RecyclerView.Adapter {



    /**
     * Null until setItems is called, and getItemCount reports 0 while it is null.
     */
    private List<String> items;

    private f inventory = null;

    public void setItems(@NonNull List<String> items, @NonNull f inventory) {
        this.items = items;
        this.inventory = inventory;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder must return an InAppItemViewHolder, or this cast throws
        // ClassCastException.
        InAppItemViewHolder viewHolder = (InAppItemViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @NonNull
    public String getSku(int position) {
        return items.get(position);
    }


    @NonNull
    public i getSkuDetails(int position) {
        String sku = getSku(position);
        return inventory.a(sku);
    }

    public boolean isPurchased(int position) {
        String sku = getSku(position);
        return inventory.c(sku);
    }

    @Nullable
    public g getPurchase(int position) {
        String sku = getSku(position);
        return inventory.b(sku);
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    public void bindItem(InAppItemViewHolder holder, int position) {
        String sku = items.get(position);
        // The purchase is passed only when inventory.c(sku) is true and is null otherwise, which
        // matches the nullable parameter of bind.
        holder.bind(inventory.a(sku), inventory.c(sku)? inventory.b(sku) : null);
    }

    public static abstract class InAppItemViewHolder extends RecyclerView.ViewHolder {

        protected InAppItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull i skuDetails, @Nullable g purchase);

    }
}
