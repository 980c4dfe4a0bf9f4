/*
 * Runs a full-screen, portrait introduction whose pages come from a subclass through loadPages.
 * Unless the launching intent asks for all pages, only pages still NEW are kept; they are shown in
 * an IntroPager with a circle indicator and previous, next and continue buttons. Each page
 * selection marks that page READ, counts a navigation and adjusts button alpha, enabled state,
 * visibility and the continue text. Back, continue and an empty page set all go through
 * requestFinish to confirmConditions, which shows a conditions dialog unless acceptance is stored.
 * finishIntro then sets a result from the navigation count, marks unread pages SKIPPED, starts any
 * pending intent and finishes.
 */
package com.telradex.android.intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.data.Advertisement;
import com.telradex.android.intro.IntroPager.IntroPage;
import com.telradex.android.widget.AppResources;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Subclasses must implement loadPages and may override onPageChanged, onExit and
 * getConditionsPrefs.
 */
public abstract class IntroPagerActivity extends FragmentActivity {

    private static final FxLog log = LogFactory.getLogger(IntroPagerActivity.class);

    private IntroPager introPager;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private Button continueButton;

    /**
     * Read through getPendingIntent in finishIntro; when non-null it is started just before this
     * activity finishes.
     */
    private Intent pendingIntent;
    /**
     * While true, page selection leaves the continue button's visibility untouched.
     */
    private boolean keepControls;
    /**
     * Counts page selections, including revisits, plus one for the first page; finishIntro
     * compares it with the page count.
     */
    private int navigationCount;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_intro);
        this.navigationCount = 0;

        // update the configuration given in the intent
        Intent introIntent = getIntent();
        // A missing intent or extra means only pages still NEW are shown.
        boolean showAll = introIntent != null ?
                introIntent.getBooleanExtra("EXTRA_SHOW_ALL_PAGES", false) : false;

        introPager = (IntroPager) findViewById(AppResources.id.introPager);
        if (introPager != null) {
            introPager.initialize(getSupportFragmentManager());

            // load pages
            List<? extends IntroPage> pages = loadPages(showAll);
            if (!showAll) {
                pages = filterUnseenPages(pages);
            }
            // Finishing is requested here, yet setPages still runs below, so getPageCount later
            // reports 0 rather than throwing.
            if (pages.isEmpty()) {
                log.info("No pages to show");
                requestFinish();

            } else {
                // The change listener is attached only after setPages, so the first page is
                // counted and marked READ here instead of in onPageSelected.
                this.navigationCount++;
                IntroPage firstPage = pages.get(0);
                if (firstPage != null) {
                    // mark the first page as read
                    firstPage.updateStatus(this, Advertisement.Status.READ);
                }
            }
            introPager.setPages(pages);
            introPager.setOnPageChangeListener(pageListener);
        }
        
        CircleIndicator indicator = (CircleIndicator) findViewById(AppResources.id.pager_indicator);
        indicator.setViewPager(introPager);
        
        int pageCount = introPager.getPageCount();
        prevButton = (ImageButton) findViewById(AppResources.id.btn_prev_page);
        if (prevButton != null) {
            // With a single page no selection event ever fires, so the arrows are hidden and
            // continue is shown up front.
            if (1 == pageCount) {
                // hide this button if only one page is present
                prevButton.setVisibility(View.GONE);
            }
            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (introPager != null && introPager.hasPreviousPage()) {
                        log.debug("switch to previous page");
                        introPager.goToPreviousPage();
                    }
                }
            });
        }

        nextButton = (ImageButton) findViewById(AppResources.id.btn_next_page);
        if (nextButton != null) {
            if (1 == pageCount) {
                // hide this button if only one page is present
                nextButton.setVisibility(View.GONE);
            }
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (introPager != null && introPager.hasNextPage()) {
                        log.debug("Switch to next page");
                        introPager.goToNextPage();
                    }
                }
            });
        }

        continueButton = (Button) findViewById(AppResources.id.btn_continue);
        if (continueButton != null) {
            if (1 == pageCount) {
                // a single page is the last page from the start
                continueButton.setVisibility(View.VISIBLE);
            }
            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestFinish();
                }
            });
        }
    }
    
    protected abstract List<? extends IntroPage> loadPages(boolean showAll);

    private final ViewPager.SimpleOnPageChangeListener pageListener = 
            new ViewPager.SimpleOnPageChangeListener() {

        // Fades the arrows while dragging: from page 0 at offset 0.5 the previous arrow gets alpha
        // 127. Near the end, at position count-2 with offset 0.25, the next arrow gets
        // (int)(255*0.75) = 191. With exactly two pages, position 0 matches the first branch, so
        // only the previous arrow fades.
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (prevButton != null && position == 0) {
                setButtonAlpha(prevButton, (int)(255 * positionOffset));

            } else if (nextButton != null && position == introPager.getPageCount() - 2) {
                setButtonAlpha(nextButton, (int)(255 * (1 - positionOffset)));
            }
        }

        public void onPageSelected(int position) {
            // The subclass hook runs before the count and button updates.
            onPageChanged(position);

            navigationCount++;

            // update the state of the prev button
            if (prevButton != null) {
                if (position == 0) {
                    setButtonAlpha(prevButton, 0);
                    prevButton.setEnabled(false);
                } else {
                    setButtonAlpha(prevButton, 255);
                    prevButton.setEnabled(true);
                }
            }

            String title = null;
            IntroPage page = introPager.getPage(position);
            if (page != null) {
                // Selecting a page is what marks it READ; pages never selected stay unread until
                // finishIntro.
                page.updateStatus(IntroPagerActivity.this, Advertisement.Status.READ);

                // update the continue button text
                title = page.getTitle(IntroPagerActivity.this);
            }

            if (continueButton != null) {
                // A page without a title falls back to the skip label; on the last page that label
                // is replaced by to_continue below.
                if (title != null)
                    continueButton.setText(title);
                else
                    continueButton.setText(AppResources.string.skip);
            }

            // On the last page the next arrow is hidden and disabled, and continue appears. On any
            // other page the arrow is restored and continue is hidden, unless keepControls is set.
            if (position == introPager.getPageCount() -1) {
                // disable the next button and show the continue button
                if (nextButton != null) {
                    setButtonAlpha(nextButton, 0);
                    nextButton.setEnabled(false);
                }
                if (continueButton != null) {
                    if (title == null)
                        continueButton.setText(AppResources.string.to_continue);
                    if (!keepControls)
                        continueButton.setVisibility(View.VISIBLE);
                }

            } else {
                // enable the next button and hide the continue button
                if (nextButton != null) {
                    setButtonAlpha(nextButton, 255);
                    nextButton.setEnabled(true);
                }
                if (continueButton != null && !keepControls) {
                    continueButton.setVisibility(View.GONE);
                }
            }
        }
    };
    
    /**
     * Back is routed through onExit, so it ends the intro the same way as the continue button,
     * including the conditions check.
     */
    @Override
    public void onBackPressed() {
        // show conditions or finish if conditions were already accepted
        onExit();
    }

    public void onExit() {
        requestFinish();
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void requestFinish() {

        // finishes the intro itself once the conditions are accepted
        confirmConditions();
    }

    public void finishIntro() {
        log.debug("finishIntroPagerActivity()");

        if (introPager != null && introPager.isInitialized()) {
            int pageCount = introPager.getPageCount();
            if (pageCount <= 0) {
                setResult(Activity.RESULT_FIRST_USER + 2);
            } else {
                // With 3 pages, selecting pages 1 and 2 after the first counts 3, giving
                // RESULT_OK. Stopping after page 1 counts 2, giving RESULT_FIRST_USER + 1. No
                // pages gives RESULT_FIRST_USER + 2, and a missing or uninitialized pager gives
                // RESULT_CANCELED.
                setResult(this.navigationCount < pageCount ? Activity.RESULT_FIRST_USER + 1 : Activity.RESULT_OK);
            }

            // update the status of pages not seen
            List<IntroPage> pages = (List<IntroPage>) introPager.getPages();
            if (pages != null) {
                for (IntroPage page : pages) {
                    if (page != null && !page.hasStatus(this, Advertisement.Status.READ)) {
                        page.updateStatus(this, Advertisement.Status.SKIPPED);
                    }
                }
            }

        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        Intent intent = getPendingIntent();
        if (intent != null) {
            startActivity(intent);
        }

        finish();
    }

    /**
     * Acceptance is read from both the activity's own preferences and the default shared
     * preferences; true in either skips the dialog.
     */
    final String conditionsPrefKey = "PREF_IS_CONDITIONS_CONFIRMED";
    protected SharedPreferences getConditionsPrefs() {
        // getPreferences uses a file private to this activity class, so each subclass keeps its
        // own flag.
        return getPreferences(Context.MODE_PRIVATE);
    }

    protected void confirmConditions() {
        boolean conditionsAccepted = getConditionsPrefs().getBoolean(conditionsPrefKey, false);
        boolean conditionsAcceptedBeforeUpdate = PreferenceManager.
                getDefaultSharedPreferences(this).getBoolean(conditionsPrefKey, false);
        if (!conditionsAccepted && !conditionsAcceptedBeforeUpdate) {
            // the conditions text is shown as html in a web view
            final String html = getString(AppResources.string.conditions_text_long);
            WebView webview = new WebView(getBaseContext());
            // The charset is carried in the MIME type so the HTML text is decoded as UTF-8.
            webview.loadData(html, "text/html; charset=UTF-8", null);
            webview.getSettings().setDefaultTextEncodingName("UTF-8");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(webview)
                    .setTitle(AppResources.string.accept_conditions)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining stores false and finishes without finishIntro, so
                                    // no result is set here, no page is marked SKIPPED and the
                                    // pending intent is not started.
                                    dialog.dismiss();

                                    // remember choices
                                    getConditionsPrefs().edit().
                                            putBoolean(conditionsPrefKey, false).commit();
                                    finish();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Accepting stores true, so the next call skips straight to
                                    // finishIntro.
                                    dialog.dismiss();

                                    // remember and continue
                                    getConditionsPrefs().edit().
                                            putBoolean(conditionsPrefKey, true).commit();
                                    finishIntro();
                                }
                            });

            AlertDialog alertDialog = dialogBuilder.create();

            // The height is changed after show(), using a copy of the shown window's attributes.
            // On a 1920 px tall display, 1920 * 0.8 gives 1536 px.
            alertDialog.show();

            // limit the dialog height to 80% of the screen height
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.height = (int) (displayMetrics.heightPixels * 0.8f);

            alertDialog.getWindow().setAttributes(lp);
        } else {
            finishIntro();
        }
    }

    /**
     * Empty hook, called with the selected position before onPageSelected counts the navigation.
     */
    protected void onPageChanged(int page) {

    }
    
    /**
     * Returns a new list holding only the non-null pages whose status is NEW, in input order; a
     * null input gives an empty list.
     */
    protected <P extends IntroPage> List<P> filterUnseenPages(List<P> pageList) {

        List<P> filteredList = new ArrayList<P>();
        if (pageList != null) {

            for (P fragInfo : pageList) {
                if (fragInfo != null) {
                    // only keep pages that still have the status NEW
                    if (fragInfo.hasStatus(this, Advertisement.Status.NEW)) {

                        if (log.isTraceEnabled()) log.debug("Page '" + fragInfo.getName() + "' not shown till now");
                        filteredList.add(fragInfo);

                    } else {
                        if (log.isTraceEnabled()) log.debug("Page '" + fragInfo.getName() + "' already shown");
                    }
                }
            }
        }

        return filteredList;
    }

    @SuppressLint("NewApi")
    protected void setButtonAlpha(ImageView button, int alpha) {
        // ImageView.setImageAlpha exists from Jelly Bean onward; older devices use the int
        // setAlpha, which takes the same 0 to 255 range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setImageAlpha(alpha);
        } else {
            // noinspection deprecation
            button.setAlpha(alpha);
        }
    }
}
