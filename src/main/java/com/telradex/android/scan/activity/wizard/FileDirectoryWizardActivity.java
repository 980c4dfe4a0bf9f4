/*
 * First wizard step: the user types or picks a directory name. Next passes it to the mail client
 * step as the "directoryName" extra, and Skip goes there without it. On create, the class named in
 * the "callerActivity" extra is recorded in the static field shared by all wizard screens, and the
 * completion step later uses it to return. The picker button hands off to an external file
 * manager's directory picker. onActivityResult writes the picked path, relative to the sdcard
 * mount, back into the text field, whose watcher enables Next only while the field is non-empty.
 */
package com.telradex.android.scan.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telradex.android.resources.Resources2;

public class FileDirectoryWizardActivity extends WizardBaseActivity {

    EditText directoryEditText;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.LayoutRes.wizard_file_directory_activity);

        // Resize mode makes the window shrink to fit above the soft keyboard instead of being
        // covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Class<? extends Activity> callerActivityClass = null;
        //  read passed variables (if any, could be called from different activities)
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String callerActivity = extras.getString("callerActivity");
            //  retrieving class name from String
            if (callerActivity != null) {
                try {
                    // The extra must hold a fully qualified class name. If no such class loads,
                    // the exception is only printed and the variable stays null, so the static
                    // field below is then overwritten with null.
                    callerActivityClass = (Class<? extends Activity>) Class.forName(callerActivity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                //  saving class name in the static field to be able to return here from another activity
                WizardBaseActivity.callerActivityClass = callerActivityClass;
            }
        }

        directoryEditText = (EditText) findViewById(Resources2.IdRes.directory_et);
        directoryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reads the field itself rather than the callback arguments. For example, deleting
                // the last character leaves length 0 and disables Next. nextButton is assigned
                // further down, but this only runs on later edits, by which time it is set.
                if (directoryEditText.getText().length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Button backButton = (Button) findViewById(Resources2.IdRes.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        nextButton = (Button) findViewById(Resources2.IdRes.nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  opening MailClientWizardActivity with text entered
                Intent intent = new Intent(getApplicationContext(), MailClientWizardActivity.class);
                intent.putExtra("directoryName", directoryEditText.getText().toString());
                startActivity(intent);
            }
        });
        // Skip sends no extras, so the mail step sees no directoryName.
        Button skipBtn = (Button) findViewById(Resources2.IdRes.skipbtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MailClientWizardActivity.class);
                startActivity(intent);

            }
        });
        Button oiButton = (Button) (findViewById(Resources2.IdRes.oi_button));
        oiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package is present, its PICK_DIRECTORY action starts at a fixed directory
                // URI with request code 0. Otherwise a market: details URI for the same package is
                // opened.
                if (isPackageInstalled("org.openintents.filemanager")) {
                    Intent intent = new Intent();
                    intent.setAction("org.openintents.action.PICK_DIRECTORY");
                    intent.setPackage("org.openintents.filemanager");
                    intent.setData(Uri.parse("file:///mnt/sdcard/external_sd"));
                    startActivityForResult(intent, 0);
                } else {
                    //  we don't have OI Filemanager
                    // Go to Google Play
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("market://details?id=org.openintents.filemanager"));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result intent is used; requestCode and resultCode are not consulted.
        if (data != null) {
            String dataString = data.getDataString();

            if (dataString.contains("file:///mnt/sdcard/")) {
                String path = dataString.replace("file:///mnt/sdcard/", "");
                directoryEditText.setText(path);
            } else if (dataString.contains("file:///mnt/sdcard")) {
                String path = dataString.replace("file:///mnt/sdcard", "");
                directoryEditText.setText(path);
            }
        }
    }

    /**
     * Reports installation by whether the package manager can resolve the name: true on success,
     * false when it throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
