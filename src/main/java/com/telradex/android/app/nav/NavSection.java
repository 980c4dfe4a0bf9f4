/*
 * Non-selectable section header row of view type 0 with a title and no target; its private
 * constructor means no code outside this class can create one.
 */
package com.telradex.android.app.nav;

public class NavSection implements NavEntry {

    private String title;

    private NavSection() { }
    @Override
    public int getType() {
        return 0;
    }

    public String getTitle() { return title; }

    @Override
    public boolean isSelectable() { return false; }

    @Override
    public Class<?> getTargetClass() {
        return null;
    }
}
