/*
 * Checkbox preference for PIN security that launches PinSetActivity when no "pin" string is stored
 * in the default shared preferences, or PinCheckActivity in check-only mode when one is. It uses
 * request code 100 and registers itself with a hosting SmartPreferenceActivity.
 */
package com.telradex.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.telradex.android.app.SmartPreferenceActivity;
import com.telradex.android.app.auth.PinCheckActivity;
import com.telradex.android.app.auth.PinSetActivity;
import com.telradex.android.widget.AppResources;

public class NewPinPreference extends CheckBoxPreference {
    private static int defaultRequestCode = 100;

    private Intent pinIntent;
    private int requestCode;

    public NewPinPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreference();
        initIntent();
    }

    public NewPinPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
        initIntent();
    }

    private void initPreference(){
        setTitle(AppResources.StringRes.pin_security);
        setKey("newPinPreferenceKey");
        setSummaryOff(AppResources.StringRes.off);
        setSummaryOn(AppResources.StringRes.on);
    }

    /**
     * Because it is public, it can be called again after the stored PIN changes to switch the
     * target activity; each call also repeats the registration with a SmartPreferenceActivity
     * host.
     */
    public void initIntent(){
        requestCode = defaultRequestCode;
        // The target is chosen when this method runs, not at click time.
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pin", null) == null){
            pinIntent = new Intent(getContext(), PinSetActivity.class);
        } else {
            pinIntent = new Intent(getContext(), PinCheckActivity.class);
            pinIntent.putExtra("pinCheckOnlyMode", true);
        }

        final Context context = getContext();
        if(context instanceof SmartPreferenceActivity) {
            ((SmartPreferenceActivity)context).registerNewPinPreference(this);
        } 

    }

    @Override
    public void onClick() {
        // CheckBoxPreference.onClick toggles the checked state before the activity is started.
        super.onClick();
        System.out.println("STARTACTIVITYFORRESULT REQUEST CODE: " + requestCode);
        // Assumes the context is an Activity; any other context throws ClassCastException.
        Activity activity = (Activity)getContext();
        activity.startActivityForResult(pinIntent, requestCode);
    }

    /* Public Methods */

    public Integer getRequestCode(){
        return requestCode;
    }
}
