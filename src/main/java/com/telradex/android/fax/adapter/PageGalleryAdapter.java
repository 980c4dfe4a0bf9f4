/*
 * Supplies gallery views with thumbnails of a fax's pages, sized from the screen width. The
 * constructor computes the thumbnail size once; updateThumbnailSize can be called again, for
 * example after the display changes, and it notifies listeners so the views are rebuilt.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Page;
import com.telradex.android.widget.ImageGalleryAdapter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * A simple Adapter to provide Gallery widgets with page previews.
 */
public class PageGalleryAdapter extends ImageGalleryAdapter {
    private static FxLog log = LogFactory.getLogger(PageGalleryAdapter.class);
    protected Fax fax;
    
    public PageGalleryAdapter(Context context, Fax fax) {
        super(context);
        this.fax = fax;
        updateThumbnailSize();
    }
    
    public void updateThumbnailSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Casts the context to Activity, so the adapter must be built with an Activity.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        d.getMetrics(metrics);
        itemWidth = metrics.widthPixels / 3;
        // Three thumbnails per screen width less 10 percent, then a taller height: a 1080 px
        // screen gives 360, then 324 wide and 458 high.
        itemWidth = (int)(itemWidth - 0.1 * itemWidth);
        itemHeight = (int)(1.4166 * itemWidth);
        this.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        log.debug("notifyDataSetChanged");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
    	// The count comes from the fax on every call, so added or removed pages show up after
    	// notifyDataSetChanged.
    	return fax.getPagesCount();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Page page = (Page) fax.getPages().get(position);
        log.debug("PageGalleryAdapter page #" + position + " of type " + page.getClass());
        // A new thumbnail is rendered on every call, including for recycled views, at the current
        // item size.
        Bitmap thumbnail = page.createThumbnail(itemWidth, itemHeight, true);
        return setupImageView((ImageView)convertView, thumbnail);
    }
}
