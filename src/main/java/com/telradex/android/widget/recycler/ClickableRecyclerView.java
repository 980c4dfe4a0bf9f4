/*
 * An ItemClickHelper created in the constructor tracks this view's children from the start, and
 * setItemClickListener only swaps the listener it calls.
 */
package com.telradex.android.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose item clicks go to the listener set with setItemClickListener.
 */
public class ClickableRecyclerView extends RecyclerView {

    private final ItemClickHelper itemClickHelper;

    public ClickableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemClickHelper = new ItemClickHelper(this);
    }

    /**
     * May be called at any time, including with null to stop delivering clicks; items already
     * attached keep their click handler.
     */
    public void setItemClickListener(ItemClickHelper.OnItemClickListener listener) {
        itemClickHelper.setOnItemClickListener(listener);
    }
}
