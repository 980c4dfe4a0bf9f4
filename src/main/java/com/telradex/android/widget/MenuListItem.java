/*
 * Menu row that holds an icon resource and a label. createView inflates menu_listview_item, and
 * bindView fills in its label and icon, so a recycled view is only rebound. bindView chooses the
 * text colour: a non-zero textColor wins, otherwise dimmed gives dark grey, otherwise white.
 */
package com.telradex.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List item displaying a menu entry with an icon and a label.
 */
public class MenuListItem extends ListViewItem {
  public int iconResId;

  public CharSequence label;
  /**
   * Zero means no explicit colour, so a fully transparent colour (ARGB 0) can never be applied
   * through this field.
   */
  private int textColor;

  public MenuListItem() {}

  public MenuListItem(int iconResId, CharSequence label) {
    this.iconResId = iconResId;
    this.label = label;
    textColor = 0;
  }

  public MenuListItem(int iconResId, CharSequence label, int textColor) {
    this.iconResId = iconResId;
    this.label = label;
    this.textColor = textColor;
  }

  /**
   * Read only when textColor is 0. A change takes effect the next time the row is bound.
   */
  boolean dimmed = false;
  @Override
  public View createView(Activity activity, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(AppResources.Layout.menu_listview_item, parent,
        false);
    return view;
  }

  @Override
  public void bindView(View view) {
    TextView textView = (TextView) view.findViewById(AppResources
        .Id.menu_listview_item_label);
    textView.setText(label);
    if (textColor != 0) {
      textView.setTextColor(textColor);
    }
    else if (dimmed) {
      textView.setTextColor(Color.DKGRAY);
    }
    else {
      textView.setTextColor(Color.WHITE);
    }

    ImageView imageView = (ImageView) view.findViewById(AppResources
        .Id.menu_listview_item_icon);
    imageView.setImageResource(iconResId);
   
  }
}
