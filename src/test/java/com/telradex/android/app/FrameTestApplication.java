/*
 * Gives each app-frame test a fresh Application, with logging and the database configured before
 * any activity starts.
 */
package com.telradex.android.app;

import android.app.Activity;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.logging.LogFactory;

/**
 * The app frame's tests run on this Application: a RestartableApplication that sets up logging and
 * the database as the fax app's Application does, with BaseActivity as its main screen.
 */
public class FrameTestApplication extends RestartableApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LogFactory.setAppContext(this);
        // ActiveRecord keeps static state across tests, so the database from an earlier test is
        // closed before the storage mode is set again.
        ActiveRecord.closeDatabase();
        ActiveRecord.setDatabaseStorageMode(this, ActiveRecord.StorageMode.PRIVATE_DEPRECATED, null);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return BaseActivity.class;
    }
}
