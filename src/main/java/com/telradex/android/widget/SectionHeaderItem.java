/*
 * Header row for a list. createView inflates the section header layout, and bindView puts title
 * into its text view.
 */
package com.telradex.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Simple list item which displays text for a header in a TypedListAdapter.
 * Not selectable.
 */
public class SectionHeaderItem extends ListViewItem {
  public CharSequence title;

  public SectionHeaderItem(){}

  public SectionHeaderItem(CharSequence title){
    this.title = title;
  }

  @Override
  public View createView(Activity activity, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(AppResources.Layout.section_header_listview_item,parent, false);
    return view;
  }

  @Override
  public void bindView(View view) {
    ((TextView)view.findViewById(AppResources.Id.
        section_header_listview_item_textview)).setText(title);
  }

  /**
   * Returning false makes TypedListAdapter.isEnabled report this row as disabled, so it ignores
   * clicks.
   */
  @Override
  public boolean isSelectable(){
    return false;
  }
}
