/*
 * Supplies filter results from stored faxes. Each constraint runs a LIKE query over the
 * RECEIVERS_DRAFT column, and each row shows its draft text in a single-line item. The query
 * cursor is wrapped so that lookups of "_id", the column CursorAdapter requires, resolve to the
 * upper-case "_ID" column.
 */
package com.telradex.android.scan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.data.Fax;

/**
 * Cursor adapter listing the receiver drafts of stored faxes that match a filter text.
 */
public class ScanCursorAdapter extends CursorAdapter {

  private Fax fax;

  public ScanCursorAdapter(Context context) {
    // Starts with no cursor; rows appear only once a cursor is supplied to the adapter.
    super(context, null);
    fax = new Fax(context);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The tag caches the TextView to fill, so bindView needs no lookup: the inflated root when it
    // is a TextView, otherwise its text1 child.
    View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    if (view instanceof TextView) {
      view.setTag(view);
    } else {
      view.setTag((TextView) view.findViewById(android.R.id.text1));
    }
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    TextView textView = (TextView) view.getTag();
    if (textView != null) {
      textView.setText(convertToString(cursor));
    }
  }

  @Override
  public CharSequence convertToString(Cursor cursor) {
    // A row without a RECEIVERS_DRAFT column shows an empty string instead of failing.
    int index = cursor.getColumnIndex("RECEIVERS_DRAFT");
    return index >= 0 ? cursor.getString(index) : "";
  }

  /**
   * Run database query for finding drafts with a specific name in the draft.
   */
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // A null constraint becomes an empty search, giving "%%", which matches every non-null draft.
    // Typing "ab" gives "%AB%", compared against the upper-cased column, so the match ignores
    // case.
    String search = constraint == null ? "" : constraint.toString();
    String sql = "%" + search.toUpperCase() + "%";
    sql = ActiveRecord.nonAnsiLettersToUnderscore(sql);
    ActiveRecord.ResultList faxJobs = fax.findAll("RECEIVERS_DRAFT IS NOT NULL AND UPPER(RECEIVERS_DRAFT) LIKE ?",
        new String[] { sql });

    return new IdColumnCursor(faxJobs.getCursor());
  }

  /**
   * Maps requests for the _id column to its upper-case name.
   */
  private class IdColumnCursor extends CursorWrapper {
    IdColumnCursor(Cursor cursor) {
      super(cursor);
    }

    /**
     * Any casing of "_id" is rewritten to "_ID"; every other name passes through unchanged.
     */
    @Override
    public int getColumnIndex(String columnName) {
      return super.getColumnIndex(
          BaseColumns._ID.equalsIgnoreCase(columnName) ? columnName.toUpperCase() : columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
      return super.getColumnIndexOrThrow(
          BaseColumns._ID.equalsIgnoreCase(columnName) ? columnName.toUpperCase() : columnName);
    }
  }

}
