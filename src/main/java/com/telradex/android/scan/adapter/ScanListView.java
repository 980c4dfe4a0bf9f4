/*
 * A fax list view whose adapter is a ScanFaxAdapter, so it lists scan jobs; the three constructors
 * only pass through to FaxListView.
 */
package com.telradex.android.scan.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.telradex.android.fax.widget.FaxListView;

public class ScanListView extends FaxListView {

  public ScanListView(Context context) {
    super(context);
  }

  public ScanListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScanListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Stores the adapter in the inherited field before setAdapter, then registers this view as its
   * own item click listener.
   */
  @Override
  protected void initAdapter(Context context) {
    adapter = new ScanFaxAdapter(context);
    setAdapter(adapter);
    setOnItemClickListener(this);
  }

}
