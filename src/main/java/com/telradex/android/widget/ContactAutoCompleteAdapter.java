package com.telradex.android.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * Adapter handles selection and display of auto-complete list items backed by
 * Cursor of results from android content provider.
 *
 */
public class ContactAutoCompleteAdapter extends
    CursorAdapter {

  private static FxLog LOG = LogFactory
      .getLogger(ContactAutoCompleteAdapter.class);

  protected Context context;

  protected ContentResolver resolver;

  /**
   * The text placed in the field when a suggestion is picked is the contact's name followed by the
   * number in angle brackets.
   */
  public CharSequence convertToString(Cursor cursor) {
    return formatContactLabel(cursor);
  }

  public ContactAutoCompleteAdapter(Context context) {
    // Starts with no cursor; runQueryOnBackgroundThread supplies one once the user has typed
    // enough.
    super(context, null);
    this.context = context;
    this.resolver = context.getContentResolver();
  }

  /**
   * Bind an existing view to the data pointed to by cursor
   *
   * @param view
   *          Existing view, returned earlier by newView
   * @param context
   *          Interface to application's global information
   * @param cursor
   *          The cursor from which to get the data
   */
  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    if (LOG.isDebugEnabled())
      LOG.trace("bindView cursor=" + cursor);
    // Holds [name, type label, number]; the second row shows the type label, then the number.
    String[] strings = readContactFields(cursor);

    TextView name = (TextView) view.findViewById(AppResources.Id.name);
    TextView number = (TextView) view.findViewById(AppResources.Id.number);

    name.setText(strings[0]);
    number.setText(strings[1] + " " + strings[2]);
  }

  /**
   * Makes a new view to hold the data pointed to by cursor
   *
   * @param context
   *          Interface to application's global information
   * @param cursor
   *          The cursor from which to get the data
   * @param parent
   *          The parent to which the new view is attached to
   * @return the newly created view
   */
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    if (LOG.isDebugEnabled())
      LOG.trace("newView cursor=" + cursor);
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(AppResources.Layout.contacts_auto_complete_row,
        parent, false);
    bindView(view, context, cursor);
    return view;
  }

  /**
   * Format contact name for display in auto-complete drop-down
   */
  public String formatContactLabel(Cursor cursor) {
    String[] strings = readContactFields(cursor);
    // A row with name "Ann Lee" and number "555 1234" gives "Ann Lee <555 1234>".
    return strings[0] + " <"+strings[2]+">";
  }

  /**
   * Runs query in background given constraint from search field.
   *
   * @param constraint
   *          characters entered by user in search field
   * @return Cursor of fax numbers whose contact name contains the constraint,
   *         or null if the constraint is shorter than three characters
   */
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    if (LOG.isDebugEnabled())
      LOG.trace("runQueryOnBackgroundThread constraint=" + constraint);
    Cursor cursor = null;
    // A null constraint or one of fewer than three characters runs no query and returns null, so
    // the list shows no suggestions.
    if (constraint != null && constraint.length() > 2) {
      // The % signs make LIKE match the text anywhere in the name, and upper-casing matches the
      // UPPER() applied to the column; for example, "ann" becomes "%ANN%".
      String toMatch = ActiveRecord.nonAnsiLettersToUnderscore(
          "%" + constraint.toString().toUpperCase() + "%");
      // CursorAdapter needs the _ID column; readContactFields looks up the other three with
      // getColumnIndexOrThrow, so dropping any of them throws when a row is bound.
      String columns[] = new String[] { Data._ID, Phone.DISPLAY_NAME,Phone.NUMBER,Phone.TYPE };
      String filter = "UPPER(" + Data.DISPLAY_NAME + ") LIKE ?";
      // Only fax numbers are returned. The three type placeholders take their values, in order,
      // from the last three entries of filterArgs.
      filter += " AND (" + Phone.TYPE + "=?"
      		+ " OR " + Phone.TYPE+ "=?"
      		+ " OR " + Phone.TYPE+ "=?"
      		+ ")";
      String[] filterArgs = new String[] { toMatch, String.valueOf(Phone.TYPE_FAX_HOME), String.valueOf(Phone.TYPE_FAX_WORK), String.valueOf(Phone.TYPE_OTHER_FAX) };
      String order = Phone.DISPLAY_NAME;
      cursor = resolver.query(Phone.CONTENT_URI, columns, filter, filterArgs,
          order);
    }
    return cursor;
  }

  /**
   * Read the contact the given Cursor points to and return the
   * String representations of the contact's name, type and number.
   *
   * @param cursor the cursor pointing to a contact
   * @return String[] with the following content [name, contact_type,
   *    contact_number]
   */
  private String[] readContactFields(Cursor cursor) {
    String name = cursor.getString(cursor
        .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
    String contact = null;
    String contactType = null;
    contact = cursor.getString(cursor
        .getColumnIndexOrThrow(Phone.NUMBER));
    // The type label is looked up only when a number is present; otherwise it stays null.
    if (contact != null) {
      contactType = getContactTypeLabel(cursor.getInt(cursor
          .getColumnIndexOrThrow(Phone.TYPE)));
    }

    if (LOG.isDebugEnabled())
      LOG.trace("getContactStrings: contactType=" + contactType + ",name="
          + name + ",contact=" + contact + ")");
    return new String[] { name, contactType, contact };
  }

  /**
   * Returns null for any type other than the three fax types the query selects.
   */
  private String getContactTypeLabel(int type) {
    String contactType = null;
    Resources res = context.getResources();
    switch (type) {
    case Phone.TYPE_FAX_HOME:
      contactType = res.getString(AppResources.StringRes.fax_home);
      break;
    case Phone.TYPE_FAX_WORK:
      contactType = res.getString(AppResources.StringRes.fax_work);
      break;
    case Phone.TYPE_OTHER_FAX:
      // This is the last case and has no break, so any case added after it needs one.
      contactType = res.getString(AppResources.StringRes.fax_other);
    }
    return contactType;
  }
}
