/*
 * Shows faxes from the local database in a list, querying them lazily and keeping the result set
 * open until reload or closeResults drops it. The owner sets a selection; until then the list is
 * empty, since no query runs without one. getCount, getItem and getView all go through
 * queryResults, so they share one cached result list. reload closes the cached list and tells the
 * single registered observer, which makes the list ask again and so re-run the query.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * A 'list adapter' to show {@link Fax}es, stored in the local database
 */
public class FaxListAdapter implements ListAdapter {
	private static FxLog log = LogFactory.obtainLogger(FaxListAdapter.class,
			FileLogWriter.class);
	/**
	 * Cast to Activity in getView to inflate rows, so it must be an Activity.
	 */
	protected Context context;
	/**
	 * Used both as the query source and for deleting records.
	 */
	protected Fax faxes;
	protected String selection;
	protected String[] selectionArgs;
	protected String orderBy = "CREATED_ON DESC";
	/**
	 * Lazily filled by queryResults and reset to null by reload and closeResults.
	 */
	private ActiveRecord.ResultList results;
	/**
	 * Only one observer is kept: registering replaces it, and unregistering clears it whatever is
	 * passed.
	 */
	private DataSetObserver observer;
	protected boolean showSentDate = false;

	/**
	 * Creates a FaxListAdapter
	 * 
	 * @param context
	 *            the context
	 */
	public FaxListAdapter(Context context) {
		faxes = createFax(context);
		this.context = context;
	}

	protected Fax createFax(Context context) {
		return new Fax(context);
	}
	
	/**
	 * Releases the open result set without notifying the observer; the next access queries again.
	 */
	public void closeResults() {
	        if (results != null) {
    	            results.close();
    	            results = null;
	        }
	}

	public int getCount() {
		ActiveRecord.ResultList results = queryResults();
		// With no selection set there are no results, so the count is zero.
		return (results != null ? results.size() : 0);
	}

	public Object getItem(int location) {
		try {
			ActiveRecord.ResultList results = queryResults();
			if (results != null) {
				return results.get(location);
			}
		} catch (ActiveRecord.ActiveRecordException e) {
			log.error("Could not get item", e);
		}
		return null;
	}

	/**
	 * Returns the record's id, or 0 when the row cannot be read.
	 */
	public long getItemId(int location) {

		try {
			Fax item = (Fax) getItem(location);
			if (item != null) {
				return item.id;
			}
		} catch (ActiveRecord.ActiveRecordException e) {
			log.error("Could not get item", e);
		}

		return 0;
	}

	public File getPdfFileAt(int location) {
		try {
			Fax item = (Fax) getItem(location);
			if (item != null) {
				return item.getPdfFile();
			}
		} catch (ActiveRecord.ActiveRecordException e) {
			log.error("Could not get item", e);
		}
		return null;
	}

	public int getItemViewType(int position) {
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every field below must be set or hidden on each call
		// to avoid stale values.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					AppResources.ResLayout.fax_listviewitem, parent, false);
		}

		Fax fax = (Fax) getItem(position);
		// Faxes without image sources get the archived background if their PDF is readable, and a
		// fixed color value if not.
		if (!fax.hasImageSources()) {
			File pdf = fax.getPdfFile();
			if (pdf != null && pdf.canRead()) {
				convertView.setBackgroundResource(AppResources.Backgrounds.lvi_archived_bg);
			} else {
				convertView.setBackgroundColor(0xffffff00);
			}
		} else {
			convertView.setBackgroundResource(AppResources.Backgrounds.lvi_normal_bg);
		}

		TextView textView = (TextView) convertView.findViewById(AppResources.ResId.to);
		String phoneNumbers = fax.getReceiversString(true).trim();
		// A fax whose receivers string is blank after trimming shows "-".
		if (phoneNumbers.isEmpty()) {
			phoneNumbers = "-";
		}
		textView.setText(phoneNumbers);

		// Document Type.
		textView = (TextView) convertView
				.findViewById(AppResources.ResId.document_type);
		if (textView != null && fax.tags != null) {
			textView.setText(fax.tags + ":");
			textView.setVisibility(View.VISIBLE);
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}

		// Page Count
		textView = (TextView) convertView.findViewById(AppResources.ResId.page_count);
		if (textView != null) {
			// Builds the page count in brackets, for example 3 pages gives "(3)".
			String pageCount = String.valueOf("(" + fax.pages.getCount());
			pageCount = pageCount + ")";
			textView.setText(pageCount);

		}

