/*
 * Edits a Scan2EmailAccount's receiver, subject and body, and lets the user pick the mail activity
 * that sends scans. loadAccount sets the layout, obtains the account, shows the stored mailer's
 * icon and label, and wires the chooser button to a context menu. Building that menu fills
 * mailActivities with the installed mail activities. A tap is mapped back to a position in that
 * list so selectMailer can store the choice. The inherited OK button stays disabled until a mailer
 * is stored, and copyFieldsToAccount moves the edited text back into the account.
 */
package com.telradex.android.scan.activity;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.android.scan.R2;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.scan.data.account.Scan2EmailAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.List;

public class Scan2EmailTemplateEditorActivity extends ScanProviderCredentialsEditorActivity {

    private static FxLog log = LogFactory.obtainLogger(Scan2EmailTemplateEditorActivity.class, FileLogWriter.class);
    protected EditText receiverInput;
    protected EditText subjectInput;
    protected EditText bodyInput;
    /**
     * Refilled each time the chooser menu is built and indexed by selectMailer, so a selected
     * position always refers to the list from the latest menu build; null until the menu has been
     * opened once.
     */
    private List<ResolveInfo> mailActivities;

    /**
     * Views are looked up once and cached. These getters return null if called before
     * setContentView in loadAccount.
     */
    protected EditText getReceiverInput() {
        if (receiverInput == null) {
            receiverInput = (EditText) findViewById(R2.id.receiver);
        }
        return receiverInput;
    }

    protected EditText getSubjectInput() {
        if (subjectInput == null) {
            subjectInput = (EditText) findViewById(R2.id.subject);
        }
        return subjectInput;
    }

    protected EditText getBodyInput() {
        if (bodyInput == null) {
            bodyInput = (EditText) findViewById(R2.id.body);
        }
        return bodyInput;
    }

    @Override
    protected void copyAccountToFields() {
        String receiver = ((Scan2EmailAccount) account).getReceiver();
        String subject = ((Scan2EmailAccount) account).getSubject();
        String body = ((Scan2EmailAccount) account).getBody();
        // A missing subject or body is replaced with its string resource default and also written
        // back into the account, so the account and the inputs hold the same text before editing
        // starts.
        if (subject == null) {
            subject = getString(R2.string.email_scan_subject);
            ((Scan2EmailAccount) account).setSubject(subject);
        }
        if (body == null) {
            body = getString(R2.string.email_scan_body);
            ((Scan2EmailAccount) account).setBody(body);
        }
        getReceiverInput().setText(receiver);
        getSubjectInput().setText(subject);
        getBodyInput().setText(body);
    }

    /**
     * Overwrites all three template values with the current input text; an emptied input stores an
     * empty string rather than null.
     */
    @Override
    protected void copyFieldsToAccount() {
        ((Scan2EmailAccount) account).setReceiver(getReceiverInput().getText().toString());
        ((Scan2EmailAccount) account).setSubject(getSubjectInput().getText().toString());
        ((Scan2EmailAccount) account).setBody(getBodyInput().getText().toString());
    }

    @Override
    protected void loadAccount() {

        // Must come first, since every cached input and findViewById below reads views from this
        // layout.
        setContentView(R2.layout.email_fax_template_editor);

        Bundle extras = getIntent().getExtras();
        // With an "id" extra, an existing account is loaded, and a failed lookup leaves account
        // null, is reported and skips the rest of the setup. Without one, the provider's account
        // is obtained and the fields are not loaded.
        if (extras != null && extras.containsKey("id")) {
            Scan2EmailAccount lookup = new Scan2EmailAccount(this);
            long account_id = extras.getLong("id");
            try {
                account = (Scan2EmailAccount) lookup.findByPk(account_id);
            } catch (ActiveRecord.ActiveRecordException e) {
                log.trace("Error", e);
            }
            if (account != null) {
                copyAccountToFields();
            } else {
                getDialogHelper().showError("Account ID #" + account_id + " does not exist.");
                log.debug("Error: Account ID #" + account_id + " does not exist.");
                return;
            }
        } else {
            account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.SCAN2EMAIL, this);
        }

