/*
 * Base activity for the scan screens. onCreate sets ScanPreferenceActivity as the launch activity,
 * logs heap sizes, and turns an optional help_activity_class extra into the help activity.
 * createHelpIntent copies that extra into new intents, so each child started with one of them gets
 * the same help class.
 */
package com.telradex.android.imaging.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import com.telradex.android.imaging.R;
import com.telradex.android.imaging.base.GraphicsActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ScanBaseActivity extends GraphicsActivity {

    private static final FxLog logger = LogFactory.obtainLogger(ScanBaseActivity.class, FileLogWriter.class);

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setLaunchActivity(ScanPreferenceActivity.class);
        Runtime runtime = Runtime.getRuntime();
        long maxHeap = runtime.maxMemory();
        logger.debug("Runtime.maxMemory: " + maxHeap + ", Native heap size: " +
                Debug.getNativeHeapSize() + ", free: " + Debug.getNativeHeapFreeSize());
        Intent intent = getIntent();
        // An unknown class name throws IllegalArgumentException out of onCreate instead of running
        // without help.
        if(intent.hasExtra("help_activity_class")) {
            String name =
                    intent.getStringExtra("help_activity_class");
            try {
                Class cls = Class.forName(name);

                setHelpActivity(cls);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("HelpActivity class " +
                        name +
                        " does not exist.");
            }
        }
    }

    @Override
    protected int getMenuResource() {
        return R.menu.scan_menu;
    }

    protected String getScreenName() {
        return "scan";
    }

    /**
     * Returns a new intent that holds only the help_activity_class extra, and only when the
     * launching intent has it.
     */
    protected Intent createHelpIntent() {
        Intent helpIntent = new Intent();
        Intent intent = getIntent();
        if (intent.hasExtra("help_activity_class")) {
            helpIntent.putExtra("help_activity_class",
                    intent.getStringExtra("help_activity_class"));
        }
        return helpIntent;
    }
}
