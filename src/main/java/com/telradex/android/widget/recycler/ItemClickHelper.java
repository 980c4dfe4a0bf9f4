/*
 * Registers itself with the RecyclerView in the constructor. From then on it sets itself as the
 * click listener of each child view when the view is attached and clears that on detach, so
 * detached, recycled views do not keep the handler. A click looks up the adapter position at that
 * moment and forwards it to the listener set by setOnItemClickListener.
 */
package com.telradex.android.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Passes clicks on the item views of a RecyclerView to an OnItemClickListener, with the adapter
 * position of the clicked item.
 */
public class ItemClickHelper implements RecyclerView.OnChildAttachStateChangeListener, View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public ItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // This replaces any click listener already set on the item's root view.
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        // The position is looked up at click time rather than at bind time, so inserts and
        // removals since binding are reflected. NO_POSITION, as for an item being removed, is
        // dropped.
        int position = recyclerView.getChildAdapterPosition(view);
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(recyclerView, view, position);
        }
    }
}
