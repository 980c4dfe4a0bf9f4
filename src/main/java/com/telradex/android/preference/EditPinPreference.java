/*
 * Preference that, when tapped, opens PinCheckActivity in edit and check-only mode through
 * startActivityForResult with request code 200. When its context is a SmartPreferenceActivity it
 * registers itself there, and getRequestCode lets that host match the result.
 */
package com.telradex.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.telradex.android.app.SmartPreferenceActivity;
import com.telradex.android.app.auth.PinCheckActivity;
import com.telradex.android.widget.AppResources;

public class EditPinPreference extends Preference {
    /**
     * Static and never changed, so every instance uses request code 200.
     */
    private static int defaultRequestCode = 200;

    private Intent pinIntent;
    private int requestCode;

    public EditPinPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreference();
        initIntent();
    }

    public EditPinPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
        initIntent();
    }


    private void initPreference() {
        // A fixed key, so every instance reads and writes the same stored entry.
        setKey("editPinPreferenceKey");
        setTitle(AppResources.StringRes.pin_edit);
    }

    private void initIntent() {
        requestCode = defaultRequestCode;
        pinIntent = new Intent(getContext(), PinCheckActivity.class);
        pinIntent.putExtra("editCheckMode", true);
        pinIntent.putExtra("pinCheckOnlyMode", true);

        final Context context = getContext();
        // Registration happens during construction, so the preference must be created with the
        // activity as its Context to be registered.
        if (context instanceof SmartPreferenceActivity) {
            ((SmartPreferenceActivity) context).registerEditPinPreference(this);
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        // Assumes the context is an Activity; any other context throws ClassCastException.
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(pinIntent, requestCode);
    }

    /* Public Methods */

    public Integer getRequestCode() {
        return requestCode;
    }
}
