/*
 * Checks both navigation drawers of a DrawerBaseActivity. The left one lists two entries, and its
 * first entry opens HelpActivity. The right one, once filled with NavMenu entries, opens
 * SupportRequestActivity from its second entry.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Loader;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.telradex.android.app.nav.NavEntry;
import com.telradex.android.app.nav.NavMenu;
import com.telradex.android.widget.AppResources;
import com.telradex.android.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class DrawerBaseActivityTest {

    /** A drawer screen: its own content, the right drawer filled by its loader. */
    public static class Screen extends DrawerBaseActivity {
        @Override
        protected int getContentLayoutResId() {
            return R.layout.blocked;
        }

        @Override
        public Loader<NavEntry[]> onCreateLoader(int id, Bundle args) {
            // No loader is made, so the right drawer stays empty until the test calls
            // onLoadFinished itself.
            return null;
        }
    }

    @Test
    public void drawersListTheirEntriesAndOpenTheChosenScreen() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        ListView left = (ListView) screen.findViewById(AppResources.IdResources.left_drawer);
        assertEquals(2, left.getAdapter().getCount());
        shadowOf(left).performItemClick(0);
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ListView right = (ListView) screen.findViewById(AppResources.IdResources.right_drawer);
        // Passes the entries NavMenu builds for this screen directly, in place of a loader result.
        screen.onLoadFinished(null, NavMenu.build(screen));
        // Idling lets anything onLoadFinished posted to the main looper run before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, right.getAdapter().getCount());
        shadowOf(right).performItemClick(1);
        assertEquals(SupportRequestActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
