/*
 * A ViewPager that shows a list of IntroPage entries, turning each one into a fragment on demand
 * through an inner FragmentStatePagerAdapter that reads the outer pages list. initialize must run
 * first, because every public accessor except isInitialized calls checkInitialized and throws
 * IllegalStateException until the adapter exists. setPages replaces the list and notifies the
 * adapter. The navigation helpers move one page at a time with a smooth scroll.
 */
package com.telradex.android.intro;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.telradex.android.data.Advertisement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pager has to be initialized with a FragmentManager before its pages are used,
 * otherwise an IllegalStateException is thrown.
 */
public class IntroPager extends ViewPager {

    /**
     * Contract for one intro page: it builds its fragment, supplies a title and a name, and reads
     * and writes its own Advertisement.Status.
     */
    public interface IntroPage {
        Fragment createFragment(Context context, FragmentManager fragmentManager);

        String getTitle(Context context);

        String getName();
        
        boolean hasStatus(Context context, Advertisement.Status status);

        /** Update the status of this page.
         *  @param context The current context.
         *  @param status The new status of the page.
         * */
        void updateStatus(Context context, Advertisement.Status status);
    }

    /**
     * As an inner class it reads the outer pages list and getContext() directly, so it always
     * reflects the last setPages call once notified.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept so each page's createFragment receives the same manager the adapter was built with.
         */
        private FragmentManager fragmentManager;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list or an out-of-range position yields null instead of throwing.
            if (pages == null || position < 0 || position >= pages.size()) {
                return null;
            } else {
                return pages.get(position).createFragment(getContext(), fragmentManager);
            }
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }
    }

    
    /**
     * Null until setPages runs; after that it is a private non-null ArrayList.
     */
    private List<? extends IntroPage> pages;
    private PageAdapter adapter;
    
    public IntroPager(Context context) {
        super(context);
    }

    public IntroPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    public void initialize(FragmentManager fragmentManager) {
        adapter = new PageAdapter(fragmentManager);
        setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so with three pages all three
        // fragments stay created.
        setOffscreenPageLimit(2);
    }
    
    public boolean isInitialized() {
        return adapter != null;
    }
    
    private void checkInitialized() {
        if (!isInitialized())
            throw new IllegalStateException("Call initialize(FragmentManager fragmentManager) to initialize this IntroPager");
    }
    
    public int getPageCount() {
        checkInitialized();

        return adapter.getCount();
    }

    public List<? extends IntroPage> getPages() {
        checkInitialized();

        // With no pages set, a new empty list is returned; otherwise a read-only view over the
        // internal copy.
        return pages == null ? new ArrayList<IntroPage>() : Collections.unmodifiableList(pages); 
    }
    
    public void setPages(List<? extends IntroPage> pages) {
        checkInitialized();

        // A null argument becomes an empty list, and a non-null one is copied, so later edits to
        // the caller's list do not change the pager without a notify.
        if (pages == null)
            this.pages = new ArrayList<IntroPage>();
        else
            this.pages = new ArrayList<IntroPage>(pages);
        adapter.notifyDataSetChanged();
    }
    
    public IntroPage getPage(int position) {
        checkInitialized();

        // Returns null for a negative or too-large position instead of throwing, so callers such
        // as getCurrentPage can pass any index.
        return pages == null || position < 0 || position >= pages.size() ? null : pages.get(position);
    }

    public IntroPage getCurrentPage() {
        checkInitialized();

        return getPage(getCurrentItem());
    }
    
    public boolean hasNextPage() {
        checkInitialized();
        
        // With 3 pages and item 1 current, 1 < 2 gives true; on item 2 it gives false. With no
        // pages the bound is -1, so this is false.
        return getCurrentItem() < adapter.getCount() - 1;
    }
    
    public void goToNextPage() {
        checkInitialized();

        if (hasNextPage()) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    public boolean hasPreviousPage() {
        checkInitialized();
        
        return getCurrentItem() > 0;
    }
    
    public void goToPreviousPage() {
        checkInitialized();
        
        // Same test as hasPreviousPage, so page 0 never moves.
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }
}
