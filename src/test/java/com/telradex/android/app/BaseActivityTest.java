/*
 * Drives database backup and restore through BaseActivity and BackupFileExplorerListActivity on
 * FrameTestApplication. The work runs on worker threads that post dialogs to the main looper, so
 * awaitDialog alternates idling the looper and sleeping until a new result dialog shows. Each test
 * first creates an empty database file with createDatabase so there is something to back up. Each
 * test also deletes the backups it made, so the next test's count of one still holds.
 */
package com.telradex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.widget.AppResources;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class BaseActivityTest {

    /** Runs the main looper until a dialog other than the given one is shown by a worker thread. */
    static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        // 600 rounds of 50 ms give a worker about 30 s before the test fails with "no dialog".
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Skipping previous lets a caller wait past a dialog it already handled.
            // ProgressDialog is skipped because it is an AlertDialog shown while the work is still
            // running.
            if (dialog != null && dialog != previous && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The app's database file, as the first record saved makes it. */
    static void createDatabase(Context context) {
        File db = ActiveRecord.getSQLiteDBFile(context);
        // The directory has to exist before openOrCreateDatabase can create the file; closing the
        // database at once leaves an empty file.
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
    }

    @Test
    public void backupWritesDatabaseAndOffersItByMail() throws Exception {
        BaseActivity screen = Robolectric.setupActivity(BaseActivity.class);
        createDatabase(screen);
        shadowOf(screen).clickMenuItem(AppResources.IdResources.backup);

        AlertDialog confirm = awaitDialog(null);
        assertEquals(screen.getString(AppResources.StringRes.backup_succeed), shadowOf(confirm).getMessage().toString());
        // Exactly one .db file in the backup folder, named with the backup_ prefix, is the backup
        // this click made.
        String[] backups = new ExternalStorage(screen).getStorageSubDir("backup").list((dir, name) -> name.endsWith(".db"));
        assertEquals(1, backups.length);
        assertTrue(backups[0].startsWith("backup_"));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // attachment and text are read from that inner intent.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("TELRADEX"));
        ActiveRecord.deleteBackUp(screen, backups[0]);
    }

    @Test
    public void backupEndingAfterTheScreenClosedShowsNoDialog() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity screen = controller.get();
        createDatabase(screen);
        shadowOf(screen).clickMenuItem(AppResources.IdResources.backup);
        // The screen is destroyed while the backup worker may still be running.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits, for at most about 30 s, while the main looper has nothing queued, that is until
        // the worker posts its result; the next idle then runs it.
        for (int i = 0; i < 600 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the progress dialog: the result that arrived after destroy
        // opened no new one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        File backups = new ExternalStorage(screen).getStorageSubDir("backup");
        for (String backup : backups.list((dir, name) -> name.endsWith(".db"))) {
            ActiveRecord.deleteBackUp(screen, backup);
        }
    }

    @Test
    public void restoreOfAChosenBackupEndsInTheAppRestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        createDatabase(app);
        // One backup exists before the list opens, so its adapter shows exactly one entry.
        ActiveRecord.backupDB(app, 0);
        BackupFileExplorerListActivity list = Robolectric.setupActivity(BackupFileExplorerListActivity.class);
        ListView listView = list.getListView();
        assertEquals(1, listView.getAdapter().getCount());
        String backup = (String) listView.getAdapter().getItem(0);

        shadowOf(listView).performItemClick(0);
        AlertDialog confirm = awaitDialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing confirm skips the confirmation, which stays recorded as latest until the
        // restore's own result dialog shows.
        AlertDialog restored = awaitDialog(confirm);
        assertEquals(list.getString(AppResources.StringRes.backup_restored), shadowOf(restored).getMessage().toString());

        // restart() schedules the main screen and ends the process: stop the exit here
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the test process survives the restart; the old manager is put back in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no restart");
        } catch (SecurityException expected) {
            assertEquals("exit 2", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose PendingIntent opens BaseActivity, the main activity class
        // of FrameTestApplication.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        ActiveRecord.deleteBackUp(app, backup);
    }
}
