/*
 * Shows a help page from the app's assets in the web view, or an arbitrary URL when the launching
 * intent carries an "fxurl" extra. The page name comes from the "page" extra that BaseActivity
 * sets from getHelpPage, combined with the device language. English is used when the asset for
 * that language cannot be opened. The close menu item finishes the activity.
 */
package com.telradex.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;
import java.util.Locale;

/**
 * Help activity class.
 *
 * @see WebViewActivity
 */
public class HelpActivity extends WebViewActivity {

    private static final FxLog log = LogFactory
            .getLogger(HelpActivity.class);

    private String overrideUrl;

    /**
     * Close help activity onClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        int id = item.getItemId();
        if (id == AppResources.IdResources.close) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent.hasExtra("fxurl")) {
            // Stored before super.onCreate; getInitialUrl gives it priority over the page extra.
            overrideUrl = intent.getStringExtra("fxurl");
        }
        super.onCreate(savedInstanceState);

        // The title follows the same test: an override URL gets the solutions title, and a help
        // page gets the help header.
        if (intent.hasExtra("fxurl"))
            showTitle(getString(AppResources.StringRes.title_ad_telradex_solutions));
        else
            showTitle(getString(AppResources.StringRes.help_header));
    }

    @Override
    protected String getInitialUrl() {
        String initUrl;
        if (overrideUrl != null) {
            initUrl = overrideUrl;
        } else {
            Intent intent = this.getIntent();
            String helpResourceName = intent.getStringExtra("page");

            if (helpResourceName == null) {
                helpResourceName = "main";
            }
            String language = Locale.getDefault().getLanguage().toLowerCase();

            String helpFileName = buildPageFileName(helpResourceName, language);
            try {
                // fall back to English when no page exists for the language
                this.getAssets().open(helpFileName);
            } catch (IOException ioe) {
                helpFileName = buildPageFileName(helpResourceName, "en");
            }
            initUrl = "file:///android_asset/" + helpFileName;
        }
        return initUrl;
    }

    @Override
    protected int getMenuResource() {
        return AppResources.MenuResources.help_activity_menu;
    }

    private String buildPageFileName(String helpResourceName, String language) {
        return helpResourceName + "_" + language + ".html";
    }
}
