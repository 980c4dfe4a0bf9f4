/*
 * Collects a request category and a free-text description, then hands them to an email app the
 * user picks. The send button stays disabled until a spinner entry past the first is chosen and
 * the description is non-empty. Both listeners registered in onCreate re-run that check. On send,
 * the LogFactory instance builds the base intent from the app name, the supportTarget writer class
 * and any attachments. The message body holds the category lines, then buildDebugInfo's package
 * and device details, then the description. Cancel and a finished send both close the activity
 * with a matching result code.
 */
package com.telradex.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telradex.android.widget.AppResources;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.LogFactory;
import com.telradex.logging.LogWriter;

public class SupportRequestActivity extends BaseActivity {

    /**
     * Public and static, so it is shared by every instance. Whatever class is assigned before a
     * send is what buildSupportIntent receives; FileLogWriter is the default.
     */
    public static Class<? extends LogWriter> supportTarget = FileLogWriter.class;

    private EditText descriptionField;

    private Spinner typeSpinner;

    private Button sendButton;

    /**
     * Stays null unless setAttachments runs before the user sends; it is passed to
     * buildSupportIntent unchanged.
     */
    private Uri attachments[];

    protected void setAttachments(Uri[] uris) {
        this.attachments = uris;
    }

    @Override
    protected int getMenuResource() {
        return AppResources.menu.support_request_activity_menu;
    }

    protected String getScreenName() {
        return "support";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before the getters below. They cache their first findViewById result and
        // would otherwise cache null.
        setContentView(AppResources.layout.support_request_activity);

        getTypeSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                updateSendButtonState();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        getDescriptionField().addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });

        getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSupportEmail();
            }

        });

        Button btn = (Button) findViewById(AppResources.id.cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }

        });
    }

    /**
     * Looks the view up on first use and caches it; the spinner and send-button getters follow the
     * same pattern.
     */
    private EditText getDescriptionField() {
        if (descriptionField == null) {
            descriptionField = (EditText) findViewById(AppResources.id.description);
        }
        return descriptionField;
    }

    private Spinner getTypeSpinner() {
        if (typeSpinner == null) {
            typeSpinner = (Spinner) findViewById(AppResources.id.type);
        }
        return typeSpinner;
    }

    private Button getSendButton() {
        if (sendButton == null) {
            sendButton = (Button) findViewById(AppResources.id.send);
        }
        return sendButton;
    }

    private void updateSendButtonState() {
        // Position 0 counts as no choice, so the first spinner entry acts as a placeholder. For
        // example, position 2 with the text "crash" enables the button, while position 0 disables
        // it whatever the text.
        boolean enabled = getTypeSpinner().getSelectedItemPosition() > 0 && getDescriptionField().getText().length() > 0;
        getSendButton().setEnabled(enabled);
    }

    private void sendSupportEmail() {
        Intent emailIntent = new Intent();

        String name = this.getString(AppResources.StringRes.support_app_name);
        // An empty support app name means there is no override, so the regular app name is used.
        if (name.equals("")) {
            name = this.getString(AppResources.StringRes.app_name);
        }
        emailIntent = LogFactory.getInstance().buildSupportIntent(name, SupportRequestActivity.supportTarget, attachments);
        // When the factory returns null, the activity stays open with a toast, so the user can try
        // again.
        if (emailIntent == null) {
            Toast.makeText(this, "no intent", Toast.LENGTH_LONG).show();
        } else {
            // Despite its name, this text does not become an email subject. buildDebugInfo places
            // it at the start of the message body.
            String subject = "Category:\t\t\t" + getTypeSpinner().getSelectedItem() + "\n" + "App name:\t\t\t"
                    + getString(AppResources.StringRes.app_name) + "\n";
            String info = buildDebugInfo(this, subject);
            info += "\n" + getDescriptionField().getText();

            emailIntent.putExtra(Intent.EXTRA_TEXT, info);

            // The chooser lets the user pick an email app. RESULT_OK is set and the activity
            // finishes right after the chooser starts, without waiting for the email to be sent.
            startActivity(Intent.createChooser(emailIntent, getString(AppResources.StringRes.select_email_app)));

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Appends app, package, API level, heap and Build fields to subject, one tab-separated line
     * each. If the package lookup throws NameNotFoundException, the two version lines are left out
     * and the rest still follows. It is public and static, so other code can build the same report
     * from any Context.
     */
    public static String buildDebugInfo(Context context, String subject) {
        String info = subject;
        info += "App name:\t" + context.getString(AppResources.StringRes.app_name) + "\n";
        info += "Support App name:\t" + context.getString(AppResources.StringRes.support_app_name) + "\n";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info += "Version code:\t" + pi.versionCode + "\n";
            info += "Version name:\t" + pi.versionName + "\n";
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        info += "API version:\t\t" + SdkVersion.getApiLevel() + "\n";
        // Both heap figures are raw byte counts: the native heap size and the maximum memory the
        // VM may use.
        info += "Native Heap:\t\t" + Debug.getNativeHeapSize() + "\n";
        info += "VM Heap:\t\t\t" + Runtime.getRuntime().maxMemory() + "\n";
        info += "Manufacturer:\t\t" + Build.MANUFACTURER + "\n";
        info += "Brand:\t\t\t" + Build.BRAND + "\n";
        info += "Model:\t\t\t" + Build.MODEL + "\n";
        info += "Device:\t\t\t" + Build.DEVICE + "\n";
        info += "Board:\t\t\t" + Build.BOARD + "\n";
        info += "CPU ABI:\t\t\t" + Build.CPU_ABI + "\n";

        return info;
    }

}
