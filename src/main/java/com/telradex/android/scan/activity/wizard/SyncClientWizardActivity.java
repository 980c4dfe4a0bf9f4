/*
 * Third wizard step: shows the installed apps from a fixed set of sync client package names as
 * rows with icon and label, toggled by tapping. Next is enabled only while selectedCount is above
 * zero. Next builds the intent for the completion step from the directory and mailer extras this
 * step received, plus a fixed sync client value. Skip passes the received extras on unchanged.
 * When no listed package is installed, a message line is shown in place of rows.
 */
package com.telradex.android.scan.activity.wizard;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.android.resources.Resources2;

public class SyncClientWizardActivity extends WizardBaseActivity {

    //  class vars
    PackageInfo syncPackageInfo;

    LinearLayout selectedSyncRow;
    LinearLayout syncContainer;
    /**
     * Kept as a field so the row listeners created in the loop can enable and disable it.
     */
    Button nextButton;
    /**
     * Counts current selections; the row listener enables Next exactly when it is above zero.
     */
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.LayoutRes.wizard_sync_client_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button backButton = (Button) findViewById(Resources2.IdRes.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button skipBtn = (Button) findViewById(Resources2.IdRes.skipbtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //  opening WizardCompleteActivity
                Intent intent = new Intent(getApplicationContext(), WizardCompleteActivity.class);
                // Skip forwards the extras this step received, so the directory and mailer
                // chosen earlier reach the completion step.
                intent.putExtras(getIntent());
                // If this step received no extras, the completion step gets none either and keeps
                // its layout defaults.
                startActivity(intent);

            }
        });

        nextButton = (Button) findViewById(Resources2.IdRes.nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String directoryString = "";
                String mailerString = "";
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // getString yields null for a missing key. After the mail step's Skip, which
                    // sends no mailerName, mailerString becomes null. Both stay "" only when no
                    // extras arrived at all.
                    directoryString = extras.getString("directoryName");
                    mailerString = extras.getString("mailerName");
                }
                Intent intent;
                if (SyncClientWizardActivity.this.getPackageName().equals("com.telradex.android.scanpro")) {
                    System.out.println(SyncClientWizardActivity.this.getPackageName());
                    intent = new Intent(getApplicationContext(), WizardCompleteActivity.class);
                }
                else {
                    System.out.println(SyncClientWizardActivity.this.getPackageName());
                    intent = new Intent(getApplicationContext(), WizardCompleteActivity.class);
                }
                //  opening WizardCompleteActivity with text entered
                intent.putExtra("directoryName", directoryString);
                intent.putExtra("mailerName", mailerString);
                //  placeholder value for the sync client names
                intent.putExtra("syncClientNames", "dummySyncClientNames");
                startActivity(intent);
            }
        });

        // A single package is listed, so at most one row is ever built.
        String[] syncClientAppsPackageArray = {"com.dropbox.android"};

        int syncClientCount = 0;

        syncContainer = (LinearLayout) findViewById(Resources2.IdRes.synccontainer);
        syncContainer.setOrientation(LinearLayout.VERTICAL);
        // Reused for each row; setMargins below changes this shared object to a 20 px bottom
        // margin.
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (final String packageName : syncClientAppsPackageArray) {
            if (isPackageInstalled(packageName)) {

                selectedSyncRow = new LinearLayout(this);
                selectedSyncRow.setPadding(5, 5, 5, 5);
                selectedSyncRow.setLayoutParams(llLp);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectedSyncRow.getLayoutParams();
                params.setMargins(0, 0, 0, 20);
                selectedSyncRow.setLayoutParams(params);
                selectedSyncRow.setOrientation(LinearLayout.HORIZONTAL);
                selectedSyncRow.setBackgroundColor(Color.DKGRAY);

                ImageView syncClientIcon = new ImageView(this);

                PackageManager pm = this.getPackageManager();

                try {
                    // Repeats the lookup that isPackageInstalled just succeeded with, keeping the
                    // PackageInfo for the icon and label.
                    syncPackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Drawable appIcon = syncPackageInfo.applicationInfo.loadIcon(this.getPackageManager());

                syncClientIcon.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
                syncClientIcon.setBackgroundDrawable(appIcon);

                TextView syncClientLabel = new TextView(this);
                syncClientLabel.setPadding(10, 10, 10, 10);
                syncClientLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                syncClientLabel.setText(syncPackageInfo.applicationInfo.loadLabel(this.getPackageManager()));
                syncClientLabel.setGravity(Gravity.CENTER_VERTICAL);

                selectedSyncRow.addView(syncClientIcon);
                selectedSyncRow.addView(syncClientLabel);

                selectedSyncRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //  iterating over all entries
                        for (int i = 0; i < syncContainer.getChildCount(); i++) {
                            //  setting all backgrounds to dark
                            syncContainer.getChildAt(i).setBackgroundColor(Color.DKGRAY);
                        }

                        // The toggle reads and writes the tag on the selectedSyncRow field, which
                        // after the loop refers to the last row built; with the single listed
                        // package that is also the clicked row. No tag selects: white background,
                        // tag set, count up. A tag deselects: dark background, tag cleared, count
                        // down.
                        if (selectedSyncRow.getTag() == null) {

                            //  setting background to white
                            view.setBackgroundColor(Color.WHITE);

                            //  setting tag to the package name
                            selectedSyncRow.setTag(packageName);

                            //  increasing selectedCount by one
                            selectedCount++;

                            // Prints the running count to standard output.
                            System.out.println("chosen: " + selectedCount);
                        } else {
                            //  setting background to dark
                            view.setBackgroundColor(Color.DKGRAY);

                            //  setting tag to null
                            selectedSyncRow.setTag(null);

                            //  decreasing selectedCount by one
                            selectedCount--;

                            System.out.println("chosen: " + selectedCount);
                        }

                        //  did user choose a sync client?
                        if (selectedCount > 0)
                            //  enabling next button
                            nextButton.setEnabled(true);
                        else
                            //  disabling next button
                            nextButton.setEnabled(false);
                    }
                });

                // The listener is attached before the row is added, so each row is clickable from
                // the moment it appears.
                syncContainer.addView(selectedSyncRow);

                syncClientCount++;
            }
        }
        // With no listed sync client installed, no row exists to raise selectedCount, so this
        // screen's code never enables Next. The message view is 100 px high.
        if (syncClientCount == 0) {
            TextView textView = new TextView(this);
            textView.setText(getString(Resources2.StringRes.wizard_mail_no_app));
            syncContainer.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        }


    }

    /**
     * Installed means getPackageInfo resolves the name; NameNotFoundException maps to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
