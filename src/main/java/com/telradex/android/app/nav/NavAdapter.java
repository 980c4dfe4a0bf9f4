/*
 * Renders NavEntry values as two row layouts, icon-and-label items and label-only section headers,
 * chosen by each entry's getType. getView dispatches by type, and the bind methods inflate a row
 * only when none is recycled, keeping its views in a tag holder. getViewTypeCount and
 * getItemViewType make the list recycle rows only within the same type, so the holder casts hold.
 * Section rows are disabled through isEnabled.
 */
package com.telradex.android.app.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class NavAdapter extends ArrayAdapter<NavEntry> {

    private static final FxLog log = LogFactory.getLogger(NavAdapter.class);

    private LayoutInflater inflater;

    public NavAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavEntry item = getItem(position);
        return item.getType() == 1 ?
            bindItemView(convertView, parent, item)
            : bindSectionView(convertView, parent, item);
    }

    /**
     * Casts to NavItem, so it must only receive entries of type 1.
     */
    public View bindItemView(View view, ViewGroup parent, NavEntry navEntry) {
        final NavItem item = (NavItem) navEntry;

        ItemHolder holder = null;
        if (view == null) {
            view = inflater.inflate(AppResources.layout.lvi_base_nav, parent, false);
            TextView label = (TextView) view.findViewById(AppResources.id.navmenuitem_label);
            ImageView icon = (ImageView) view.findViewById(AppResources.id.navmenuitem_icon);

            holder = new ItemHolder();
            holder.label = label;
            holder.icon = icon;
            view.setTag(holder);
        }

        // holder is still null only for a recycled row, whose tag already holds the ItemHolder set
        // when it was inflated.
        if(holder == null)
            holder = (ItemHolder) view.getTag();

        holder.label.setText(item.getTitle());
        holder.icon.setImageResource(item.getIconRes());
        return view;
    }

    public View bindSectionView(View view, ViewGroup parent, NavEntry navEntry) {
        NavSection section = (NavSection) navEntry;

        SectionHolder holder = null;

        if (view == null) {
            view = inflater.inflate(AppResources.layout.lvi_base_nav_section, parent, false);
            final TextView label = (TextView) view.findViewById(AppResources.id.navmenusection_label);

            holder = new SectionHolder();
            holder.label = label;

            view.setTag(holder);
        }

        if(holder == null)
            holder = (SectionHolder) view.getTag();

        holder.label.setText(section.getTitle());

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Values must lie in 0 to getViewTypeCount() minus 1; sections return 0 and items 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        NavEntry navEntry = getItem(position);
        return navEntry.isSelectable();
    }

    private static class ItemHolder {
        private TextView label;
        private ImageView icon;
    }

    private class SectionHolder {
        private TextView label;
    }
}
