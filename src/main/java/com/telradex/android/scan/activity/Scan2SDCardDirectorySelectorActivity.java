/*
 * Edits an SDCardAccount's storage directory and tags, keeping the directory as a path relative to
 * the external storage root. loadAccount sets the layout, then either loads the account named by
 * the "id" extra or takes the SCAN2SDCARD provider account with a default "Scan" directory. It
 * also watches the path input to keep OK current. The browse button starts a directory picker with
 * request code 2 when one is installed, or else opens its store page. onActivityResult turns the
 * picked path into a relative one and writes it to both the account and the input.
 */
package com.telradex.android.scan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telradex.android.scan.R2;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.data.account.SDCardAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.util.List;

public class Scan2SDCardDirectorySelectorActivity extends ScanProviderCredentialsEditorActivity {

    private static FxLog log = LogFactory.obtainLogger(Scan2SDCardDirectorySelectorActivity.class, FileLogWriter.class);
    protected EditText pathInput;
    protected EditText tagsInput;

    protected EditText getPathInput() {
        if (pathInput == null) {
            // The path is edited in the layout view whose id is username.
            pathInput = (EditText) findViewById(R2.id.username);
        }
        return pathInput;
    }

    protected EditText getTagsInput() {
        if (tagsInput == null) {
            tagsInput = (EditText) findViewById(R2.id.tags);
        }
        return tagsInput;
    }

    @Override
    protected void copyAccountToFields() {
        String path = ((SDCardAccount) account).path;
        getPathInput().setText(path);
        getTagsInput().setText(((SDCardAccount) account).tags);
    }

    /**
     * Both values are copied as typed, so an empty input stores an empty string.
     */
    @Override
    protected void copyFieldsToAccount() {
        ((SDCardAccount) account).path = getPathInput().getText().toString();
        ((SDCardAccount) account).tags = getTagsInput().getText().toString();
    }

    @Override
    protected void loadAccount() {

        setContentView(R2.layout.sdcard_path_editor);

        Bundle extras = getIntent().getExtras();
        // A failed lookup is reported, but setup continues with a null account, and
        // updateOkayButtonState then keeps OK disabled.
        if (extras != null && extras.containsKey("id")) {
            SDCardAccount lookup = new SDCardAccount(this);
            long account_id = extras.getLong("id");
            try {
                account = (SDCardAccount) lookup.findByPk(account_id);
            } catch (ActiveRecord.ActiveRecordException e) {
                log.trace("Error", e);
            }
            if (account != null) {
                copyAccountToFields();
            } else {
                getDialogHelper().showError("Account ID #" + account_id + " does not exist.");
                log.debug("Error: Account ID #" + account_id + " does not exist.");
            }
        } else {
            // A new account with no path defaults to the "Scan" subdirectory from ExternalStorage,
            // stored relative to the external storage root like every other SD card path.
            account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.SCAN2SDCARD, this);
            SDCardAccount sdaccount = (SDCardAccount) account;
            if (sdaccount.path == null) {
                ExternalStorage storage = new ExternalStorage(this);
                File volume = storage.getStorageSubDir("Scan");
                // The substring skips the root and its separator. With root "/storage/emulated/0"
                // (19 characters) and "/storage/emulated/0/Scan", it starts at index 20 and gives
                // "Scan". This requires the subdirectory to lie under that root.
                sdaccount.path = volume.getAbsolutePath().substring(
                        Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
            }
            // Fills the inputs in this branch too, so the default path is shown for a new account.
            copyAccountToFields();
        }

        // Any path edit re-runs the OK check, which needs only non-empty text.
        getPathInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkayButtonState();
            }
        });

        Button browse = (Button) findViewById(R2.id.browse);
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras set the picker's title and confirm-button text, and the data URI
                // gives its starting location.
                Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
                intent.setData(Uri.parse("file:///sdcard"));
                intent.putExtra("org.openintents.extra.TITLE",
                        getString(R2.string.oi_filemgr_select_folder));
                intent.putExtra("org.openintents.extra.BUTTON_TEXT",
                        getString(R2.string.oi_filemgr_use_this_folder));

                PackageManager packageManager = getPackageManager();
                // The picker starts only when some activity resolves the intent. Otherwise a toast
                // explains that another app is needed, and the file manager's store page is
                // opened.
                List<?> list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(Scan2SDCardDirectorySelectorActivity.this, R2.string.requires_3rd_party_app,
                            Toast.LENGTH_LONG).show();
                    Intent market = new Intent(Intent.ACTION_VIEW);
                    market.setData(Uri.parse("market://details?id=org.openintents.filemanager"));
                    startActivity(market);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 2 matches the browse launch, and other codes go to the superclass. Only
        // whether data came back is checked, not the result code.
        if (requestCode == 2) {
            if (intent != null) {
                String path = intent.getData().getPath();
                // A path under the external storage root, or else the part after the first
                // "sdcard/", is kept. For example, "/mnt/sdcard/Scan" gives "Scan", a path
                // relative to the card.
                final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                final String sd = path.startsWith(root) ? root : "sdcard/";
                int index = path.indexOf(sd);
                path = path.substring(index + sd.length());
                ((SDCardAccount) account).path = path;
                getPathInput().setText(path);
                updateOkayButtonState();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void updateOkayButtonState() {
        // Any non-empty path enables OK once an account exists.
        getOkayButton().setEnabled(account != null && getPathInput().length() > 0);
    }
}
