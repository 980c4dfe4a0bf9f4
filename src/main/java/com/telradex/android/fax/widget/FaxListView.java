/*
 * Shows a fax folder as a list and opens a tapped fax in the editor. Every constructor runs
 * initAdapter, which creates a FaxListAdapter, attaches it and registers this view as its own
 * click listener. setMode turns the folder choice into a SQL selection on the adapter and reloads
 * it; until setMode is called, mode reads DRAFTS while the adapter keeps whatever selection it
 * starts with. The position-based actions resolve the fax through the adapter, and the PDF actions
 * check that the file is readable before any intent is sent.
 */
package com.telradex.android.fax.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telradex.android.fax.adapter.FaxListAdapter;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.Fax;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The list of a fax folder (layout id listview): the faxes of its mode, a tap opens one in the
 * fax editor.
 */
public class FaxListView extends ListView implements AdapterView.OnItemClickListener {
	public enum FaxListMode {
		SENT, DRAFTS
	}

	/**
	 * Holds the adapter that every action works through; it is set during construction and
	 * replaced only if initAdapter is called again.
	 */
	protected FaxListAdapter adapter;
	private FaxListMode mode = FaxListMode.DRAFTS;

	public FaxListView(Context context) {
		super(context);
		initAdapter(context);
	}

	public FaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	public FaxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdapter(context);
	}

	/**
	 * Because this runs from the constructors, a subclass override runs before that subclass's own
	 * field initializers have been applied.
	 */
	protected void initAdapter(Context context) {
		adapter = new FaxListAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public FaxListMode getMode() {
		return mode;
	}

	/**
	 * Sent faxes are those with a sent date, drafts those without; the list is queried anew.
	 */
	public void setMode(FaxListMode mode) {
		this.mode = mode;
		// For SENT the selection is Fax.COL_SENT_ON + " IS NOT NULL", a WHERE fragment with no
		// arguments; for DRAFTS it is " IS NULL" on the same column.
		adapter.setSelection(Fax.COL_SENT_ON + (mode == FaxListMode.SENT ? " IS NOT NULL" : " IS NULL"));
		adapter.setShowSentDate(mode == FaxListMode.SENT);
		adapter.reload();
	}

	public void refresh() {
		adapter.reload();
	}

	public void deleteAll() {
		adapter.deleteAllFaxes();
	}

	public void openItem(int position) {
		// The editor activity class comes from the FaxFacade factory; the editor receives the row
		// id under the "fax_id" extra as a long.
		Intent intent = new Intent(getContext(), FaxFacade.getFactory().getEditorClass());
		intent.putExtra("fax_id", adapter.getItemId(position));
		getContext().startActivity(intent);
	}

	public void viewPdf(int position) throws FileNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// getPdfUri throws before any intent is built, so a missing or unreadable file never
		// starts an external viewer.
		intent.setDataAndType(getPdfUri(position), "application/pdf");
		getContext().startActivity(intent);
	}

	public void sendPdf(int position) throws FileNotFoundException {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_STREAM, getPdfUri(position));
		// The chooser is given a null title, so the system supplies its own.
		getContext().startActivity(Intent.createChooser(intent, null));
	}

	private Uri getPdfUri(int position) throws FileNotFoundException {
		File pdf = adapter.getPdfFileAt(position);
		// A null file gives the exception the message "null" through String.valueOf; otherwise the
		// message is the file's path.
		if (pdf == null || !pdf.canRead()) {
			throw new FileNotFoundException(String.valueOf(pdf));
		}
		return Uri.fromFile(pdf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id passed in is ignored; the fax is looked up again from the position through
		// the adapter.
		openItem(position);
	}
}