		// Document Date
		textView = (TextView) convertView
				.findViewById(AppResources.ResId.document_date);
		if (textView != null) {
			Calendar instance = Calendar.getInstance();

			if (fax != null && fax.documentDate != null) {
				instance.setTime(fax.documentDate);
				// Formatted in the short date style of the default locale.
				textView.setText(DateFormat.getDateInstance(DateFormat.SHORT)
						.format(instance.getTime()));
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}

		}

		// Document Value
		textView = (TextView) convertView
				.findViewById(AppResources.ResId.document_value);
		if (textView != null) {
			Calendar instance = Calendar.getInstance();

			if (fax != null && fax.receiptValue != null) {
				String receiptValue = fax.receiptValue;
				// The currency is appended after a space when present, for example "12.50" and
				// "EUR" give "12.50 EUR".
				if (fax.receiptCUR != null) {
					receiptValue = receiptValue + " ";
					receiptValue = receiptValue + fax.receiptCUR;
				}
				textView.setText(receiptValue);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}

		}

		TextView timestampTextView = (TextView) convertView
				.findViewById(AppResources.ResId.timestamp);
		// Picks the sent-on or created-on string according to setShowSentDate.
		String timestamp = (showSentDate ? fax.getSentOnString() : fax
				.getCreatedOnString());
		// The provider icon is only looked up for faxes sent through an account; other rows show
		// none, also when the row view is reused. A failed lookup is logged and the row is still
		// filled.
		((ImageView) convertView.findViewById(AppResources.ResId.icon)).setImageDrawable(null);
		if (fax.sentViaAccountId > 0) {
			try {
				FaxProviderAccount faxProviderAccount = FaxProviderAccount
						.getFaxProviderAccount(fax.sentViaAccountType,
								fax.sentViaAccountId, context);
				if (faxProviderAccount != null) {
					ImageView iconView = (ImageView) convertView
							.findViewById(AppResources.ResId.icon);
					FaxFacade facade = FaxFacade.createFacade(
							faxProviderAccount.getProvider(), context);
					if (facade != null) {
						iconView.setImageResource(facade.getIconResId());
					}
				}
			} catch (ActiveRecord.ActiveRecordException e) {
				log.error("Could not retrieve FaxProviderAccount", e);
			}
		}
		timestampTextView.setText(timestamp);
		return convertView;
	}

	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Row ids come from the records' own ids, which is why they are reported as stable.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isEmpty() {
		return (getCount() == 0);
	}

	public void registerDataSetObserver(DataSetObserver o) {
		observer = o;
	}

	public void unregisterDataSetObserver(DataSetObserver o) {
		observer = null;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int pos) {
		return true;
	}

	/**
	 * Sets the selection to be used to query the faxes
	 * 
	 * @param selection
	 *            the selection
	 */
	public void setSelection(String selection) {
		this.selection = selection;
	}

	/**
	 * Sets the order by clause. Defaults to the CREATED_ON column in descending
	 * order.
	 * 
	 * @param orderBy
	 *            the order by clause
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Specifies whether the 'sent on' date should be shown instead of the
	 * 'created on' date.
	 * 
	 * @param showSentDate
	 *            true if the 'sent on' date should be used.
	 */
	public void setShowSentDate(boolean showSentDate) {
		this.showSentDate = showSentDate;
	}

	/**
	 * Deletes every fax matching the current selection, then reloads so the list drops the closed
	 * results and redraws.
	 */
	public void deleteAllFaxes() {
		faxes.deleteAll(selection, selectionArgs);
		reload();
	}

	/**
	 * Call this method to reload the faxes that match the specified query
	 */
	public void reload() {
		// The old result set is closed before it is released so its resources are freed.
		if (results != null) {
			results.close();
			results = null;
		}
		if (observer != null) {
			observer.onChanged();
		}
	}

	/**
	 * Queries the faxes
	 * 
	 * @return the results
	 */
	private ActiveRecord.ResultList queryResults() {
		if (results == null && selection != null) {
			// Runs only once per reload cycle; later calls reuse the same list until reload or
			// closeResults clears it.
			results = faxes.findAll(selection, selectionArgs, orderBy, 0, 0);
			results.setCachePolicy(ActiveRecord.CachePolicy.CACHE_REUSE_ONE);
		}
		return results;
	}
}
