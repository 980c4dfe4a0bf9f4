/*
 * Supplies Gallery thumbnails from a list that holds Bitmaps and content Uris. getView decodes a
 * Uri item through BitmapUtils, scaled to itemWidth by itemHeight, and uses a Bitmap item as it
 * is. Both paths go through setupImageView, which reuses or creates an ImageView, gives it Gallery
 * layout params of the same size and falls back to a problem drawable when there is no bitmap. A
 * Uri whose content can no longer be opened is dropped from the list, and the adapter notifies its
 * observers so the gallery shrinks. The size setters only affect views set up after they are
 * called.
 */
package com.telradex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.telradex.android.graphics.BitmapUtils;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {

  private static FxLog LOG = LogFactory.getLogger(ImageGalleryAdapter.class);
  protected Context context;
  // array of items (Bitmaps and/or Uris)
  protected ArrayList<Object> items;
  /**
   * Target thumbnail size in pixels, used both to scale the decode and for the Gallery layout
   * params. It is 100 by 100 unless setItemWidth or setItemHeight change it.
   */
  protected int itemWidth = 100;
  protected int itemHeight = 100;

  public ImageGalleryAdapter(Context context) {
    this.context = context;
    items = new ArrayList<Object>();
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int index) {
    return index;
  }

  public long getItemId(int index) {
    return index;
  }

  public View getView(int index, View convertView, ViewGroup parent) {
    Object item = items.get(index);
    LOG.debug("ImageGalleryAdapter imgItem #" + index + " of type " + item.getClass());
    if (item instanceof Uri) {
      try {
        // The first descriptor is only read by getScaledOptions to compute decode options for the
        // target size, and it is closed straight after.
        ParcelFileDescriptor pfd = context.getContentResolver()
            .openFileDescriptor((Uri) item, "r");
        BitmapFactory.Options opts = BitmapUtils.getScaledOptions(
            pfd.getFileDescriptor(), itemWidth, itemHeight, true);
        try {
          pfd.close();
        } catch (IOException e) {
          LOG.warn("", e);
        }
        // A fresh descriptor is opened for the actual decode, which is handed the options computed
        // from the first one.
        ParcelFileDescriptor pfd2 = context.getContentResolver()
            .openFileDescriptor((Uri) item, "r");

        FileDescriptor fdesc = pfd2.getFileDescriptor();
        Bitmap scaledBmp = BitmapUtils.decodeScaledBitmap(fdesc,
            itemWidth, itemHeight, 0.0F, true, opts);
        try {
          pfd2.close();
        } catch (IOException e) {
          LOG.warn("", e);
        }

              // A null decode is only logged here, and setupImageView then shows the problem
              // drawable for this position.
              if (scaledBmp == null) {
           LOG.error("ImageGalleryAdapter null scaledBmp #" 
               + index + " of uri " + item);
              }
        convertView = setupImageView((ImageView) convertView, scaledBmp);
      } catch (FileNotFoundException f) {
        String text = "Error: The image " + items.get(index)
            + " has been deleted by another activity.";
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        removeItem(index);
        convertView = setupImageView((ImageView) convertView, null);
      }
    } else if (item instanceof Bitmap) {
      convertView = setupImageView((ImageView) convertView, (Bitmap) item);
    }
    // Items that are neither a Uri nor a Bitmap leave convertView exactly as it was passed in.
    return convertView;
  }

  /**
   * Sets default parameters on ImageView, uses supplied bitmap as image, or
   * creates new ImageView if passed value is null.
   */
  protected ImageView setupImageView(ImageView imageView, Bitmap bitmap) {
    if (imageView == null) {
      imageView = new ImageView(context);
    }
    imageView.setLayoutParams(createLayoutParams());
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
    } else {
      imageView.setImageResource(AppResources.Drawable.thumb_problem);
      // The new Throwable is logged only to record the call stack that led to the missing bitmap.
      LOG.info("no bitmap for ImageView from", new Throwable());
    }
    return imageView;
  }

  public void setItemHeight(int height) {
    this.itemHeight = height;
  }

  public void setItemWidth(int width) {
    this.itemWidth = width;
  }

  public void removeItem(int index) {
    items.remove(index);
    notifyDataSetChanged();
  }

  /**
   * Built on each call, so the sizes in effect when a view is set up are the ones it gets.
   */
  protected ViewGroup.LayoutParams createLayoutParams() {
    return new Gallery.LayoutParams(itemWidth, itemHeight);
  }
}
