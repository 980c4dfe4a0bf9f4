/*
 * A selectable entry belonging to a form field, stored in FORM_FLDCNTS with FORM_ID naming the
 * definition and FIELD_ID the parent field. Entries are deleted with their parent field through ON
 * DELETE CASCADE. initFrom parses a "key;label" string, and getSpinnerText returns the label for
 * display in a spinner.
 */
package com.telradex.android.fax.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.db.activerecord.SmartRecord;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

@SuppressWarnings("unused")
@ActiveRecord.Table(name = "FORM_FLDCNTS")
public class GenericFormPageFieldContents extends SmartRecord {

    @ActiveRecord.PrimaryKey(name = "_ID")
    public long id;

    @ActiveRecord.Column(name = "IDX", sqlType = "INTEGER DEFAULT 0")
    public int listIndex;

    @ActiveRecord.Column(name = "FORM_ID", sqlType = "INTEGER NOT NULL")
    public long formId;

    @ActiveRecord.Column(name = "KEY", sqlType = "VARCHAR(32) NOT NULL")
    public String key;

    @ActiveRecord.Column(name = "LABEL", sqlType = "VARCHAR(128) NOT NULL")
    public String label;

    @ActiveRecord.Column(name = "FIELD_ID", sqlType = "INTEGER NOT NULL")
    public long fieldId;

    private static final FxLog log = LogFactory.obtainLogger(GenericFormPageFieldContents.class, FileLogWriter.class);


    public GenericFormPageFieldContents(Context context) {
        super(context);
        this.tableName = "FORM_FLDCNTS";
        this.tableVersion = 4;
    }



    @Override
    protected void performTableInstallation(SQLiteDatabase db) {
        try {
            // FIELD_ID carries the cascade here, unlike FORM_FIELDS, where FORM_ID does; a failing
            // create is only logged.
            String sql = "CREATE TABLE FORM_FLDCNTS(" +
                             "_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                             "IDX INTEGER DEFAULT 0," +
                             "FORM_ID INTEGER NOT NULL," +
                             "FIELD_ID INTEGER NOT NULL," +
                             "KEY VARCHAR(32) NOT NULL," +
                             "LABEL VARCHAR(128) NOT NULL," +
                             "FOREIGN KEY(FIELD_ID) REFERENCES FORM_FIELDS(_ID) ON DELETE CASCADE);";

            db.execSQL(sql);
        } catch (Exception e) {
            log.warn("unable to create table for GenericFormPageField", e);
        }

    }

    @Override
     protected boolean allowAutomaticTableUpgrade() {
        return true;
    }


    /**
     * def_id goes to formId and parent_id to fieldId; for example, "DE;Germany" gives key DE and
     * label Germany. Parts beyond the second are ignored, and fewer than two throw
     * ArrayIndexOutOfBoundsException.
     */
    public void initFrom(String text, long def_id, long parent_id, int listIndex) {
            this.formId = def_id ;
            this.fieldId = parent_id ;
            this.listIndex = listIndex;
            String[] parts = text.split(";");
            this.key=parts[0];
            this.label=parts[1];
    }


    public String getSpinnerText() {
        return label;
    }
}
