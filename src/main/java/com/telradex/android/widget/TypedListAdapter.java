/*
 * Lets a ListView mix ListViewItem subclasses. Each added item registers its class, and that
 * class's index in viewTypes becomes its view type, so a row is only handed a convertView that was
 * built by the same class. Items supply their own views and selectability.
 */
package com.telradex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for {@link ListViewItem} based {@link android.widget.ListView}s.
 * Behavior of the items is delegated to the ListViewItem implementations.
 */
public class TypedListAdapter extends ArrayAdapter {

  private int viewTypeCount = 1;

  private List<Class<? extends ListViewItem>> viewTypes;

  protected Activity activity;

  /**
   * Routes ArrayAdapter.add through addItem so that every item's class gets registered. A
   * non-ListViewItem argument throws ClassCastException.
   */
  public void add(Object object) {
    addItem((ListViewItem) object);
  }

  public TypedListAdapter(Activity activity) {
    super(activity, 0);
    this.activity = activity;
    viewTypes = new ArrayList<Class<? extends ListViewItem>>();
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ListViewItem item = (ListViewItem) getItem(position);
    return item.getOrCreateView(activity, convertView, parent);
  }


  public void registerViewType(Class<? extends ListViewItem> viewType) {
    // Duplicates are skipped so each class keeps the index it first got: adding a header, a menu
    // item and then a header gives types 0, 1, 0.
    if (!viewTypes.contains(viewType))
      viewTypes.add(viewType);
    viewTypeCount = viewTypes.size();
  }

  public void addItem(ListViewItem item) {
    registerViewType(item.getClass());
    // Calls super.add rather than add, so the call does not loop back through the override.
    super.add(item);
  }

  public boolean isEnabled(int position) {
    return ((ListViewItem) getItem(position)).isSelectable();
  }

  public int getItemViewType(int position) {
    return viewTypes.indexOf(((ListViewItem) getItem(position)).getClass());
  }

  public int getViewTypeCount() {
    return viewTypeCount;
  }

}
