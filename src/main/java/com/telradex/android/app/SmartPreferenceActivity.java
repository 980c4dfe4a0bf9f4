/*
 * A base preference screen that loads its preferences from a subclass-supplied XML resource and
 * replaces the summaries of chosen keys with their current values. It also adds a menu for
 * reverting every setting, opening help and starting a support request. Preferences that launch
 * other activities register themselves under their request code, so onActivityResult can route a
 * result back to the right one. While resumed, the activity listens for shared-preference changes
 * to refresh summaries, sets the PIN preferences from the stored "pin" value, and fills the
 * "app_about" entry with package version and install details. BitmapManager is opened under the
 * concrete class in onCreate and onResume and closed in onDestroy.
 */
package com.telradex.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.preference.EditPinPreference;
import com.telradex.android.preference.NewPinPreference;
import com.telradex.android.preference.PickerPreference;
import com.telradex.android.preference.TimePickerPreference;
import com.telradex.android.widget.AppResources;

import java.util.Date;
import java.util.HashMap;

/**
 * Subclasses must supply getPreferencesResource, and should call setSummaryKeys and
 * setHelpActivity before the values are needed: summaries are refreshed from onStart on, and the
 * help item builds its intent from helpActivity.
 */
public abstract class SmartPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Class<? extends Activity> helpActivity;
    /**
     * Keys whose preference summaries are overwritten with the current value; while null,
     * updateSummaries does nothing.
     */
    private CharSequence[] summaryKeys;

    /**
     * Any change to any key refreshes every listed summary, not just the changed one; it fires
     * only between registration in onResume and removal in onPause.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * Each map is created on the first registration of its kind and stays null until then. Entries
     * are keyed by request code, so a second preference registered with the same code replaces the
     * first.
     */
    private HashMap<Integer, PickerPreference> pickerPreferences;
    private HashMap<Integer, NewPinPreference> newPinPreferences;
    private HashMap<Integer, EditPinPreference> editPinPreferences;

    public void registerPickerPreference(final PickerPreference preference) {
        if(pickerPreferences == null) {
            pickerPreferences = new HashMap<Integer, PickerPreference>();
        }
        pickerPreferences.put(preference.getRequestCode(), preference);
    }

    public void registerNewPinPreference(final NewPinPreference preference) {
        if(newPinPreferences == null) {
            newPinPreferences = new HashMap<Integer, NewPinPreference>();
        }
        newPinPreferences.put(preference.getRequestCode(), preference);
    }

    public void registerEditPinPreference(final EditPinPreference preference) {
        if(editPinPreferences == null) {
            editPinPreferences = new HashMap<Integer, EditPinPreference>();
        }
        editPinPreferences.put(preference.getRequestCode(), preference);
    }

    @Override
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {
        // The menu comes from getMenuResource, so a subclass can swap in its own menu.
        getMenuInflater().inflate(getMenuResource(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if(id == AppResources.IdResources.revert_settings) {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SmartPreferenceActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    // clear removes every key in the default store, including "pin". commit writes
                    // synchronously, so the rebuilt screen reads the emptied store.
                    editor.clear();
                    editor.commit();
                    // Everything is removed before the resource is added again; otherwise the XML
                    // preferences would be appended after the existing ones.
                    getPreferenceScreen().removeAll();
                    addPreferencesFromResource(getPreferencesResource());
                    dialog.cancel();
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            new DialogHelper(this).showConfirm(null, getString(AppResources.StringRes.confirm_revert_settings), okListener, cancelListener);
        } else if(id == AppResources.IdResources.help) {
            Intent intent = new Intent();
            intent.setClass(this, helpActivity);
            // The help activity is always opened with the extra "page" set to "settings".
            intent.putExtra("page", "settings");
            startActivity(intent);
        } else if (id == AppResources.IdResources.support) {
            CrashHandler.startSupportRequest(this);
        } else {
            // Unrecognised items go to the superclass, and its answer becomes the return value.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected int getMenuResource() {
        return AppResources.MenuResources.smart_preferences_activity_menu;
    }

    protected void setSummaryKeys(CharSequence[] summaryKeys) {
        this.summaryKeys = summaryKeys;
    }

    protected void setHelpActivity(Class<? extends Activity> helpActivity) {
        this.helpActivity = helpActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results other than RESULT_OK are dropped, so a cancelled picker leaves its preference
        // unchanged.
        if(resultCode == RESULT_OK) {
            if(pickerPreferences != null) {
                PickerPreference preference = pickerPreferences.get(requestCode);
                if(preference != null) {
                    preference.handleResult(data);
                }
            }
            if(newPinPreferences != null) {
                NewPinPreference preference = newPinPreferences.get(requestCode);

                if(preference != null) {
                    // When the activity launched for a new-PIN preference reports
                    // pinCheckOnlyMode, the stored pin is set to null. A null putString removes
                    // the key, and the next onResume then unchecks the new-PIN preference. This
                    // reads the extras of data without a null check.
                    if(data.getExtras().getBoolean("pinCheckOnlyMode", false)) {
                        Context context = getApplicationContext();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("pin", null);
                        editor.commit();
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onStart and onResume, so their findPreference lookups can find the
        // entries.
        addPreferencesFromResource(getPreferencesResource());
        BitmapManager.openManager(this.getClass());
    }

    protected abstract int getPreferencesResource();

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start picks up values changed while the activity was stopped, when
        // no listener was registered.
        updateSummaries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapManager.openManager(this.getClass());
        PreferenceScreen pref = this.getPreferenceScreen();
        Context context = this.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(pref != null) {
            SharedPreferences sharedPreferences = pref.getSharedPreferences();
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            Preference editPin = (Preference)pref.findPreference("editPinPreferenceKey");
            if(editPin != null) {
                // The edit-PIN entry's enabled state is made to follow the new-PIN preference.
                editPin.setDependency("newPinPreferenceKey");
            }

            NewPinPreference newPin = (NewPinPreference)pref.findPreference("newPinPreferenceKey");
            if(newPin != null) {
                // The checked state comes from whether a pin string is stored, not from the
                // preference's own saved value. initIntent runs after the state is set in both
                // cases.
                String pin = prefs.getString("pin", null);
                if(pin == null) {
                    newPin.setChecked(false);
                    newPin.initIntent();
                } else {
                    newPin.setChecked(true);
                    newPin.initIntent();
                }
            }
        }
        Preference aboutPref = findPreference("app_about");
        if(aboutPref != null) {
            // The summary is built one line at a time. If the package lookup fails, the exception
            // message is appended after whatever lines were already added.
            String summary = "";
            try {
                final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                summary += "Version code: " + packageInfo.versionCode + "\n";
                summary += "Version name: " + packageInfo.versionName + "\n";
                // lastUpdateTime and firstInstallTime exist only from API 9, so older devices show
                // just the two version lines.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    summary = appendInstallDates(summary, packageInfo);
                }
            } catch(PackageManager.NameNotFoundException exception) {
                summary += exception.getLocalizedMessage();
            }
            aboutPref.setSummary(summary);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String appendInstallDates(String aSummary, PackageInfo packageInfo) {
        String summary = aSummary;
        summary += "Last update: " + new Date(packageInfo.lastUpdateTime) + "\n";
        summary += "Installed:  " + new Date(packageInfo.firstInstallTime) + "\n";
        return summary;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceScreen pref = this.getPreferenceScreen();
        // Removes the listener added in onResume, so summaries are not refreshed while paused.
        SharedPreferences sharedPreferences = pref.getSharedPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the manager that onCreate and onResume opened under the same class key.
        BitmapManager.closeManager(this.getClass());
    }

    /**
     * For each key, the text is chosen by preference type: an EditText's text; a picker's display
     * name, falling back to its picked URI string; a list's selected entry label; or a time
     * picker's stored value. A null or empty result leaves the old summary in place, so clearing a
     * value does not blank its summary. A key with no matching preference matches no branch and is
     * skipped.
     */
    private void updateSummaries() {
        if(summaryKeys != null) {
            for(CharSequence key : summaryKeys) {
                String summary = null;
                Preference preference = findPreference(key);
                if(preference instanceof EditTextPreference) {
                    summary = ((EditTextPreference)preference).getText();
                } else if(preference instanceof PickerPreference) {
                    summary = ((PickerPreference)preference).getDisplayName();
                    if(summary == null) {
                        Uri uri = ((PickerPreference)preference).getPickedUri();
                        if(uri != null) {
                            summary = uri.toString();
                        }
                    }
                } else if(preference instanceof ListPreference) {
                    CharSequence entry = ((ListPreference)preference).getEntry();
                    if(entry != null) {
                        summary = entry.toString();
                    }
                } else if(preference instanceof TimePickerPreference) {
                    summary = ((TimePickerPreference)preference).getStoredValue();
                }
                if(summary != null && !summary.equals("")) {
                    preference.setSummary(summary);
                }
            }
        }
    }

}
