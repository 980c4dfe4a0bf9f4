/*
 * Lets another part of the app save a file it already has, given as a content URI in an
 * ACTION_SEND intent, to a place the user picks through the system document picker. The send
 * intent is checked and the create-document picker is launched; on its result both URIs are opened
 * as file descriptors and CopyFileTask copies the bytes on a background thread. Every outcome
 * comes back as a Message to one main-looper handler: what 0 is success, 1 is an error carrying a
 * string resource in arg1, and 2 is a copy timeout carrying the task. The three send fields are
 * kept across recreation because the picker result can arrive in a new instance.
 */
package com.telradex.android.scan.activity.headless;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.telradex.android.resources.Resources2;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.cache.StreamUtils;
import com.telradex.android.scan.TelradexScanApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@RequiresApi(api = 19)
public class StorageAccessFrameworkSendActivity extends Activity implements Handler.Callback {

    /**
     * Log output for this activity goes through FileLogWriter, so copy failures and byte counts
     * end up in the app's log file.
     */
    private static FxLog LOG = LogFactory.obtainLogger(StorageAccessFrameworkSendActivity.class,
            FileLogWriter.class);

    /**
     * Bound to the main looper with this activity as its callback, so messages sent from the
     * background copy thread are handled on the UI thread, where dialogs and finish() are allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private Uri sourceUri;
    private String fileName;
    private String mimeType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the send intent and opens the picker; a recreated instance only
        // restores the fields, so the picker is not launched a second time and the pending result
        // still finds sourceUri.
        if (savedInstanceState == null) {
            handleSendIntent(getIntent());
        } else {
            sourceUri = savedInstanceState.getParcelable("source_uri");
            fileName = savedInstanceState.getString("file_name");
            mimeType = savedInstanceState.getString("mime_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("source_uri", sourceUri);
        outState.putString("file_name", fileName);
        outState.putString("mime_type", mimeType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSendIntent(intent);
    }

    private void handleSendIntent(Intent intent) {
        // Intents with any other action are ignored and leave the activity open; a send intent
        // that lacks a data URI or a non-empty extra_file_name finishes at once without opening
        // the picker.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            sourceUri = intent.getData();
            fileName = intent.getStringExtra("extra_file_name");
            mimeType = intent.getType();
            if (sourceUri == null) {
                LOG.error("No uri to the source file in the intents data");
                finish();
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    LOG.error("Can't find extra_file_name in intent");
                    finish();
                } else {
                    launchCreateDocument(sourceUri, fileName, mimeType);
                }

            }
        }
    }

    private void launchCreateDocument(Uri uri, String fileName, String mimeType) {
        // CATEGORY_OPENABLE limits the picker to locations that can be opened as a stream, and
        // EXTRA_TITLE pre-fills the suggested name; the result comes back to onActivityResult
        // under request code 1.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 1 with RESULT_OK starts the copy; any other result for request 1, such as
        // the user backing out of the picker, just finishes.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            Uri documentUri = resultData.getData();
            ParcelFileDescriptor srcPFD = null;
            try {
                // Both descriptors are opened here on the UI thread before the task exists; a
                // failure on either one posts a what-1 error and returns without starting the
                // copy.
                srcPFD = getContentResolver().openFileDescriptor(sourceUri, "r");
            } catch (FileNotFoundException e) {
                Message errorMessage = handler.obtainMessage(1,
                        Resources2.StringRes.error_failed_to_open_src_file_to_read, 0);
                handler.sendMessage(errorMessage);
                return;
            }
            ParcelFileDescriptor destPFD = null;
            try {
                destPFD = getContentResolver().openFileDescriptor(documentUri, "w");
            } catch (FileNotFoundException e) {
                Message errorMessage = handler.obtainMessage(1,
                        Resources2.StringRes.error_failed_to_open_src_file_to_read, 0);
                handler.sendMessage(errorMessage);
                return;
            }
            // The task's constructor shows the progress dialog at once, so it has to be built on
            // the UI thread, as it is here.
            CopyFileTask task = new CopyFileTask(handler, this, srcPFD,
                    destPFD);

            task.execute();
        } else if (1 == requestCode) {
            finish();
        }
    }

    private void launchMainActivity() {
        final Intent mainActivityIntent = new Intent(this, ((TelradexScanApplication)
                getApplicationContext()).getMainActivityClass());
        // With CLEAR_TOP and SINGLE_TOP, an existing main activity in the task has the activities
        // above it removed and receives the intent itself instead of a new instance being stacked.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivityIntent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Success and error both clear every pending message, which drops the delayed
                // what-2 timeout so its dialog cannot appear after the copy has ended.
                handler.removeCallbacksAndMessages(null);
                launchMainActivity();
                finish();
                break;
            case 1:
                handler.removeCallbacksAndMessages(null);
                showErrorDialog(msg.arg1);
                break;
            case 2:
                // The timeout case clears nothing, so a copy that finishes while this dialog is
                // showing still sends its own what-0 or what-1 message.
                showCopyTimeoutDialog(msg.obj);
                break;
        }
        return true;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user has to choose: Wait
     * schedules the same timeout again in another 30000 ms, and Cancel cancels the task passed in
     * obj and finishes.
     */
    private void showCopyTimeoutDialog(final Object obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Resources2.StyleRes
                .Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(Resources2.StringRes.error)
                .setMessage(Resources2.StringRes.copy_file_timeout)
                .setPositiveButton(Resources2.StringRes.wait, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Message tm = handler.obtainMessage(2, 0, 0, obj);
                        handler.sendMessageDelayed(tm, 30000);
                    }
                }).setNegativeButton(Resources2.StringRes.cancel, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (obj instanceof AsyncTask) {
                    AsyncTask task = (AsyncTask) obj;
                    if (!task.isCancelled()) {
                        // cancel(true) also interrupts the background thread, and the task's
                        // cancel callbacks dismiss its progress dialog.
                        task.cancel(true);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Not cancelable; the only way out is the OK button, which finishes the activity, so any error
     * ends the send flow.
     */
    private void showErrorDialog(int errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Resources2.StyleRes
                .Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(Resources2.StringRes.error)
                .setMessage(errorMessage)
                .setPositiveButton(Resources2.StringRes.okay, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies all bytes from one descriptor to the other off the UI thread and reports the outcome
     * through the handler, while an indeterminate progress dialog stays on screen from
     * construction until a terminal callback dismisses it.
     */
    private class CopyFileTask extends AsyncTask<Void, Void, Void> {

        private ParcelFileDescriptor srcPFD;
        private ParcelFileDescriptor destPFD;
        private ProgressDialog progress;
        private Handler handler;

        CopyFileTask(Handler handler, Context context, ParcelFileDescriptor srcPFD,
                     ParcelFileDescriptor destPFD) {
            this.handler = handler;
            this.srcPFD = srcPFD;
            this.destPFD = destPFD;

            progress = new ProgressDialog(context, Resources2.StyleRes.Theme_AppCompat_Light_Dialog_Alert);
            progress.setMessage(getString(Resources2.StringRes.please_wait));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Arms the watchdog before the copy begins: after 30000 ms a what-2 message carrying
            // this task raises the timeout dialog unless a success or error message has cleared it
            // first.
            Message timeout = handler.obtainMessage(2);
            timeout.obj = this;
            handler.sendMessageDelayed(timeout, 30000);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FileInputStream in = new FileInputStream(srcPFD.getFileDescriptor());
                FileOutputStream os = new FileOutputStream(destPFD.getFileDescriptor());
                // StreamUtils.copy returns the number of bytes copied; it is used only for the
                // debug log line.
                long l = StreamUtils.copy(in, os);
                LOG.debug("Copy " + l + " bytes via StorageAccessFramework");
                srcPFD.close();
                in.close();
                os.flush();
                os.close();
                destPFD.close();
                // A what-0 message is sent only after both streams and descriptors have been
                // closed, so the main activity is launched after the output has been flushed and
                // closed.
                handler.sendEmptyMessage(0);
            } catch (IOException e) {
                // Any IOException during copy or close is reported with the write-failure string
                // and the activity stays open until the error dialog is confirmed.
                Message errorMessage = handler.obtainMessage(1,
                        Resources2.StringRes.error_write_to_storage_failes, 0);
                handler.sendMessage(errorMessage);
            }

            return null;
        }

        /**
         * Each terminal callback, whether cancelled or completed, dismisses the progress dialog
         * that the constructor showed.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            progress.dismiss();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
        }
    }
}
