/*
 * Preference that launches an ACTION_PICK chooser for the MIME type given by the "mimeType" XML
 * attribute and stores the picked URI as its persisted string. The host activity matches
 * getRequestCode and passes the result to handleResult. getPickedUri and getDisplayName restore
 * lazily from the persisted value, and for external image URIs they look the file name up in the
 * media store.
 */
package com.telradex.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.telradex.android.app.SmartPreferenceActivity;

public class PickerPreference extends Preference {
    /**
     * The static counter gives each instance created in the process a distinct request code, 0, 1,
     * 2 and so on, and it is never reset.
     */
    private static int nextRequestCode = 0;

    private int requestCode;
    private String mimeType;
    private Uri pickedUri;
    private String displayName;

    private Intent pickIntent;

    public PickerPreference(Context context) {
        super(context);
        initPicker();
    }

    public PickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before initPicker so the intent type is set; the one-argument constructor leaves
        // mimeType null.
        readMimeType(attrs);
        initPicker();
    }

    public PickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readMimeType(attrs);
        initPicker();
    }

    /* Public Methods */

    public void handleResult(Intent dataIntent){
        // Expects an intent that carries data; the URI text is persisted under the preference key.
        pickedUri = dataIntent.getData();
        persistString(pickedUri.toString());
        loadDisplayName(pickedUri);
    }

    public Uri getPickedUri(){
        if(pickedUri == null){
            // Falls back to the persisted string and caches the parsed Uri for later calls.
            String uriString = getPersistedString("");
            pickedUri = Uri.parse(uriString);
        }
        return pickedUri;
    }

    public String getDisplayName(){
        // Stays null if the URI is not an external image or the query finds no row, so each call
        // repeats the lookup.
        if(displayName == null){
            loadDisplayName(getPickedUri());
        }
        return displayName;
    }

    public Integer getRequestCode(){
        return requestCode;
    }

    @Override
    public void onClick() {
        super.onClick();
        Activity activity = (Activity)getContext();
        activity.startActivityForResult(pickIntent, requestCode);
    }

    /* Private Methods */

    private void readMimeType(AttributeSet attrs) {
        mimeType = attrs.getAttributeValue(null, "mimeType");
    }

    private void initPicker() {
        requestCode = nextRequestCode++;

        pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType(mimeType);

        final Context context = getContext();
        if(context instanceof SmartPreferenceActivity) {
            ((SmartPreferenceActivity)context).registerPickerPreference(this);
        }
    }

    private void loadDisplayName(Uri uri){
        if(uri == null || !uri.getPath().startsWith("/external/images/media")){
            return;
        }
        String[] columns = {MediaStore.Images.ImageColumns.DISPLAY_NAME};
        Cursor cursor = getContext().getContentResolver().query(uri, columns, null, null, null);
        if(cursor == null){
            return;
        }
        // Only the first row is read.
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(columns[0]);
            displayName = cursor.getString(columnIndex);
        }
        cursor.close();
    }
}
