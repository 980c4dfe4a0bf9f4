/*
 * Lists the .db files in the app's "backup" storage folder, newest name first, and lets the user
 * restore or delete one. A tap goes straight to restoreBackup. A long press opens a two-item menu:
 * the first entry restores, and the second asks for confirmation, deletes through ActiveRecord and
 * rebuilds the adapter from a fresh listing. Restoring runs ActiveRecord.restoreDB on a worker
 * thread under a progress dialog, then posts back through the UI-thread handler to report success
 * and restart the application. The destroyed flag, set in onDestroy, stops that posted callback
 * from touching dialogs once the activity is gone.
 */
package com.telradex.android.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.widget.AppResources;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.LogWriter;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Backup database file explorer activity.
 *
 * @see ListActivity
 */

public class BackupFileExplorerListActivity extends ListActivity {

    public static Class<? extends LogWriter> fileProviderClass = FileLogWriter.class;

    /**
     * Replaced by a new adapter whenever a delete is followed by a non-null listing, so it always
     * refers to the adapter currently set on the list.
     */
    private ArrayAdapter<String> adapter;
    private ListView listView;

    /**
     * UI thread handler
     */
    Handler handler;
    /**
     * Set once the activity is destroyed; read on the UI thread.
     */
    private boolean destroyed;
    /**
     * Order matters: the long-press handler maps choice 0 to restore and choice 1 to delete, and
     * onCreate overwrites both entries with localized strings before any menu can be shown.
     */
    private String[] menuItems = {"Restore", "Delete"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String retString = "" + getString(AppResources.StringRes.restore);
        String delString = "" + getString(AppResources.StringRes.delete);

        menuItems[0] = retString;
        menuItems[1] = delString;

        // listBackupFiles returns null when the storage folder is unavailable, after showing an
        // error dialog, so an empty array keeps the adapter valid and the list simply shows
        // nothing.
        String[] fileList = listBackupFiles();
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, fileList != null ? fileList : new String[0]);
        setListAdapter(adapter);
        listView = getListView();
        // A long press offers both actions, while a plain tap is handled separately by
        // onListItemClick and goes directly to restore.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BackupFileExplorerListActivity.this);
                dialog.setTitle(getString(AppResources.StringRes.app_name));
                dialog.setItems(menuItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int selected) {

                        // selected is the index chosen in menuItems; any other value falls into
                        // the empty default and does nothing.
                        switch (selected) {
                            case 0:
                                restoreBackup(position);
                                break;

                            case 1:
                                // The file name is read from the adapter at the pressed position
                                // so the confirmation text names the exact file; a null item skips
                                // the dialog entirely.
                                Object selItem = getListAdapter().getItem(position);
                                if (selItem != null) {
                                    final String filename = "" + selItem;
                                    new DialogHelper(BackupFileExplorerListActivity.this)
                                            .showConfirm(getString(AppResources.StringRes.app_name),
                                                    getString(AppResources.StringRes.confirm_delete_backup) + " " + filename + "?",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface deletefileDialog, int i) {

                                                            // Deletion is by file name. The list is then re-read
                                                            // from disk rather than having one row removed, so
                                                            // it shows whatever the folder really holds
                                                            // afterwards.
                                                            ActiveRecord.deleteBackUp(BackupFileExplorerListActivity.this,
                                                                    "" + getListAdapter().getItem(position));

                                                            String[] filelist = listBackupFiles();
                                                            // A null listing means the folder could not be read
                                                            // and listBackupFiles has already shown its error,
                                                            // so the old adapter stays in place.
                                                            if (filelist != null) {
                                                                adapter = new ArrayAdapter<String>(BackupFileExplorerListActivity.this,
                                                                        android.R.layout.simple_list_item_1, filelist);
                                                                BackupFileExplorerListActivity.this.setListAdapter(adapter);
                                                                adapter.notifyDataSetChanged();
                                                                adapter.notifyDataSetInvalidated();
                                                                listView.invalidateViews();
                                                            }

                                                            deletefileDialog.dismiss();

                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    });
                                }

                                break;
                            default:

                        }
                    }

                });

                dialog.create().show();

                // Returning true reports the long click as consumed.
                return true;
            }

        });

        // Created on the UI thread during onCreate, so runnables posted from the restore worker
        // thread run back on the UI thread, where dialogs may be touched.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // Read by the runnable posted after a restore; setting it here makes that runnable return
        // without dismissing or showing dialogs on a destroyed window.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Asks for confirmation, then restores the file at position in the background. The
     * listBackupFiles call acts only as a guard: when the folder is unavailable it shows its error
     * dialog and returns null, and no confirmation appears.
     */
    private void restoreBackup(final int position) {
        if (listBackupFiles() != null) {
            new DialogHelper(this).showConfirm(getString(AppResources.StringRes.app_name),
                    getString(AppResources.StringRes.confirm_restore_backup),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            // An indeterminate progress dialog (last argument true) that stays up
                            // until the posted success runnable dismisses it.
                            final ProgressDialog progressDialog = ProgressDialog
                                    .show(BackupFileExplorerListActivity.this, "", getString(AppResources.StringRes.please_wait),
                                            true);
                            // The path is resolved on the UI thread before the worker starts, so
                            // the worker never reads the adapter.
                            Object dbPath = getListAdapter().getItem(position);
                            final String path = dbPath.toString();

                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        // Runs on the worker thread so the database copy does not
                                        // block the UI; the error string resource is handed to
                                        // restoreDB for its own failure reporting.
                                        ActiveRecord.restoreDB(
                                                BackupFileExplorerListActivity.this,
                                                path,
                                                AppResources.StringRes.error_could_not_read_from_sb);

                                        // Keeps the progress dialog up for at least one more
                                        // second after restoreDB returns; the sleep can throw the
                                        // InterruptedException caught below.
                                        Thread.sleep(1000);

                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (destroyed) {
                                                    return;
                                                }
                                                progressDialog.dismiss();
                                                new DialogHelper(
                                                        BackupFileExplorerListActivity.this)
                                                        .showDialog(
                                                                getString(AppResources.StringRes.app_name),
                                                                getString(AppResources.StringRes.backup_restored),
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        // Restarting requires the app's Application object
                                                                        // to implement RestartableApplication; otherwise
                                                                        // this cast throws ClassCastException.
                                                                        dialog.dismiss();
                                                                        ((RestartableApplication) getApplication())
                                                                                .restart();
                                                                    }
                                                                },
                                                                getString(AppResources.StringRes.okay));
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        // On interruption the trace is printed and no callback is
                                        // posted to the handler.
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // The confirm dialog is dismissed as soon as the worker starts, while
                            // the progress dialog shown above stays visible.
                            new Thread(runnable).start();
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A single tap skips the long-press menu and opens the restore confirmation for that row.
        restoreBackup(position);

    }

    /**
     * List backup files
     *
     * @return array of files in backup database folder, newest name first
     */

    private String[] listBackupFiles() {
        // Stays null only when the backup folder cannot be obtained; a readable but empty folder
        // yields a zero-length array.
        String[] retArray = null;
        File cacheFile = new ExternalStorage(this).getStorageSubDir("backup");
        if (cacheFile != null) {
            File[] files = cacheFile.listFiles();
            // TreeSet keeps names in ascending string order and drops duplicates. Names not ending
            // in ".db" are ignored, and the files != null test covers listFiles returning null.
            SortedSet<String> fileNames = new TreeSet<String>();
            for (int i = 0; files != null && i < files.length; i++) {
                String file = files[i].getName();
                if (file.endsWith(".db")) {
                    fileNames.add(file);
                }
            }
            String[] sortedFiles = fileNames.toArray(new String[0]);
            // Copies the ascending array in reverse. Example: a folder with b.db, notes.txt, a.db
            // and c.db gives sortedFiles [a.db, b.db, c.db]; with length 3, j=0 takes index 2, so
            // retArray becomes [c.db, b.db, a.db].
            retArray = new String[fileNames.size()];
            for (int j = 0; j < retArray.length; j++) {
                retArray[j] = sortedFiles[retArray.length - j - 1];
            }
        } else {
            // The error dialog is a side effect here, so every caller that receives null has
            // already informed the user.
            new DialogHelper(this)
                    .showError(AppResources.StringRes.error_could_not_read_from_sb);
        }
        return retArray;
    }

}
