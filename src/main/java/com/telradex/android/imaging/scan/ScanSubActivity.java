/*
 * Base for scan screens that end with a back or okay button, each present twice. One copy sits in
 * a horizontal bar, shown for any orientation other than landscape. The other sits in a vertical
 * bar, shown in landscape, where the header is hidden. onCreate reads the lock preference and the
 * caller's orientation extra, then either forces portrait or requests the caller's orientation,
 * inflates the subclass layout and applies the matching bar. onConfigurationChanged re-applies the
 * bars when the orientation differs from lastOrientation, or forces portrait again while locked.
 */
package com.telradex.android.imaging.scan;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.android.imaging.R;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public abstract class ScanSubActivity extends ScanBaseActivity {
    private static FxLog logger = LogFactory.obtainLogger(ScanSubActivity.class, FileLogWriter.class);
    /**
     * The last value passed to applyOrientationLayout; onConfigurationChanged skips the layout
     * work when the new orientation equals it.
     */
    private int lastOrientation;

    /**
     * The layout must contain back_button, okay_button, back_button_v, okay_button_v,
     * horizontal_button_bar, vertical_button_bar and header, because they are cast and used
     * without null checks.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isOrientationLocked = prefs.getBoolean("imaging_scan_lock_orientation", false);

        int currentOrientation = getResources().getConfiguration().orientation;

        Intent intent = getIntent();
        // -1 marks a missing extra, which the check below treats as no request.
        int requestedOrientation = intent.getIntExtra("orientation", -1);
        int requestedRotation = intent.getIntExtra("displayRotation", -1);

        logger.debug("isOrientationLocked=" + isOrientationLocked + " currentOrientation=" + currentOrientation +
                " requestedOrientation=" + requestedOrientation +
                " requestedRotation=" + requestedRotation + " savedInstanceState=" + savedInstanceState);

        super.onCreate(savedInstanceState);

        if (isOrientationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(getLayoutResId());
            applyOrientationLayout(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            // follow the orientation requested by the caller
            if (requestedOrientation >= 0 && requestedOrientation != currentOrientation) {
                logger.debug("setRequestedOrientation=" + requestedOrientation);
                setRequestedOrientation(requestedOrientation);
            }

            setContentView(getLayoutResId());
            // Uses the configuration as it is now, not the value read before the request.
            applyOrientationLayout(getResources().getConfiguration().orientation);
        }

        // setupButtons needs the content view set above.
        setupButtons();
        // hideActionBar runs only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hideActionBar();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and the hide is then
        // skipped.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Both button pairs act alike: back finishes with RESULT_CANCELED and okay with RESULT_OK,
     * both with no data. Subclasses may override this method.
     */
    protected void setupButtons() {
        ((Button)findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button)findViewById(R.id.okay_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        ((Button)findViewById(R.id.back_button_v)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button)findViewById(R.id.okay_button_v)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });


    }

    /**
     * Re-applies the button layout when the orientation changes, or forces
     * portrait again if the orientation is locked.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The preference is read again on each change, so toggling it takes effect without
        // recreating the activity.
        boolean isOrientationLocked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("imaging_scan_lock_orientation", false);

        logger.debug("onConfigurationChanged new=" + newConfig.orientation
                + " last=" + lastOrientation
                + " locked=" + isOrientationLocked);

        super.onConfigurationChanged(newConfig);

        if (!isOrientationLocked) {
            // Skips the re-layout when only other parts of the configuration changed.
            if (lastOrientation != newConfig.orientation) {
                applyOrientationLayout(newConfig.orientation);
            }
        }
        else { // reset to this!
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Landscape shows the vertical bar and hides the header. Any other value, portrait or
     * undefined, shows the horizontal bar and the header.
     */
    protected void applyOrientationLayout(int orientation) {
        // Enable portrait layout with fixed row of buttons at the bottom
        LinearLayout hBar = (LinearLayout) findViewById(R.id.horizontal_button_bar);
        LinearLayout vBar = (LinearLayout) findViewById(R.id.vertical_button_bar);
        TextView headerView = (TextView)findViewById(R.id.header);

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                hBar.setVisibility(View.GONE);
                vBar.setVisibility(View.VISIBLE);
                // also hide the header in landscape mode
                headerView.setVisibility(View.GONE);
                break;

            default:
                hBar.setVisibility(View.VISIBLE);
                vBar.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                break;
        }
        // Recorded for the comparison in onConfigurationChanged.
        lastOrientation = orientation;
    }
}
