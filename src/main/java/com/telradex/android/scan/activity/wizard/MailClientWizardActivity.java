/*
 * Second wizard step: lists the installed apps from a fixed set of mail package names as tappable
 * rows, each with the app's icon and label, and lets the user select one. The selected row's
 * package name is kept in mailerName. Next forwards it, together with the directory received from
 * the previous step, to the sync client step, while Skip forwards only the directory. When none of
 * the listed packages is installed, a single message line takes the place of the rows.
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

public class MailClientWizardActivity extends WizardBaseActivity {

    //  class vars
    PackageInfo mailerPackageInfo;

    LinearLayout selectedMailerRow;
    LinearLayout mailerContainer;
    /**
     * Package name of the selected row: null until a row is first selected, and "" after a
     * deselect.
     */
    String mailerName;
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.LayoutRes.wizard_mail_client_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button skipBtn = (Button) findViewById(Resources2.IdRes.skipbtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip forwards the directory it received but no mailer.
                Intent intent = new Intent(getApplicationContext(), SyncClientWizardActivity.class);
                // Copies the directory only when the previous step sent one, that is, when it was
                // reached through Next rather than Skip.
                if (getIntent().hasExtra("directoryName")) {
                    intent.putExtra("directoryName", getIntent().getStringExtra("directoryName"));
                }
                startActivity(intent);

            }
        });

        final Button nextButton = (Button) findViewById(Resources2.IdRes.nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays "" only when the intent has no extras at all, as after the previous step's
                // Skip. If extras exist but lack the key, getString returns null and null is
                // forwarded.
                String directoryString = "";
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    directoryString = extras.getString("directoryName");
                }

                //  opening SyncClientWizardActivity with text entered
                Intent intent = new Intent(getApplicationContext(), SyncClientWizardActivity.class);
                intent.putExtra("directoryName", directoryString);
                // Forwards the current selection, which is null if no row was ever selected.
                intent.putExtra("mailerName", mailerName);
                startActivity(intent);
            }
        });

        Button backButton = (Button) findViewById(Resources2.IdRes.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Rows appear in the order of this array; a package that is not installed gets no row.
        String[] mailerAppsPackageArray = {"com.google.android.gm", "com.fsck.k9"};

        int mailerCount = 0;

        mailerContainer = (LinearLayout) findViewById(Resources2.IdRes.mailercontainer);
        mailerContainer.setOrientation(LinearLayout.VERTICAL);
        // One params object is shared by every row. The cast and setMargins below modify that same
        // object, giving each row a 20 px bottom margin.
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (final String packageName : mailerAppsPackageArray) {

            if (isPackageInstalled(packageName)) {

                selectedMailerRow = new LinearLayout(this);
                selectedMailerRow.setPadding(5, 5, 5, 5);
                selectedMailerRow.setLayoutParams(llLp);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectedMailerRow.getLayoutParams();
                params.setMargins(0, 0, 0, 20);
                selectedMailerRow.setLayoutParams(params);
                selectedMailerRow.setOrientation(LinearLayout.HORIZONTAL);
                selectedMailerRow.setBackgroundColor(Color.DKGRAY);

                ImageView mailerIcon = new ImageView(this);

                PackageManager pm = this.getPackageManager();
                try {
                    // Repeats the lookup that isPackageInstalled just succeeded with, this time
                    // keeping the PackageInfo for the icon and label.
                    mailerPackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Drawable appIcon = mailerPackageInfo.applicationInfo.loadIcon(this.getPackageManager());

                // The icon is 72 by 72 in pixels, since LayoutParams take raw pixel values.
                mailerIcon.setLayoutParams(new LinearLayout.LayoutParams(72, 72));
                mailerIcon.setBackgroundDrawable(appIcon);

                TextView mailerLabel = new TextView(this);
                mailerLabel.setPadding(10, 10, 10, 10);
                mailerLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mailerLabel.setText(mailerPackageInfo.applicationInfo.loadLabel(this.getPackageManager()));
                mailerLabel.setGravity(Gravity.CENTER_VERTICAL);

                selectedMailerRow.addView(mailerIcon);
                selectedMailerRow.addView(mailerLabel);

                // Every row is first reset to dark grey and the others unselected, then the clicked
                // row toggles on its tag. No tag selects: white, remember the package name, enable
                // Next. A tag deselects: clear the name, disable Next.
                selectedMailerRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //  iterating over all entries
                        for (int i = 0; i < mailerContainer.getChildCount(); i++) {
                            //  setting all backgrounds to dark, the other rows unselected
                            mailerContainer.getChildAt(i).setBackgroundColor(Color.DKGRAY);
                            // Clearing the other rows' tags makes selection exclusive. After this
                            // loop only the clicked row can carry a tag, so the toggle below
                            // decides purely on its own state.
                            if (mailerContainer.getChildAt(i) != view)
                                mailerContainer.getChildAt(i).setTag(null);
                        }

                        if (view.getTag() == null) {

                            //  setting background to white
                            view.setBackgroundColor(Color.WHITE);

                            //  setting tag to the package name
                            view.setTag(packageName);
                            mailerName = view.getTag().toString();

                            //  increasing selectedCount by one
                            selectedCount++;


                            //  enabling next button
                            nextButton.setEnabled(true);
                        } else {
                            //  setting background to dark
                            view.setBackgroundColor(Color.DKGRAY);

                            //  setting tag to null
                            view.setTag(null);
                            mailerName = "";

                            //  decreasing selectedCount by one
                            selectedCount--;

                            //  disabling next button
                            nextButton.setEnabled(false);
                        }
                    }
                });

                // Rows are appended in array order, so the container's children are exactly the
                // rows the click loop walks.
                mailerContainer.addView(selectedMailerRow);

                mailerCount++;

            }
        }
        // With no listed mailer installed there is no row to tap, and only a message view 100 px
        // high is added.
        if (mailerCount == 0) {
            TextView textView = new TextView(this);
            textView.setText(getString(Resources2.StringRes.wizard_mail_no_app));
            mailerContainer.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        }

    }

    /**
     * Installed means getPackageInfo resolves the name without throwing NameNotFoundException.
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
