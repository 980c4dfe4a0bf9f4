/*
 * Defines a test record that refers to itself: a note with a title, a position and a parent id.
 * Its children are the notes whose PARENT_ID points at it; they are loaded with it in IDX order
 * and deleted along with it. The constructor fixes the table name and version, and installation
 * builds the table from the field annotations.
 */
package com.telradex.android.db.activerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Test record: a note with ordered child notes.
 */
public class NoteRecord extends SmartRecord {

    @PrimaryKey(name = "_ID")
    public long id;

    @Column(name = "TITLE")
    public String title;

    @Column(name = "IDX", sqlType = "INTEGER DEFAULT 0")
    public int idx;

    @Column(name = "PARENT_ID", sqlType = "INTEGER DEFAULT 0")
    public long parentId;

    @HasMany(relatedClass = NoteRecord.class, fkName = "PARENT_ID", orderBy = "IDX ASC", lazyLoad = false, dependOnOwner = true)
    public ActiveRecordList<NoteRecord> children;

    public NoteRecord(Context context) {
        super(context);
        this.tableName = "NOTE";
        this.tableVersion = 1;
    }

    public NoteRecord(Context context, String title) {
        this(context);
        this.title = title;
    }

    @Override
    protected void performTableInstallation(SQLiteDatabase db) {
        performAutomaticTableInstallation(db, tableName);
    }

}
