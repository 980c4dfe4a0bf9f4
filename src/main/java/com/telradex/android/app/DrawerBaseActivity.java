package com.telradex.android.app;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telradex.android.app.nav.DrawerStyler;
import com.telradex.android.app.nav.NavAdapter;
import com.telradex.android.app.nav.NavEntry;
import com.telradex.android.app.nav.NavMenu;
import com.telradex.android.widget.AppResources;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

/**
 * Drawer base activity
 * Provides the navigation drawers for derived activities
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class DrawerBaseActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<NavEntry[]> {

    private static final FxLog log = LogFactory.getLogger(BaseActivity.class);

    private DrawerLayout drawerLayout;
    private ListView leftDrawer, rightDrawer;
    private ActionBarDrawerToggle drawerToggle;

    private NavEntry[] leftItems, rightItems;

    private NavAdapter leftAdapter, rightAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout holds the drawers; the subclass layout from getContentLayoutResId is
        // inflated into it further down.
        super.setContentView(AppResources.LayoutResources.activity_drawer_base);

        leftItems = NavMenu.build(this);

        drawerLayout = (DrawerLayout) findViewById(AppResources.IdResources.drawer_layout);
        leftDrawer = (ListView) findViewById(AppResources.IdResources.left_drawer);
        rightDrawer = (ListView) findViewById(AppResources.IdResources.right_drawer);

        leftAdapter = new NavAdapter(this, AppResources.LayoutResources.lvi_base_nav);
        rightAdapter = new NavAdapter(this, AppResources.LayoutResources.lvi_base_nav);
        leftAdapter.addAll(leftItems);

        leftDrawer.setAdapter(leftAdapter);
        rightDrawer.setAdapter(rightAdapter);
        leftDrawer.setOnItemClickListener(new LeftDrawerClickListener());
        rightDrawer.setOnItemClickListener(new RightDrawerClickListener());

        // Setup Drawer Toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                AppResources.DrawableResources.ic_drawer, AppResources.StringRes.drawer_open, AppResources.StringRes.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                ((ListView) view).setItemChecked(selectedPosition, false);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            }

        };
        // The toggle doubles as the drawer listener. When either drawer closes, it unchecks
        // selectedPosition in that drawer's list.
        drawerLayout.setDrawerListener(drawerToggle);

        DrawerStyler.apply(this, true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the XML root are ignored.
        View v = inflater.inflate(getContentLayoutResId(),null);

        // The content is added after the drawers. Bringing both drawers to the front keeps them
        // drawn above the content.
        drawerLayout.addView(v);
        drawerLayout.bringChildToFront(leftDrawer);
        drawerLayout.bringChildToFront(rightDrawer);
    }

    /**
     * Returns the Layout resource ID for the inner layout.
     * @return The layout ID
     */
    protected abstract int getContentLayoutResId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** The last effective selected position. */
    private int selectedPosition;

    /**
     * Selects an item from the list, starts the Activity
     * corresponding to the Entry and closes the drawer
     *
     * @param position The Item position
     * @param view The list view instance.
     * @param items The navigation entries.
     */
    private void selectDrawerItem(int position, ListView view, NavEntry[] items) {
        // One position is shared by both drawers and holds only the most recent click.
        selectedPosition = position;
        // position must be a valid index into items. An entry with no target class shows a toast
        // instead of starting an activity.
        view.setItemChecked(position, true);
        // Close the drawer
        drawerLayout.closeDrawer(view);
        // Start the target activity
        if(items[position].getTargetClass()!=null)
            startActivity(new Intent(this, items[position].getTargetClass()));
        else
            Toast.makeText(this, "No Activity", Toast.LENGTH_SHORT).show();
    }

    /**
     * Click listener for the right drawer
     *
     */
    private class RightDrawerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position, rightDrawer, rightItems);
        }
    }

    /**
     * Click listener for the left drawer
     *
     */
    private class LeftDrawerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position, leftDrawer, leftItems);
        }
    }

    /** The right drawer shows the entries of the subclass's loader. */
    @Override
    public void onLoadFinished(Loader<NavEntry[]> loader, NavEntry[] entries) {
        rightItems = entries;
        rightAdapter.clear();
        rightAdapter.addAll(entries);
    }

    @Override
    public void onLoaderReset(Loader<NavEntry[]> loader) {
        rightAdapter.clear();
    }

    public void drawerIconClick(View view) {
        // Opens the right drawer only if it is not already open.
        if(!drawerLayout.isDrawerOpen(rightDrawer))
            drawerLayout.openDrawer(rightDrawer);
    }
}
