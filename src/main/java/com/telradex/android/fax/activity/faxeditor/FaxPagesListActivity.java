/*
 * Shows the pages of one stored fax in a list, with each item sized to the screen width, scrolled
 * to a starting page. The fax is loaded by the fax_id extra, and the adapter is built with the
 * current item size. A configuration change recomputes the size and pushes it into the adapter. On
 * destroy, each page's cache is cleared before the bitmap managers are dumped.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ListView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.adapter.PageGalleryGridAdapter;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Page;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * This class shows a list of pages in a fax
 *
 */
public class FaxPagesListActivity extends FaxBaseActivity {
	static private FxLog logger = LogFactory.getLogger(FaxPagesListActivity.class);
	private long faxId;
	private Fax fax;
	private PageGalleryGridAdapter pagesAdapter;
	private ListView pagesListView;
	private int initialPage;
	private int screenWidth;
	private int pageHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (logger.isDebugEnabled()) logger.trace("onCreate savedInstanceState="+savedInstanceState);

        setContentView(ResLayout.fax_pages_list_activity);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.faxId = extras.getLong("fax_id");
        // Missing extras fall back to the Bundle default of 0 for both, so without a page extra
        // the list starts at the first row.
        this.initialPage = extras.getInt("page");
        

        this.fax = new Fax(this);
        try {
			this.fax = (Fax)fax.findByPk(faxId);

	        ListView pagesList = getPagesListView();
			updateDisplayMetrics();
			pagesAdapter = new PageGalleryGridAdapter(this, fax, screenWidth, pageHeight);
	        pagesList.setAdapter(pagesAdapter);
	        pagesList.setSelection(initialPage);
		} catch (ActiveRecord.ActiveRecordException e) {
			logger.error("Could not load fax #"+faxId, e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (fax!=null) {
			for (Page page : fax.getPages()) {
				page.clearCache();
			}
		}
		super.onDestroy();
		BitmapManager.dumpAllManagers();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		updateDisplayMetrics();
		// Null when the fax failed to load in onCreate.
		if (pagesAdapter != null) {
			pagesAdapter.setItemHeight(this.pageHeight);
			pagesAdapter.setItemWidth(this.screenWidth);
			pagesAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		defaultDisplay.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
        // For example, a 720 px wide screen gives 720 × 1.42 = 1022.4, which the cast truncates to
        // 1022 px per page item. In landscape the larger width makes the items taller.
        double screenRatio = 1.42; // page height/width ratio
		pageHeight = (int) (screenWidth*screenRatio);
		logger.debug("w="+screenWidth+"/h="+pageHeight);
	}
	
	private ListView getPagesListView() {
		// Looked up once and cached for later calls.
		if (pagesListView==null) {
			pagesListView = (ListView)findViewById(ResId.fax_pages_list_listview);
		}
		return pagesListView;
	}
}
