/*
 * Shows the drafts folder by switching the shared fax list to DRAFTS mode once the base layout
 * exists.
 */
package com.telradex.android.fax.activity.folders;

import android.os.Bundle;

import com.telradex.android.fax.widget.FaxListView;

public class DraftsActivity extends FaxListViewActivity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		applyFolderMode(FaxListView.FaxListMode.DRAFTS);
	}

	protected String getFolderName() {
		return "drafts";
	}
}
