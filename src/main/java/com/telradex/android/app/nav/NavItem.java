/*
 * Selectable navigation row of view type 1 holding a title, a drawable id and a target class,
 * built only through create.
 */
package com.telradex.android.app.nav;

import android.content.Context;

public class NavItem implements NavEntry {

    private int iconRes;
    private String title;
    private Class<?> targetClass;

    private NavItem() {
    }

    /**
     * Resolves the icon by drawable name within the app's package; getIdentifier returns 0 when no
     * drawable has that name.
     */
    public static NavItem create(Class<?> targetClass, String title, String iconRes, Context appContext) {
        NavItem navItem = new NavItem();
        navItem.setTargetClass(targetClass);
        navItem.setTitle(title);
        int resId = appContext.getResources().getIdentifier(iconRes, "drawable", appContext.getPackageName());
        navItem.setIconRes(resId);
        return navItem;
    }

    @Override
    public int getType() { return 1; }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
}
