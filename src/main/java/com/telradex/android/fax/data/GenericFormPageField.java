/*
 * One field of a form definition, stored as a row of FORM_FIELDS that points to its FORM_DEFS row
 * through FORM_ID, which has ON DELETE CASCADE. listIndex sets the field's position, which is the
 * IDX order the owning definition sorts its fields by. initFrom fills a field from a
 * "key;type;default;label" string, and the table is created by explicit SQL, version 4.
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
@ActiveRecord.Table(name = "FORM_FIELDS")
public class GenericFormPageField extends SmartRecord {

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

    @ActiveRecord.Column(name = "DFLT", sqlType = "VARCHAR(128)")
    public String defaultValue;

    /**
     * Held as a String although the column type is TINYINT; initFrom stores the raw text of the
     * second part.
     */
    @ActiveRecord.Column(name = "TYPE", sqlType = "TINYINT(1) DEFAULT 0")
    public String type;

    @ActiveRecord.Column(name = "FIELD_ID", sqlType = "INTEGER")
    public long fieldId;

    private static final FxLog log = LogFactory.obtainLogger(GenericFormPageField.class, FileLogWriter.class);


    public GenericFormPageField(Context context) {
        super(context);
        this.tableName = "FORM_FIELDS";
        this.tableVersion = 4;
    }



    @Override
    protected void performTableInstallation(SQLiteDatabase db) {
        try {
            // The cascade removes a definition's fields when its FORM_DEFS row is deleted; a
            // failing create is only logged.
            String sql = "CREATE TABLE FORM_FIELDS(" +
                             "_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                             "IDX INTEGER DEFAULT 0," +
                             "FORM_ID INTEGER NOT NULL," +
                             "KEY VARCHAR(32) NOT NULL," +
                             "LABEL VARCHAR(128) NOT NULL," +
                             "DFLT VARCHAR(128)," +
                             "TYPE TINYINT(1) DEFAULT 0," +
                             "FOREIGN KEY(FORM_ID) REFERENCES FORM_DEFS(_ID) ON DELETE CASCADE);";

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
     * For example, "amt;1;0;Amount" gives key amt, type "1", default "0" and label Amount. Four
     * parts are needed: split drops trailing empty strings, so "amt;1;0;" yields three parts and
     * parts[3] throws.
     */
    public void initFrom(String text, long def_id, int listIndex) {
            this.formId = def_id ;
            this.listIndex = listIndex;
            String[] parts = text.split(";");
            this.key=parts[0];
            this.type=parts[1];
            this.defaultValue=parts[2];
            this.label=parts[3];

    }
}
