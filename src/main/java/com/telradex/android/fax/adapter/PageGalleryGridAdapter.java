/*
 * Reuses the page thumbnails of PageGalleryAdapter in a grid, with a fixed cell size given by the
 * caller instead of the screen-based size. The constructor sets this size after the base
 * constructor has computed its own, so the caller's values win.
 */
package com.telradex.android.fax.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telradex.android.fax.data.Fax;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * A simple extension of {@link PageGalleryAdapter} to provide
 * GridView widgets with page previews.
 */
public class PageGalleryGridAdapter extends PageGalleryAdapter {
    private static FxLog log = LogFactory.getLogger(PageGalleryGridAdapter.class);

    public PageGalleryGridAdapter(Context context, Fax fax, int columnWidth, int columnHeight) {
        super(context, fax);
        setItemWidth(columnWidth);
        setItemHeight(columnHeight);
    }
    
    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // GridView is an AbsListView, whose child views need AbsListView.LayoutParams.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
