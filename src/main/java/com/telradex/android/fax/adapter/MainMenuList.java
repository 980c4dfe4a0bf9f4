/*
 * Builds the main menu list once at construction: a section header, one item per entry in the main
 * menu string array paired with a fixed icon list, and a red warning item when external storage is
 * not mounted. The list is not rebuilt later, so a storage change after construction is not
 * reflected.
 */
package com.telradex.android.fax.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;

import com.telradex.android.fax.AppResources;
import com.telradex.android.widget.MenuListItem;
import com.telradex.android.widget.SectionHeaderItem;
import com.telradex.android.widget.TypedListAdapter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * ListAdapter to show the main menu.
 */
public class MainMenuList extends TypedListAdapter {
    private static FxLog log = LogFactory.getLogger(MainMenuList.class);

    public MainMenuList(Activity activity) {
        super(activity);
        Resources res = getContext().getResources();
        
        String[] mainItems = res.getStringArray(AppResources.ResArray.main_menu);
        // Matched to mainItems by index, so the string array must have no more entries than this
        // array or the loop throws.
        int[] mainIcons = new int[] {
        		AppResources.DrawableIds.ic_file_new,
        		AppResources.DrawableIds.ic_file_draft,
        		AppResources.DrawableIds.ic_outbox,
        		AppResources.DrawableIds.ic_action_help,
        };
        
        addItem(new SectionHeaderItem(res.getString(AppResources.StringIds.main_header)));

        for (int i = 0; i < mainItems.length; i++) {
            addItem(new MenuListItem(mainIcons[i], mainItems[i], Color.BLACK));
        }
        String sdCardState = Environment.getExternalStorageState();
        log.info("SD Card state is " + sdCardState);
        // Any state other than mounted, including read-only, adds the warning item.
        if (! Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            log.warn("SD Card removed");
            addItem(new MenuListItem(AppResources.DrawableIds.help2, res.getString(AppResources.StringIds.sdcard_removed), Color.RED));
        }
    }
}
