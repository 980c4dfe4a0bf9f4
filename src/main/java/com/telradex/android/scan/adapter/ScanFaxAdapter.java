/*
 * Reuses the fax list adapter for scan jobs: createFax returns a Scan, so the inherited list code
 * works with Scan records.
 */
package com.telradex.android.scan.adapter;

import android.content.Context;

import com.telradex.android.fax.adapter.FaxListAdapter;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.scan.data.Scan;

public class ScanFaxAdapter extends FaxListAdapter {

  public ScanFaxAdapter(Context context) {
	super(context);
  }

  @Override
  protected Fax createFax(Context context) {
	return new Scan(context);
  }

}
