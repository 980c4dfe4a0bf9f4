/*
 * Drives IntroPagerActivity under Robolectric with three stub pages whose status lives in a shared
 * static map. The tests check which pages are paged, how their status changes as pages are shown
 * or left, and which result the activity sets once the conditions dialog is accepted. STATUS is
 * never cleared between tests, but every Page constructor overwrites its entry, so each loadPages
 * call resets the pages to NEW, NEW and READ.
 */
package com.telradex.android.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.telradex.android.data.Advertisement;
import com.telradex.android.widget.AppResources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroPagerActivityTest {

    /** Page status kept in memory, as an app keeps it with its advertisements. */
    static final Map<String, Advertisement.Status> STATUS = new HashMap<>();

    /**
     * Stub page with an empty fragment and a null title; status reads and writes go through STATUS
     * keyed by name, so two Page objects with the same name share one status.
     */
    static class Page implements IntroPager.IntroPage {
        private final String name;

        Page(String name, Advertisement.Status status) {
            this.name = name;
            STATUS.put(name, status);
        }

        public Fragment createFragment(Context context, FragmentManager fragmentManager) {
            return new Fragment();
        }

        public String getTitle(Context context) {
            return null;
        }

        public String getName() {
            return name;
        }

        public boolean hasStatus(Context context, Advertisement.Status status) {
            // A name missing from STATUS yields null, so hasStatus is false for every status.
            return STATUS.get(name) == status;
        }

        public void updateStatus(Context context, Advertisement.Status status) {
            STATUS.put(name, status);
        }
    }

    public static class Intro extends IntroPagerActivity {
        @Override
        protected List<? extends IntroPager.IntroPage> loadPages(boolean showAll) {
            return Arrays.asList(new Page("a", Advertisement.Status.NEW), new Page("b", Advertisement.Status.NEW),
                    new Page("seen", Advertisement.Status.READ));
        }
    }

    /**
     * Clicks the positive button of the most recent dialog, then idles the main looper so that
     * work the click posts runs before the test asserts.
     */
    private static void acceptConditions() {
        AlertDialog conditions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        conditions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUnseenPagesAndEndsAfterTheConditionsAreAccepted() {
        Intro intro = Robolectric.setupActivity(Intro.class);
        IntroPager pager = (IntroPager) intro.findViewById(AppResources.id.introPager);
        // Only the two NEW pages are paged and "seen" is left out; showing page "a" marks it READ
        // at once.
        assertEquals(2, pager.getPageCount());
        assertEquals(Advertisement.Status.READ, STATUS.get("a"));

        intro.findViewById(AppResources.id.btn_next_page).performClick();
        // Next moves from page 0 to page 1, and showing "b" marks it READ as well.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Advertisement.Status.READ, STATUS.get("b"));

        // the last page offers the continue button
        Button continueButton = (Button) intro.findViewById(AppResources.id.btn_continue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        acceptConditions();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void leavingEarlyMarksTheRestSkipped() {
        Intro intro = Robolectric.setupActivity(Intro.class);
        intro.onBackPressed();
        acceptConditions();
        // Leaving with back from the first page gives RESULT_FIRST_USER + 1 instead of RESULT_OK,
        // and the page "b", never shown, is set to SKIPPED.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(intro).getResultCode());
        assertEquals(Advertisement.Status.SKIPPED, STATUS.get("b"));
    }
}
