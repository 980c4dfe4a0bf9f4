/*
 * Keeps a HasMany relation as an in-memory list that mirrors the owner's database children. Every
 * List access passes through ensureLoaded, which fills items once per owner key and guards itself
 * against re-entry with the loading flag. While the owner is unsaved, nothing is read and the list
 * holds only what callers added. Edits touch only items and removed; nothing reaches the database
 * until save() runs, which writes every item under the owner's current key and, for dependent
 * children, deletes the removed ones.
 */
package com.telradex.android.db.activerecord;

import com.telradex.android.db.activerecord.ActiveRecord.RelationType;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the records related to an owner record through a HasMany field. Created by ActiveRecord
 * for each HasMany field. The children are read through the owner's findRelated on first access
 * once the owner has a saved primary key, and again whenever that key changes. save() writes each
 * child with its foreign key set to the owner's key.
 */
public class ActiveRecordList<T extends ActiveRecord> extends AbstractList<T> {

    private final ActiveRecord owner;
    private final RelationType relationType;
    private final Class<? extends ActiveRecord> relatedClass;
    private final String fkName;
    private final String orderBy;
    private final boolean lazyLoad;
    private final boolean dependOnOwner;

    private final ArrayList<T> items = new ArrayList<T>();

    /** saved children taken out of the list since the last save */
    private final ArrayList<T> removed = new ArrayList<T>();

    /** owner key the items were loaded for or saved under, null if none */
    private Object loadedFor;

    /**
     * True only while ensureLoaded runs, so calls made back into get or size during findRelated
     * return the partly filled list instead of starting a second load.
     */
    private boolean loading;

    public ActiveRecordList(ActiveRecord owner, RelationType relationType, Class relatedClass, String fkName, String orderBy, Boolean lazyLoad, Boolean dependOnOwner) {
        this.owner = owner;
        this.relationType = relationType;
        this.relatedClass = relatedClass;
        this.fkName = fkName;
        // An empty orderBy becomes null, so findRelated never receives "" as an ordering.
        this.orderBy = (orderBy == null || orderBy.length() == 0) ? null : orderBy;
        // Both Boolean arguments are unboxed here, so passing null for either throws
        // NullPointerException.
        this.lazyLoad = lazyLoad;
        this.dependOnOwner = dependOnOwner;
    }

    /**
     * Reads the children from the database when the owner is saved and its key differs from the one
     * the items belong to.
     */
    @SuppressWarnings("unchecked")
    private void ensureLoaded() {
        if (loading || !owner.isSaved()) {
            return;
        }
        Object pk = owner.getPk();
        // Comparing with loadedFor makes the read happen once per key: a second size() under the
        // same key reads nothing from the database.
        if (pk == null || pk.equals(loadedFor)) {
            return;
        }
        loading = true;
        try {
            // Loading for a new key drops any unsaved additions and pending removals; loadedFor is
            // set before the query so that re-entrant calls see the key as already loaded.
            items.clear();
            removed.clear();
            loadedFor = pk;
            ActiveRecord.ResultList result = owner.findRelated(relationType, fkName, relatedClass, null, null, orderBy, 0, 0);
            if (result != null) {
                for (int i = 0, n = result.size(); i < n; i++) {
                    items.add((T) result.get(i));
                }
                // The children are copied into items first, so the result can be closed here while
                // the list stays usable.
                result.close();
            }
        }
        finally {
            loading = false;
        }
    }

    @Override
    public T get(int index) {
        ensureLoaded();
        return items.get(index);
    }

    @Override
    public int size() {
        ensureLoaded();
        return items.size();
    }

    /**
     * @return number of related records
     */
    public int getCount() {
        // A lazy list not read yet is counted in the database.
        if (lazyLoad && owner.isSaved() && owner.getPk() != null && !owner.getPk().equals(loadedFor)) {
            // Counts rows in the database without filling the list, so a lazy relation can be
            // counted without reading its records.
            return owner.getRelatedCount(relationType, fkName, relatedClass, null, null, 0);
        }
        return size();
    }

    @Override
    public void add(int index, T element) {
        ensureLoaded();
        items.add(index, element);
        // Adding back a record that was taken out cancels its pending removal, so save() will not
        // delete it.
        removed.remove(element);
    }

    @Override
    public T set(int index, T element) {
        ensureLoaded();
        T old = items.set(index, element);
        markRemoved(old);
        removed.remove(element);
        return old;
    }

    @Override
    public T remove(int index) {
        ensureLoaded();
        T old = items.remove(index);
        markRemoved(old);
        return old;
    }

    private void markRemoved(T record) {
        // A record still present elsewhere in the list (by equals) is not queued, and an unsaved
        // record is never queued because it has no row to delete.
        if (record != null && record.isSaved() && !items.contains(record)) {
            removed.add(record);
        }
    }

    /**
     * Moves a record to another position.
     * 
     * @return the moved record
     */
    public T move(int from, int to) {
        ensureLoaded();
        // The target index applies after the removal: moving from 0 to 2 in [a,b,c] gives [b,c]
        // and then [b,c,a]. Only the order changes, so hasChanged does not report a move by
        // itself.
        T record = items.remove(from);
        items.add(to, record);
        return record;
    }

    /**
     * @return true if a record was added, removed or changed since the last save
     */
    public boolean hasChanged() {
        if (!removed.isEmpty()) {
            return true;
        }
        for (T record : items) {
            if (!record.isSaved() || record.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves every record with its foreign key set to the owner's key and, when the records depend on
     * the owner, deletes those removed from the list.
     * 
     * @return INSERT and UPDATE bits of the actions taken
     */
    public int save() {
        int action = ActiveRecord.NO_ACTION;
        Object pk = owner.getPk();
        for (T record : items) {
            // The foreign key is set on every item, changed or not, and save() walks items
            // directly rather than through get or size, so it never starts a load.
            record.setField(fkName, pk);
            action |= record.save();
        }
        // Without dependOnOwner, removed records are only forgotten: their rows keep the old
        // foreign key.
        if (dependOnOwner) {
            for (T record : removed) {
                if (record.isSaved()) {
                    record.delete();
                    // A deletion is reported through the UPDATE bit, as there is no separate bit
                    // for it.
                    action |= ActiveRecord.UPDATE;
                }
            }
        }
        removed.clear();
        // A list that was never loaded and holds nothing keeps loadedFor null, so its first access
        // after the save still reads from the database; otherwise the items count as loaded for
        // the key just written.
        if (loadedFor != null || !items.isEmpty()) {
            loadedFor = pk;
        }
        return action;
    }

    /**
     * Makes every record unsaved, so that the next save inserts them as new rows.
     */
    public void makeUnsaved() {
        // Loading first brings the stored children into memory so they are kept and inserted again
        // as new rows; loadedFor is cleared because they no longer belong to any saved key.
        ensureLoaded();
        for (T record : items) {
            record.makeUnsaved();
        }
        removed.clear();
        loadedFor = null;
    }

    /**
     * Empties the list, as after construction.
     */
    public void makeNew() {
        // Nothing is deleted from the database; only the in-memory state is reset, so the next
        // access under a saved key reads again.
        items.clear();
        removed.clear();
        loadedFor = null;
    }

}
