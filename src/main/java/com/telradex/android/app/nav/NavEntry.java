/*
 * Row contract for NavAdapter: getType 1 draws an item row and any other value a section header.
 */
package com.telradex.android.app.nav;

public interface NavEntry {

    int getType();
    boolean isSelectable();
    Class<?> getTargetClass();
}
