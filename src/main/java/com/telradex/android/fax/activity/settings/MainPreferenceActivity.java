/*
 * Shows the app preferences from app_prefs after seeding default_country from the SIM when it has
 * no value yet; an existing value is never overwritten. The seeding runs before super.onCreate, so
 * the preference screen built there already finds the stored value.
 */
package com.telradex.android.fax.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telradex.android.app.SmartPreferenceActivity;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * Main application preferences.
 */
public class MainPreferenceActivity extends SmartPreferenceActivity {
  private static final FxLog LOG = LogFactory.obtainLogger( MainPreferenceActivity.class, FileLogWriter.class );

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      if (!prefs.contains("default_country")) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("default_country", getDefaultCountryCode());
          editor.commit();
      }

      super.onCreate( savedInstanceState );
      setHelpActivity( FaxHelpActivity.class );
      setSummaryKeys( new CharSequence[] { "sender_name", "sender_fax_number", "default_country", "cover_logo" } );
  }

  @Override
  protected int getPreferencesResource() {
      return AppResources.ResXml.app_prefs;
  }

    // country code of the SIM card, upper-cased
    private String getDefaultCountryCode() {
        TelephonyManager telMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso gives a lower-case ISO country code, so "us" is stored as "US".
        String result = telMgr.getSimCountryIso().toUpperCase();
        LOG.debug("Telephony provider country code: " + result);
        return result;
    }
}
