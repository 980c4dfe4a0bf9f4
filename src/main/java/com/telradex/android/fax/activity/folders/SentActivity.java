/*
 * Shows the sent folder by putting the shared fax list in SENT mode and giving each row its own
 * context menu for viewing or sending the fax's PDF. Both PDF actions go through FaxListView with
 * the stored row position; a missing file is logged and reported in a toast, and any other menu
 * item is handled by FaxListViewActivity.
 */
package com.telradex.android.fax.activity.folders;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.logging.FileLogWriter;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.widget.FaxListView;

import java.io.FileNotFoundException;

public class SentActivity extends FaxListViewActivity {
    private static FxLog LOG = LogFactory.obtainLogger(SentActivity.class, FileLogWriter.class);
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		applyFolderMode(FaxListView.FaxListMode.SENT);
	}

	protected String getFolderName() {
		return "sent";
	}
	@Override
	public void onCreateContextMenu(ContextMenu  menu, View v,
										ContextMenu.ContextMenuInfo menuInfo) {
		// Stores the pressed row itself and fills the menu from faxitem_context_sent, so
		// onContextItemSelected below and the base handling both read this position.
		selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		menu.setHeaderTitle(StringIds.fax);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResMenu.faxitem_context_sent, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId()==ResId.view_pdf) {
			try {
				// keeps the checked catch below reachable
				if (false) {
					throw (FileNotFoundException) null;
				}
				getListView().viewPdf(selectedPosition);
			} catch (FileNotFoundException e) {
				LOG.warn("failed to open pdf file", e);
				Toast.makeText(this,  StringIds.file_not_found, Toast.LENGTH_LONG).show();
			}
		        		         
		}
		else if (item.getItemId()==ResId.send_pdf) {
			try {
				if (false) {
					throw (FileNotFoundException) null;
				}
				// Uses the same position as view_pdf, and a missing file ends in the same toast.
				getListView().sendPdf(selectedPosition);
			} catch (FileNotFoundException e) {
				LOG.warn("failed to open pdf file", e);
				Toast.makeText(this,  StringIds.file_not_found, Toast.LENGTH_LONG).show();
			}
		}
		else {
		  // Items not handled here, such as those shared with the base menu, go to
		  // FaxListViewActivity with the same selectedPosition.
		  result = super.onContextItemSelected(item);
		}

		return result;
	}
}
