/*
 * Opens HelpActivity for the settings page under a German default locale and expects the English
 * page to load. It then feeds the WebViewClient an activity link and a mail link and checks which
 * screen or action each one starts.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telradex.android.widget.AppResources;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class HelpActivityTest {

    /**
     * Captured when the test instance is built, before the test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault is JVM-wide, so it is put back to keep later tests in the same JVM
        // unaffected.
        Locale.setDefault(locale);
    }

    @Test
    public void opensTheEnglishPageWhereTheLanguageHasNoneAndFollowsAppLinks() {
        Locale.setDefault(Locale.GERMAN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("page", "settings");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        WebView webView = (WebView) help.findViewById(AppResources.id.wv);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/settings_en.html", shadow.getLastLoadedUrl());
        assertEquals(help.getString(AppResources.StringRes.help_header), help.getSupportActionBar().getTitle());

        // Calls the client directly, since the shadow WebView loads no page that could follow
        // links.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "activity://support_request");
        assertEquals(SupportRequestActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com");
        assertEquals(Intent.ACTION_SEND, shadowOf(help).getNextStartedActivity().getAction());
    }
}
