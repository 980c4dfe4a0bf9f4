/*
 * Base shop screen for in-app products, left abstract for concrete shops to extend. onCreate sets
 * the layout, arranges the product list as a grid and enables the up button, which then closes the
 * screen. The column count and item spacing come from resources, so they can differ per screen
 * configuration.
 */
package com.telradex.android.vending.billing.simple;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;

import com.telradex.android.resources.Resources2;
import com.telradex.android.vending.billing.IabActivity;
import com.telradex.android.vending.billing.IabRecyclerView;
import com.telradex.android.widget.recycler.GridSpacingItemDecoration;

public abstract class SimpleIabShopActivity extends IabActivity {

    private IabRecyclerView shopItems;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.LayoutRes.activity_simple_iab_shop);

        shopItems = (IabRecyclerView) findViewById(Resources2.IdRes.shopItems);
        int spacing = getResources().getDimensionPixelSize(Resources2.DimenRes.iab_simple_shop_item_spacing);
        int numColumns = getResources().getInteger(Resources2.IntegerRes.iab_simple_shop_num_columns);
        shopItems.setLayoutManager(new GridLayoutManager(this, numColumns));
        // The same numColumns goes to the layout manager and to the decoration, so the spacing
        // matches the grid's columns.
        shopItems.addItemDecoration(new GridSpacingItemDecoration(spacing, numColumns));

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected int getMenuResource() {
        return Resources2.MenuRes.menu_iab_simple_shop;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow finishes this activity instead of starting a parent; every other item goes
        // to the superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