        TextWatcher onTextChangeListener = new TextWatcher() {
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
        };

        // Only the receiver is watched, yet updateOkayButtonState reads just the account's mailer,
        // so typing here re-runs that check with unchanged inputs.
        getReceiverInput().addTextChangedListener(onTextChangeListener);

        // A stored mailer string is resolved back to an installed activity; when getMailerActivity
        // yields null, the icon and label views keep their layout content.
        final String mailer = ((Scan2EmailAccount) account).getMailer();
        if (mailer != null) {
            PackageManager pm = getPackageManager();
            ResolveInfo activity = Scan2EmailAccount.getMailerActivity(this, pm, mailer);
            if (activity != null) {
                showMailerDetails(pm, activity);
            }
        }

        // A plain tap opens the same context menu that registerForContextMenu attaches for a long
        // press, so both gestures show the mailer list.
        final Button chooserButton = (Button) findViewById(R2.id.intent_chooser);
        chooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("choose mailer");
                openContextMenu(chooserButton);
            }
        });
        registerForContextMenu(chooserButton);
    }

    /**
     * Loads label and icon through the PackageManager on each call; used both for the stored
     * mailer at load time and for a fresh pick.
     */
    protected void showMailerDetails(PackageManager pm, ResolveInfo activity) {
        CharSequence label = activity.loadLabel(pm);
        Drawable icon = activity.loadIcon(pm);
        ImageView imageView = (ImageView) findViewById(R2.id.mailer_icon);
        imageView.setImageDrawable(icon);
        TextView labelView = (TextView) findViewById(R2.id.mailer_label);
        labelView.setText(label);
    }

    ////////////////////////////////////////////////////////////////////////////
    // CONTEXT MENU FOR SELECTING THE MAILER
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        log.debug("onCreateContextMenu:" + v);
        // Items get the list position plus 100 as their id, so the third activity (position 2)
        // gets id 102; onContextItemSelected depends on this offset. Menus for other views fall
        // through to the superclass.
        if (v.getId() == R2.id.intent_chooser) {
            menu.setHeaderTitle(getResources().getString(R2.string.choose_mailer));
            final PackageManager pm = getPackageManager();
            mailActivities = Scan2EmailAccount.listMailActivities(this, pm);
            int pos = 0;
            for (ResolveInfo activity : mailActivities) {
                String name = activity.activityInfo.name;
                CharSequence label = activity.loadLabel(pm);
                Drawable icon = activity.loadIcon(pm);
                String packageName = activity.activityInfo.packageName;
                log.debug("intent avail:" + label + " " + name + " / " + packageName);
                menu.add(2, pos + 100, Menu.NONE, label).setIcon(icon);
                pos++;
            }
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // Only ids 100 to 199 count as mailer picks, so at most the first 100 listed activities
        // can be chosen; id 103 selects mailActivities entry 3.
        if (id >= 100 && id < 200) {
            if (log.isTraceEnabled()) {
                log.debug("add_form_page");
            }
            int selected = id - 100;
            selectMailer(selected);
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Stores the pick as package name and activity class joined by "|", for example
     * "pkg|pkg.Compose". It then shows the pick and re-checks OK. The index must come from the
     * most recent menu build, because it is a position in mailActivities.
     */
    protected void selectMailer(int selected) {
        ResolveInfo intent = mailActivities.get(selected);
        PackageManager pm = getPackageManager();
        PackageItemInfo info = intent.activityInfo;
        ((Scan2EmailAccount) account).setMailer(info.packageName + "|" + info.name);
        showMailerDetails(pm, intent);
        updateOkayButtonState();
    }


    @Override
    protected void updateOkayButtonState() {
        // OK needs an account whose mailer is non-null and non-empty; receiver, subject and body
        // are not checked.
        Scan2EmailAccount msgAccount = (Scan2EmailAccount) account;
        getOkayButton().setEnabled(
                msgAccount != null
                        && msgAccount.getMailer() != null
                        && msgAccount.getMailer().length() > 0);
    }
}
