/*
 * Handles a table upgrade by installing the table only when it does not exist yet. An existing
 * table is left alone here, whatever the versions are, so added columns depend entirely on the
 * automatic upgrade that follows.
 */
package com.telradex.android.db.activerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.schema2.TableInfo;

/**
 * ActiveRecord whose table upgrade needs no code of its own: a missing table is installed, and
 * missing columns are added by the automatic table upgrade that follows (see
 * allowAutomaticTableUpgrade).
 */
public abstract class SmartRecord extends ActiveRecord {

    public SmartRecord(Context context) {
        super(context);
    }

    @Override
    protected void performTableUpgrade(SQLiteDatabase db, int fromVersion, int version) {
        // TableInfo checks for tableName in the database being upgraded, so installation runs
        // inside the same upgrade.
        if (!new TableInfo(db, tableName).tableExists()) {
            performTableInstallation(db);
        }
    }

}
