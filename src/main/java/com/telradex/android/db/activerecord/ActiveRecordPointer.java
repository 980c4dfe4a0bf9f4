/*
 * Fetches the one related record each time get is called: it builds a fresh instance of
 * relatedClass for the owner's context and asks it to find the row whose foreign-key column
 * matches the owner's key. Nothing is cached, so each call runs a new query.
 */
package com.telradex.android.db.activerecord;

import android.content.Context;

import com.telradex.android.db.activerecord.ActiveRecord.RelationType;

/**
 * The record related to an owner record through a HasOne field: the one whose fkName column holds
 * the owner's primary key. Created by ActiveRecord for each HasOne field.
 */
public class ActiveRecordPointer<T extends ActiveRecord> {

    private final ActiveRecord owner;
    private final Class<? extends ActiveRecord> relatedClass;
    private final String fkName;

    public ActiveRecordPointer(ActiveRecord owner, RelationType relationType, Class relatedClass, String fkName, String orderBy, Boolean lazyLoad, Boolean dependOnOwner) {
        this.owner = owner;
        this.relatedClass = relatedClass;
        this.fkName = fkName;
    }

    /**
     * @return the related record, or null if the owner is unsaved or has none
     */
    @SuppressWarnings("unchecked")
    public T get() {
        // An unsaved owner has no key to match, so null is returned without building an instance
        // or touching the database.
        if (!owner.isSaved() || owner.getPk() == null) {
            return null;
        }
        try {
            // getConstructor finds only a public constructor taking a Context; a related class
            // without one fails here and surfaces as the IllegalStateException below.
            ActiveRecord ar = relatedClass.getConstructor(Context.class).newInstance(owner.getContext());
            // The key is bound as a string argument through toString, so a numeric key 42 is
            // matched as "42".
            return (T) ar.find(fkName + "=?", new String[] { owner.getPk().toString() });
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + relatedClass.getName(), e);
        }
    }

}
