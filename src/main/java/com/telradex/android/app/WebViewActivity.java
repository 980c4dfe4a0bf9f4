/*
 * Hosts a single WebView whose settings and clients are set up in onCreate. Subclasses steer it
 * through overridable hooks for the layout, initial URL, external hosts, page finish, errors and
 * load completion. Every link the page follows passes through shouldOverrideUrlLoading into
 * handleUrl. handleUrl sends special schemes and media paths to other apps and returns false for
 * everything else, so the WebView then loads it itself. The back key walks the WebView history
 * first. The search key runs page JavaScript or, on a long press, logs the page HTML through the
 * "fX" bridge. WebView state is saved to and restored from the activity bundle.
 */
package com.telradex.android.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Simple webview.
 */
public class WebViewActivity extends BaseActivity {

    private static final FxLog log = LogFactory.getLogger(WebViewActivity.class);

    /**
     * Filled on first use by getWebView, which has to run after the layout is set.
     */
    protected WebView webView;

    private ProgressBar progressBar;

    private String username;

    private String password;

    private boolean finishedLoading = false;

    /**
     * When false, the back key skips the WebView history and goes straight to the activity's
     * default key handling.
     */
    private boolean backNavigationEnabled = true;

    protected class JavascriptBridge {

        @JavascriptInterface
        public void logString(String html) {
            log.debug(html);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handled starts true, so a search key press is consumed here with no action; its work
        // happens in onKeyUp.
        boolean handled = true;
        WebView wv = getWebView();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When there is history and back navigation is enabled, the WebView goes to the
                // previous page. Otherwise the activity's default key handling decides what
                // happens.
                if (wv.canGoBack() && backNavigationEnabled) {
                    wv.goBack();
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = true;
        WebView wv = getWebView();
        // How long the key was held, in milliseconds. For example, an up event at 3500 and a down
        // time of 200 give 3300, which is over 3000 and counts as a long press.
        long downTime = event.getEventTime() - event.getDownTime();
        log.debug("downtime delta=" + downTime);
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // a long press dumps the page source through the "fX" bridge
                if (downTime > 3 * 1000) {
                    // The first load defines a function in the page that sends the document's
                    // inner HTML to logString, and the second load runs it. The order matters
                    // because the function must exist before it is called.
                    wv.loadUrl("javascript:" + "function injectedDump() {" + "    window.fX.logString(document.documentElement.innerHTML); }");
                    wv.loadUrl("javascript:injectedDump();");
                } else {
                    // A short press calls an androidSearch function that the page itself must
                    // define, then toggles the soft keyboard.
                    wv.loadUrl("javascript:androidSearch();");
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    protected void onPageLoad() {
        log.trace("onPageLoad");
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // The layout must be set before getWebView runs, because getWebView caches its
        // findViewById result.
        setContentView(getLayoutResId());

        WebView webView = getWebView();
        // A non-null bundle means the activity is being recreated. History is restored here, and
        // the initial URL is not loaded again below.
        if (b != null) {
            webView.restoreState(b);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        configureSettings(webView.getSettings());
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        // The bridge is added only on JELLY_BEAN_MR1 and later. On older devices the page has no
        // fX object, so the long-press dump does nothing useful.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JavascriptBridge(), "fX");
        }

        if (b == null) {
            String url = getInitialUrl();
            // Runs only on a fresh start, after getInitialUrl and before the load. A null URL
            // skips the load, leaving the WebView empty.
            onInitialized();

            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WebView webView = getWebView();
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        WebView webView = getWebView();
        webView.restoreState(savedInstanceState);
    }

    protected int getLayoutResId() {
        return AppResources.layout.webview;
    }

    protected String getInitialUrl() {
        return null;
    }

    protected WebView getWebView() {
        if (webView == null) {
            webView = (WebView) findViewById(AppResources.id.wv);
        }
        return webView;
    }

    /**
     * Returns true when the URL was handed to another app or deliberately consumed. Returns false
     * when the WebView should load it. The checks run in order: schemes first, then path suffixes,
     * then isExternalHost.
     */
    protected boolean handleUrl(String string) {
        boolean result = true;
        Uri uri = Uri.parse(string);
        String path = uri.getPath();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        String scheme = uri.getScheme();
        String host = uri.getHost();

        // market: URIs are passed unchanged to whatever app handles ACTION_VIEW for them.
        if (scheme.equals("market")) {
            intent.setData(uri);
            startActivity(intent);
        } else if (scheme.equals("browser") || scheme.equals("browserssl")) {
            // Swaps the custom prefix for a web scheme and opens the result in an external
            // browser. For example, a browserssl: prefix becomes https:, and a browser: prefix
            // becomes http:.
            string = string.replace("browser:", "http:").replace("browserssl:", "https:");
            log.info("call external browser for url=" + string);
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(string));
            startActivity(webIntent);
        } else if (scheme.equals("navigation")) {
            // The encoded scheme-specific part becomes the navigation query; for example,
            // navigation:abc yields google.navigation:q=abc.
            intent.setData(Uri.parse("google.navigation:q=" + uri.getEncodedSchemeSpecificPart()));
            startActivity(intent);
        } else if (scheme.equals("mailto")) {
            // The encoded scheme-specific part is passed, without decoding, as the single
            // EXTRA_EMAIL recipient of an ACTION_SEND intent.
            final Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                uri.getEncodedSchemeSpecificPart()
            });
            startActivity(email);
        } else if (scheme.equals("activity")) {
            // Only the support_request host is recognised. Any other host returns false, so the
            // WebView tries to load the URL itself.
            if (host.equals("support_request")) {
                intent.setClass(this, SupportRequestActivity.class);
                startActivity(intent);
            } else {
                result = false;
            }
        } else if (path != null && (path.endsWith(".pdf") || path.endsWith(".PDF") || path.contains(".pdf?"))) {
            log.error("PDF not supported, yet");
        } else if (path != null && (path.endsWith(".3gp") || path.endsWith(".mp4"))) {
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        } else if (path != null && (path.endsWith(".pdf") || path.endsWith(".PDF"))) {
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                log.warn("no PDF viewer for URL avail" + e);
                Toast.makeText(WebViewActivity.this, "No Application Available to View PDF directly, downloading...", Toast.LENGTH_SHORT).show();
                try {
                    log.warn("downloading URL " + string);

                    final URL url = new URL(string);
                    final URLConnection conn = url.openConnection();
                    final InputStream in = conn.getInputStream();

                    final String name = path.substring(path.lastIndexOf('/') + 1);
                    log.debug("name=" + name);
                    final ExternalStorage externalStorage = new ExternalStorage(WebViewActivity.this);
                    File dir = externalStorage.getPackageDir(name);
                    String fname = dir.getAbsolutePath();
                    log.debug("fname=" + fname);
                    final FileOutputStream out = new FileOutputStream(fname);
                    final byte[] b = new byte[8192];
                    int read;
                    while ((read = in.read(b)) > 0) {
                        out.write(b, 0, read);
                    }
                    out.close();

                    Toast.makeText(WebViewActivity.this, "Download complete", Toast.LENGTH_SHORT).show();

                    log.info("download complete");
                    final Uri data = Uri.fromFile(dir);
                    final Intent i = new Intent(android.content.Intent.ACTION_VIEW, data);
                    i.setType("application/pdf");
                    try {
                        log.info("start pdf file viewer for " + data);
                        startActivity(i);
                    } catch (ActivityNotFoundException exception) {
                        log.warn("no PDF viewer for URL avail", exception);
                        Toast
                            .makeText(WebViewActivity.this, "No Application Available to View PDF. Get Adobe Reader or the like", Toast.LENGTH_LONG)
                            .show();
                    }
                } catch (IOException ioe) {
                    log.warn("Unable to download file " + string, ioe);
                    Toast.makeText(WebViewActivity.this, "Unable to download file", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (isExternalHost(host)) {
            log.info("call external browser for url=" + string);
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(uri);
            startActivity(webIntent);
        } else {
            result = false;
        }

        return result;
    }

    protected boolean isExternalHost(String host) {
        return false;
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The challenge is answered only when both credentials are set. Otherwise the
                // handler is not called at all.
                if (username != null && password != null) {
                    log.debug("Authenticating user " + username);
                    handler.proceed(username, password);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String rt) {
                log.debug("Link clicked: " + rt);
                if (!handleUrl(rt)) {
                    log.trace("loadURL !handled/overridden....");
                    view.loadUrl(rt);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String string) {
                handlePageFinished(string);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                log.error("WebViewClient error: " + errorCode + "; " + description);
                handleError(errorCode, description, failingUrl);
            }

        };
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Update the progress bar with page loading progress
                ProgressBar bar = getProgressBar();
                // At 100 the bar is hidden and onPageLoad runs. Any lower value shows the bar and
                // moves it to that progress.
                if (progress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                    onPageLoad();
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(progress);
                }
            }
        };
    }

    /**
     * JavaScript is enabled because the search key and the fX dump both work through javascript:
     * URLs.
     */
    protected void configureSettings(WebSettings ws) {
        ws.setSupportZoom(true);
        ws.setJavaScriptEnabled(true);
    }

    /**
     * On API 11 and later, the in-layout header is hidden if the layout has one, and the title
     * goes to the support action bar. Below API 11 the layout must contain the header, because it
     * is used there without a null check.
     */
    protected void showTitle(String title) {
        TextView header = (TextView) findViewById(AppResources.id.header);
        if (Build.VERSION.SDK_INT >= 11) {
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            setActionBarTitle(title);
        } else {
            header.setText(title);
            header.setVisibility(View.VISIBLE);
        }

    }

    @TargetApi(11)
    private void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, and the title is
        // then dropped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void handlePageFinished(String url) {
        log.trace("onPageFinished url=" + url);
    }

    protected void handleError(int errorCode, String description, String failingUrl) {
        log.trace("onReceivedError code=" + errorCode + " desc=" + description + " url=" + failingUrl);
        // Shows an error dialog with the failing URL on its own line. Subclasses can override this
        // hook to handle errors differently.
        getDialogHelper().showError(getString(AppResources.StringRes.webview_cannot_load_url) + "\nURL: " + failingUrl);
    }

    protected void onInitialized() {
    }

    /**
     * Uses the same cached lookup as getWebView. It is called from the chrome client, which runs
     * only after the layout is set.
     */
    protected ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(AppResources.id.progress);
        }
        return progressBar;
    }

}
