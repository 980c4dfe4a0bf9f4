/*
 * Shows the panic dialog and presses its positive button, then expects the support activity to be
 * started and the process to be recorded as killed. Robolectric's ShadowProcess records the kill
 * instead of ending the test JVM.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telradex.android.widget.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class CrashHandlerTest {

    @Test
    public void panicDialogSendsASupportRequestAndEndsTheApp() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        CrashHandler.showPanicDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(AppResources.StringRes.panic_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashHandler.supportActivity.getName(), support.getComponent().getClassName());
        // myPid is the test's own process id, so this checks that the app killed its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
