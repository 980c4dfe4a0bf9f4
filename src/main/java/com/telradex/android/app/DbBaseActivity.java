package com.telradex.android.app;

import com.telradex.android.db.activerecord.ActiveRecord;

/**
 * DB Closing Activity
 * Provides basic lifecycle management methods for an Activity which needs
 * OpenHelper to be closed on activity destruction.
 */
public class DbBaseActivity extends BaseActivity {

    @Override
    protected void onDestroy() {
        // The database is closed before BaseActivity interrupts registered threads and closes the
        // bitmap manager.
        ActiveRecord.closeDatabase();
        super.onDestroy();
    }
}
