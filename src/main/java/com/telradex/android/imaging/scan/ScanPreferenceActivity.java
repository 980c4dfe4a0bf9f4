/*
 * Shows the scan settings from preferences_scan. Below Android 5.0 (API 21), it removes the
 * camera2 API checkbox from the imaging_scan_camera category.
 */
package com.telradex.android.imaging.scan;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import com.telradex.android.app.SmartPreferenceActivity;
import com.telradex.android.imaging.R;

public class ScanPreferenceActivity extends SmartPreferenceActivity {

    @Override
    protected int getPreferencesResource() {
        return R.xml.preferences_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lookups are null-checked, so a preferences file without either key leaves the
        // screen unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // remove the camera2 api option for older apis:
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("imaging_scan_camera");
            CheckBoxPreference preference = (CheckBoxPreference) findPreference("imaging_scan_use_camera2_api");
            if (prefCategory!= null && preference != null) {
                prefCategory.removePreference(preference);
            }
        }
    }
}
