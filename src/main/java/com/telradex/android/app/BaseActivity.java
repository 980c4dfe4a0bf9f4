/*
 * Gives derived screens a shared options menu for settings, help, support, database backup and
 * restore, plus a per-class bitmap manager and worker-thread bookkeeping tied to the lifecycle.
 * onOptionsItemSelected dispatches menu choices. Help receives a "page" extra from getHelpPage.
 * Restore opens BackupFileExplorerListActivity only when external storage answers. Backup runs
 * ActiveRecord.backupDB on a worker thread and then, through mainHandler, offers to send the
 * result by email. mainHandler is created in onCreateOptionsMenu, so the backup path depends on
 * the menu having been built first. onDestroy marks the activity destroyed, interrupts the
 * registered threads and closes its bitmap manager.
 */
package com.telradex.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.widget.AppResources;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.Stack;

/**
 * Base class provides general methods for all derived activities.
 *
 * @see AppCompatActivity
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Global log instance for all derived classes.
     */
    private static FxLog log = LogFactory.getLogger(BaseActivity.class);

    /**
     * Support activity class.
     */
    private Class<? extends Activity> supportActivity = SupportRequestActivity.class;

    /**
     * Help activity class.
     */
    private Class<? extends Activity> helpActivity = HelpActivity.class;

    /**
     * Back up activity class.
     */
    private Class<? extends Activity> backupActivity = BackupFileExplorerListActivity.class;

    /**
     * Launch activity class.
     */
    private Class<? extends Activity> launchActivity;

    /**
     * Running thread list for all activities.
     */
    private Stack<Thread> runningThreads;

    /**
     * Progress dialog for database back up.
     */
    private ProgressDialog progressDialog;

    /**
     * UI thread handler
     */
    private Handler mainHandler;

    /**
     * Set once the activity is destroyed; read on the UI thread.
     */
    private boolean destroyed;

    /**
     * Dialog helper class.
     *
     * @see DialogHelper
     */
    private DialogHelper dialogHelper;

    /**
     * Get current shared preferences.
     *
     * @return current shared preferences.
     */
    public SharedPreferences getPreferences() {
        // Returns the app-wide default preferences, unlike the framework's getPreferences(int),
        // whose preferences belong to one activity.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Get dialog helper instance.
     *
     * @return dialog helper.
     * @see DialogHelper
     */
    public DialogHelper getDialogHelper() {
        // Created lazily on the first call and reused for the life of this activity; the other
        // methods here build their own DialogHelper instead.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(this);
        }

        return dialogHelper;
    }

    /**
     * Open Settings.
     */
    public void openSettings() {
        // Does nothing until a subclass calls setLaunchActivity, because launchActivity starts out
        // null.
        if (launchActivity != null) {
            Intent intent = new Intent();
            intent.setClass(this, launchActivity);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (log.isDebugEnabled()) {
            log.trace("onCreateOptionsMenu");
        }

        // Subclasses override getMenuResource; a value of zero or below skips inflation and leaves
        // only what super adds.
        int menuResId = getMenuResource();

        if (menuResId > 0) {
            try {
                getMenuInflater().inflate(menuResId, menu);
            } catch (Resources.NotFoundException nfe) {
                // The activity class is appended to the message. The original exception is logged
                // with its trace, and then a new one carrying the longer message is thrown.
                String msg = nfe.getMessage() + " in " + getClass();
                log.warn(msg, nfe);
                throw new Resources.NotFoundException(msg);
            }
        }

        // The only place mainHandler is assigned; it is created on the UI thread so backupDatabase
        // can post its results back there.
        mainHandler = new Handler();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every matched menu id reports the event as consumed; only the fallback
        // branch takes its value from super.
        boolean handled = true;
        int id = item.getItemId();

        if (log.isDebugEnabled()) {
            log.trace("onOptionsItemSelected itemId=" + id);
        }

        Intent intent = new Intent();

        // handle the base_activity_menu resources for all activities using the
        // Base Activity.

        if (id == AppResources.IdResources.settings) {
            if (log.isDebugEnabled()) {
                log.trace("->settings");
            }
            openSettings();
        } else if (id == AppResources.IdResources.help) {
            if (log.isDebugEnabled()) {
                log.trace("->help");
            }
            // setHelpActivity(null) can clear helpActivity, in which case choosing help fails at
            // once here.
            if (helpActivity == null) {
                throw new IllegalArgumentException("helpActivity null in " + getClass());
            }
            intent.setClass(this, helpActivity);
            // HelpActivity reads this "page" extra to pick its asset page and falls back to "main"
            // when the extra is absent.
            intent.putExtra("page", getHelpPage());
            startActivity(intent);
        } else if (id == AppResources.IdResources.support) {
            if (log.isDebugEnabled()) {
                log.trace("->support");
            }
            intent.setClass(this, supportActivity);
            startActivity(intent);
        } else if (id == AppResources.IdResources.backup) {
            if (log.isDebugEnabled()) {
                log.trace("->backup");
            }

            backupDatabase();

        } else if (id == AppResources.IdResources.restore) {
            if (log.isDebugEnabled()) {
                log.trace("->restore");
            }

            openRestore();

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Open restore to restore from back up.
     */
    public void openRestore() {

        // The intent is prepared first, but the backup list opens only when hasBackupStorage is
        // true; otherwise the user sees the read-error message.
        Intent intent = new Intent();
        intent.setClass(this, backupActivity);

        ExternalStorage storage = new ExternalStorage(this);
        if (storage != null) {

            if (hasBackupStorage(storage)) {
                startActivity(intent);
            } else {
                showMessage(
                        this,
                        getString(AppResources.StringRes.error_could_not_read_from_sb));
            }
        }
    }

    /**
     * Checks whether backup storage present or not
     *
     * @param storage external storage
     * @return true if present
     */
    private boolean hasBackupStorage(ExternalStorage storage) {
        // Storage counts as present when the package directory lookup returns non-null; backup and
        // restore both use this same test.
        return storage.getPackageDir("") != null;
    }

    /**
     * Show message dialog
     *
     * @param context current context
     * @param message message to be display
     */
    public void showMessage(Context context, String message) {
        // Shows a single OK button that only dismisses the dialog; the backup paths use it to
        // report failures.
        new DialogHelper(this).showDialog(getString(AppResources.StringRes.app_name), message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(AppResources.StringRes.okay));
    }

    /**
     * Backup current database
     */
    public void backupDatabase() {

        // Storage is checked before any progress dialog appears, so in the failure case only the
        // message at the end of the method is shown.
        ExternalStorage storage = new ExternalStorage(this);
        if (hasBackupStorage(storage)) {
            // Kept in a field so the posted runnables can dismiss it from the UI thread.
            progressDialog = ProgressDialog.show(this, "", getString(AppResources.StringRes.please_wait), true);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {

                        // First, backup the Database
                        ActiveRecord.backupDB(BaseActivity.this,
                                AppResources.StringRes.error_could_not_backup_db_to_sd_card);

                        // The one-second pause after backupDB returns keeps the progress dialog
                        // visible at least that long; it is also what can throw the
                        // InterruptedException handled below.
                        Thread.sleep(1000);

                        // Depends on mainHandler having been set in onCreateOptionsMenu; posting
                        // moves the dialog work back onto the UI thread.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Skips all dialog work when the activity was destroyed while the
                                // worker ran, because showing a dialog on a finished activity
                                // would fail.
                                if (destroyed) {
                                    return;
                                }
                                progressDialog.dismiss();

                                final String message = getString(AppResources.StringRes.backup_succeed);

                                final String title = getString(AppResources.StringRes.app_name);

                                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        String appNameSupport = getString(AppResources.StringRes.support_app_name);
                                        String app_name = getString(AppResources.StringRes.app_name);

                                        // When the support_app_name resource is empty, app_name is
                                        // used as the label for the support intent.
                                        if (appNameSupport.equals("")) {
                                            appNameSupport = app_name;
                                        }

                                        // Builds the email intent through LogFactory with
                                        // FileLogWriter, a "backup_" prefix and a ".fxbu" suffix;
                                        // the body then tells the recipient which backup folder to
                                        // save the file into for a restore.
                                        Intent intent = LogFactory.getInstance().buildSupportIntentWithOptions(
                                                appNameSupport, FileLogWriter.class, null, "backup_", ".fxbu", true, true, true);

                                        intent.putExtra(Intent.EXTRA_TEXT,
                                                "This email contains a backup database file. To restore from " +
                                                        "this file save it to the app's backup folder on the " +
                                                        "sdcard under " + storage.getStorageSubDir("backup"));

                                        // An empty recipient array leaves the address for the user
                                        // to fill in, and the chooser lets them pick the mail app.
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + app_name + "] Backup");

                                        startActivity(Intent.createChooser(intent, getString(AppResources.StringRes.select_email_app)));

                                        dialog.dismiss();

                                    }
                                };

                                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };

                                // Yes starts the email flow and No only dismisses; the button
                                // labels come from the yes and no string resources.
                                new DialogHelper(BaseActivity.this).showConfirm(
                                        title, message, yesListener, AppResources.StringRes.yes,
                                        noListener, AppResources.StringRes.no);

                            }
                        });


                    } catch (InterruptedException e) {
                        // e is effectively final, so the posted runnable can append its localized
                        // message to the failure text.
                        log.error("unable to backupbase data", e);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                progressDialog.dismiss();
                                showMessage(BaseActivity.this,
                                        getString(AppResources.StringRes.backup_failed)
                                                + e.getLocalizedMessage()

                                );
                            }
                        });
                    }
                }
            };
            Thread backUpThread = new Thread(runnable);
            backUpThread.start();

        } else {
            showMessage(this,
                    getString(AppResources.StringRes.error_could_not_backup_db_to_sd_card));
        }

    }

    /**
     * Get help page. Default - main.
     *
     * @return html help page
     */
    protected String getHelpPage() {
        // The default page name sent with the help intent; subclasses override it to point help at
        // their own page.
        return "main";
    }

    /**
     * Get base activity menu resource
     *
     * @return resource id
     */
    protected int getMenuResource() {
        return AppResources.MenuResources.base_activity_menu;
    }

    /**
     * Set derived Activity class
     *
     * @param launchActivity derived Activity class
     */
    protected void setLaunchActivity(Class<? extends Activity> launchActivity) {
        this.launchActivity = launchActivity;
    }

    /**
     * Set derived Activity help class
     *
     * @param helpActivity derived Activity class
     */
    protected void setHelpActivity(Class<? extends Activity> helpActivity) {
        this.helpActivity = helpActivity;
    }

    /**
     * Add active thread to stack
     *
     * @param thread thread to stack
     */
    protected synchronized void addThread(Thread thread) {
        // The stack is created lazily on the first add.
        if (runningThreads == null) {
            runningThreads = new Stack<Thread>();
        }
        runningThreads.push(thread);
    }

    /**
     * Remove Thread from stack
     *
     * @param thread thread to be removed
     */
    protected synchronized void removeThread(Thread thread) {
        // Needs addThread to have run at least once, because runningThreads stays null until then.
        runningThreads.remove(thread);
    }

    /**
     * Terminates all threads in the list.
     */
    protected synchronized void interruptThreads() {
        // Pops every thread, interrupting the most recently added first, and leaves the stack
        // empty so later calls do nothing; it is synchronized with add and remove on the same
        // activity instance.
        if (runningThreads != null) {
            while (!runningThreads.isEmpty()) {
                Thread thread = runningThreads.pop();
                log.debug("Interrupting thread ID: " + thread.getId());
                thread.interrupt();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (log.isTraceEnabled()) {
            log.debug("Creating " + getClass().getName());
        }
        log.info("BuildConfig.DEBUG" + " widgets=" + "false");
        super.onCreate(savedInstanceState);

        // Opens a bitmap manager keyed by the concrete activity class; onResume makes it active
        // and onDestroy closes it, so all three calls use the same key.
        BitmapManager.openManager(getClass());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapManager.setActiveManager(getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (log.isTraceEnabled()) {
            log.debug("Destroying " + getClass().getName());
        }
        // Set before the threads are interrupted, so any runnable the backup worker has already
        // posted sees it and returns.
        destroyed = true;
        interruptThreads();
        BitmapManager.closeManager(getClass());
        super.onDestroy();
    }

    protected void initWidgets() {
        CrashHandler.showPanicDialog(this);
    }

}
