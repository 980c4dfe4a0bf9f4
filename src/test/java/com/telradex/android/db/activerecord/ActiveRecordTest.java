/*
 * Tests the active-record layer against a real SQLite database under Robolectric, using
 * NoteRecord: save outcomes, lookups, an ordered has-many list, an automatic table upgrade, and
 * backup and restore. ActiveRecord keeps static state: the open database, the arClasses cache and
 * the tableVersionStorageChecked flag. setUp closes the database and resets those two fields by
 * reflection before it sets the storage mode, so each fresh database has its tables checked again.
 */
package com.telradex.android.db.activerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord.StorageMode;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveRecordTest {

    /** The note table one version on, with one more column. */
    public static class NoteRecordV2 extends NoteRecord {
        /**
         * A column that exists only in version 2; the upgrade has to add it to the existing NOTE
         * table.
         */
        @Column(name = "COLOR")
        public String color;

        public NoteRecordV2(Context context) {
            super(context);
            // A version above the stored 1 is what makes the upgrade run on the first access.
            this.tableVersion = 2;
        }

        @Override
        protected boolean allowAutomaticTableUpgrade() {
            return true;
        }
    }

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // each test has a fresh database: forget the tables checked in the previous one
        ActiveRecord.closeDatabase();
        for (String name : new String[] { "arClasses", "tableVersionStorageChecked" }) {
            Field f = ActiveRecord.class.getDeclaredField(name);
            f.setAccessible(true);
            // The name prefix picks the reset value: arClasses becomes null and the flag becomes
            // FALSE.
            f.set(null, name.startsWith("ar") ? null : Boolean.FALSE);
        }
        // as TelradexFaxApplication.onCreate does
        ActiveRecord.setDatabaseStorageMode(ctx, StorageMode.PRIVATE_DEPRECATED, null);
    }

    @Test
    public void savesFindsUpdatesAndDeletes() {
        NoteRecord note = new NoteRecord(ctx, "first");
        assertEquals(ActiveRecord.INSERT, note.save());
        // A second save with nothing changed reports NO_ACTION, so save compares the fields with
        // what was last stored.
        assertEquals(ActiveRecord.NO_ACTION, note.save());
        // The insert wrote the generated primary key back into id.
        assertTrue(note.id > 0);

        NoteRecord found = (NoteRecord) new NoteRecord(ctx).findByPk(note.id);
        assertEquals("first", found.title);
        found.title = "changed";
        assertEquals(ActiveRecord.UPDATE, found.save());

        NoteRecord queried = (NoteRecord) new NoteRecord(ctx).find("TITLE=?", new String[] { "changed" });
        assertEquals(note.id, queried.id);
        queried.delete();
        // findByPk gives null once no row has that key.
        assertNull(new NoteRecord(ctx).findByPk(note.id));
    }

    @Test
    public void hasManyListKeepsChildrenInOrder() {
        NoteRecord owner = new NoteRecord(ctx, "owner");
        for (String t : new String[] { "a", "b", "c", "d" }) {
            NoteRecord child = new NoteRecord(ctx, t);
            // Each child gets its list position as idx before it is added, so the "IDX ASC"
            // ordering reproduces a, b, c, d on reload.
            child.idx = owner.children.size();
            owner.children.add(child);
        }
        // Saving the owner inserts its children too, and still reports INSERT for the owner.
        assertEquals(ActiveRecord.INSERT, owner.save());

        NoteRecord loaded = (NoteRecord) new NoteRecord(ctx).findByPk(owner.id);
        // The children are loaded with the owner because lazyLoad is false, so the count is 4
        // right away.
        assertEquals(4, loaded.children.getCount());
        // move "d" to the front and drop "b", renumbering as Fax.movePage does
        loaded.children.move(3, 0);
        // After the move the order is d, a, b, c; removing index 2 drops b and leaves d, a, c.
        // Renumbering then gives idx 0, 1, 2, which is why the reload reads "dac".
        loaded.children.remove(2);
        for (int i = 0; i < loaded.children.size(); i++) {
            loaded.children.get(i).idx = i;
        }
        // Changes to the child list alone mark the owner as changed, so the save below is an
        // UPDATE.
        assertTrue(loaded.hasChanged());
        assertEquals(ActiveRecord.UPDATE, loaded.save());

        NoteRecord again = (NoteRecord) new NoteRecord(ctx).findByPk(owner.id);
        StringBuilder titles = new StringBuilder();
        for (NoteRecord child : again.children) {
            titles.append(child.title);
            // Saving the owner set each child's PARENT_ID to the owner's id.
            assertEquals(owner.id, child.parentId);
        }
        assertEquals("dac", titles.toString());
        // the removed child depended on its owner and is gone
        assertEquals(0, new NoteRecord(ctx).getCount("TITLE=?", new String[] { "b" }));
    }

    @Test
    public void tableUpgradeKeepsRows() throws Exception {
        NoteRecord note = new NoteRecord(ctx, "kept");
        note.save();
        // Closing the database and clearing the class cache makes the next access check the table
        // again. The version-2 class then finds the stored version 1 and upgrades the table in
        // place.
        ActiveRecord.closeDatabase();
        Field f = ActiveRecord.class.getDeclaredField("arClasses");
        f.setAccessible(true);
        f.set(null, null);

        NoteRecordV2 upgraded = (NoteRecordV2) new NoteRecordV2(ctx).findByPk(note.id);
        assertEquals("kept", upgraded.title);
        upgraded.color = "red";
        upgraded.save();
        // The new column can be written and read back on a row that existed before the upgrade.
        assertEquals("red", ((NoteRecordV2) new NoteRecordV2(ctx).findByPk(note.id)).color);
    }

    @Test
    public void restoreBringsBackBackedUpRecord() {
        NoteRecord note = new NoteRecord(ctx, "before");
        note.save();
        // The backup file lands in the "backup" subdirectory of external storage under a
        // "backup_…db" name, which the filter looks for.
        ActiveRecord.backupDB(ctx, 0);
        File backupDir = new ExternalStorage(ctx).getStorageSubDir("backup");
        String[] backups = backupDir.list((dir, name) -> name.startsWith("backup_") && name.endsWith(".db"));
        assertEquals(1, backups.length);

        note.title = "after";
        note.save();
        // The restore replaces the current database with the backup, so the "after" title is lost.
        ActiveRecord.restoreDB(ctx, backups[0], 0);

        assertEquals("before", ((NoteRecord) new NoteRecord(ctx).findByPk(note.id)).title);
        // deleteBackUp returns true once the backup file has been removed.
        assertTrue(ActiveRecord.deleteBackUp(ctx, backups[0]));
    }

}
