/*
 * A persistent form definition stored in FORM_DEFS, whose fields load eagerly as
 * GenericFormPageField children linked by FORM_ID and sorted by IDX. initFrom fills a definition
 * from a semicolon-separated "key;label[;algorithm]" string. addField appends fields while keeping
 * each listIndex equal to its position at insertion. The table is created by explicit SQL and
 * marked version 4 with automatic upgrade allowed.
 */
package com.telradex.android.fax.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.db.activerecord.ActiveRecordList;
import com.telradex.android.db.activerecord.SmartRecord;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.List;

@SuppressWarnings("unused")
@ActiveRecord.Table(name = "FORM_DEFS")
public class GenericFormPageDef extends SmartRecord {

    @ActiveRecord.PrimaryKey(name = "_ID")
    public long id;

    @ActiveRecord.Column(name = "IDX", sqlType = "INTEGER DEFAULT 0")
    public int idx;

    @ActiveRecord.Column(name = "KEY", sqlType = "VARCHAR(32) NOT NULL")
    public String key;

    @ActiveRecord.Column(name = "PROV", sqlType = "VARCHAR(32) NOT NULL")
    public String provider;

    @ActiveRecord.Column(name = "LABEL", sqlType = "VARCHAR(128) NOT NULL")
    public String label;

    /**
     * Optional; initFrom sets it only when its text has a third part.
     */
    @ActiveRecord.Column(name = "ALG", sqlType = "")
    public String algorithm;

    /**
     * Children load together with the owner, sorted by IDX ascending, and depend on it as their
     * owner.
     */
    @ActiveRecord.HasMany(dependOnOwner = true, lazyLoad = false, fkName = "FORM_ID", relatedClass = GenericFormPageField.class, orderBy = "IDX ASC")
    public ActiveRecordList<GenericFormPageField> fields;


    private static final FxLog log = LogFactory.obtainLogger(GenericFormPageDef.class, FileLogWriter.class);


    public GenericFormPageDef(Context context) {
        super(context);
        this.tableName = "FORM_DEFS";
        this.tableVersion = 4;
    }


    /**
     * listIndex takes the current size before the append, so fields added in turn get 0, 1, 2 and
     * so on; removeFieldAt does not renumber the fields that remain.
     */
    public void addField(GenericFormPageField field) {
        log.info("Adding page to fax object "+field.toString());
        field.listIndex = fields.size();
        fields.add(field);
    }

    public void removeFieldAt(int index) {
        fields.remove(index);
    }

    public List<GenericFormPageField> getFields() {
        return fields;
    }

    public GenericFormPageField getField(int index) {
        return fields.get(index);
    }

    public int getFieldsCount() {
        return fields.size();
    }


    @Override
    protected void performTableInstallation(SQLiteDatabase db) {
        try {
            // A failing CREATE TABLE is only logged as a warning and not rethrown.
            String sql = "CREATE TABLE FORM_DEFS(" +
                             "_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                             "IDX INTEGER DEFAULT 0," +
                             "KEY VARCHAR(32) NOT NULL," +
                             "PROV VARCHAR(32) NOT NULL,"+
                             "LABEL VARCHAR(128) NOT NULL," +
                             "ALG VARCHAR(16));";

            db.execSQL(sql);
        } catch (Exception e) {
            log.warn("unable to create table for GenericFormPageDef", e);
        }

    }

    @Override
     protected boolean allowAutomaticTableUpgrade() {
        return true;
    }

    /**
     * For example, "K1;Invoice" sets key K1 and label Invoice and leaves algorithm untouched. Text
     * with fewer than two parts throws ArrayIndexOutOfBoundsException, and split drops trailing
     * empty parts.
     */
    public void initFrom(String text, int idx, String provider) {
            this.idx = idx;
            String[] parts = text.split(";");
            this.key=parts[0];
            this.label=parts[1];
            this.provider = provider;
            if (parts.length>2) {
                algorithm = parts[2];
            }
    }
}
