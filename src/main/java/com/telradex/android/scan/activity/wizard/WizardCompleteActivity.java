/*
 * Last wizard step: shows the chosen directory and the chosen mail app's icon and label from the
 * extras passed in. Complete returns to the activity class recorded when the wizard started, and
 * Back just finishes this screen.
 */
package com.telradex.android.scan.activity.wizard;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.android.resources.Resources2;

public class WizardCompleteActivity extends WizardBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources2.LayoutRes.wizard_complete_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView directoryTextView = (TextView) findViewById(Resources2.IdRes.directorytv);
        Bundle extras = getIntent().getExtras();
        // Without extras, as when every step is skipped, the directory and mailer views keep their
        // layout defaults.
        if (extras != null) {
            directoryTextView.setText(extras.getString("directoryName"));
            ImageView mailerIconImageView;
            PackageInfo mailerPackageInfo;
            PackageManager pm = this.getPackageManager();

            try {
                // The mailer is looked up by package name. When it is "" after a deselect, or
                // names a package that is not installed, NameNotFoundException is caught and
                // printed. The mailer icon and label then keep their layout defaults, while the
                // directory text is already set.
                mailerPackageInfo = pm.getPackageInfo(extras.getString("mailerName"), PackageManager.GET_ACTIVITIES);
                Drawable appIcon = mailerPackageInfo.applicationInfo.loadIcon(this.getPackageManager());
                mailerIconImageView = (ImageView) findViewById(Resources2.IdRes.mailericon);
                // The icon is 72 by 72 pixels with a 10 px right margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(72, 72);
                layoutParams.setMargins(0, 0, 10, 0);
                mailerIconImageView.setLayoutParams(layoutParams);
                mailerIconImageView.setBackgroundDrawable(appIcon);
                TextView mailTextView = (TextView) findViewById(Resources2.IdRes.mailertv);
                mailTextView.setText(mailerPackageInfo.applicationInfo.loadLabel(this.getPackageManager()));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        Button backButton = (Button) findViewById(Resources2.IdRes.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        Button completeButton = (Button) findViewById(Resources2.IdRes.completebtn);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  returning to the activity that started the wizard
                Intent intent = new Intent();
                // CLEAR_TOP removes every activity above an existing instance of the caller in the
                // task, including the wizard screens. SINGLE_TOP lets that instance receive the
                // intent through onNewIntent rather than being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The class comes from the static field that FileDirectoryWizardActivity sets from
                // its callerActivity extra.
                intent.setClass(getApplicationContext(), getCallerActivityClass());
                startActivity(intent);
            }
        });
    }
}
