package com.telradex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * TypedListAdapter gives each subclass its own view type, so a recycled view passed in was created
 * by the same class.
 */
public abstract class ListViewItem {
  /**
   * Creates a new View if item view is not cached.
   * Intended to be called by instances such as a ListViewAdapter
   * in their  {@code getView} implementation
   */
  public final View getOrCreateView(Activity activity, View view, ViewGroup
      parent) {
    // A view is created only when there is none to recycle, but it is bound every time so a reused
    // view shows this item's data.
    if (view == null)
      view = createView(activity, parent);
    bindView(view);
    return view;
  }

  /**
   * @return True if item responds to click, false if is header or otherwise
   * inactive.
   */
  public boolean isSelectable() {
    return true;
  }
/**
  * Creates view only - {@link #bindView} should take care of value initialization
  */
  public abstract View createView(Activity activity, ViewGroup parent);

  /**
   * Called to bind the List view item's item data to the view
   */
  public abstract void bindView(View view);
}
