/*
 * Edits the account registration for a scan provider: it loads an existing RegistrationFormData by
 * row id or creates a new one for a provider, then binds it to the form fields. initViews must run
 * first in onCreate, because it inflates the layout, picks the record and builds the FaxFacade
 * that later code and onDestroy use. Saving copies the fields into the record, saves it through
 * ActiveRecord and returns RESULT_OK with the launching intent. The protected copy methods only
 * handle username and password, so subclasses can override them to cover more fields.
 */
package com.telradex.android.scan.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.data.registration.RegistrationFormData;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.data.registration.FastBillRegistrationFormData;

import java.io.IOException;

public class ScanProviderRegistrationEditorActivity extends FaxBaseActivity {
    private static FxLog LOG = LogFactory.obtainLogger(ScanProviderRegistrationEditorActivity.class, FileLogWriter.class);
    /**
     * Built from the form's provider at the end of initViews and logged out in onDestroy; it stays
     * null when no form could be loaded.
     */
    protected FaxFacade faxFacade;
    protected EditText usernameField;
    protected EditText passwordField;

    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText address1Field;
    protected EditText address2Field;
    protected EditText cityField;
    protected EditText zipcodeField;
    protected EditText countryField;
    protected EditText phoneField;
    protected EditText emailField;

    protected EditText couponField;

    protected CheckBox acceptConditionsBox;
    protected CheckBox acceptPrivacyBox;
    protected Button downloadConditionsButton;
    protected Button showPrivacyButton;
    protected Button saveButton;

    /**
     * Current registrationForm to be edited
     */
    protected RegistrationFormData registrationForm;


    protected int getDefaultIndex() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Save copies the fields in, persists the record and only then returns RESULT_OK; on a
        // save failure the error is logged and shown and the activity stays open so the input is
        // not lost.
        saveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                saveFormFromFields();
                try {
                    registrationForm.save();
                } catch (ActiveRecord.ActiveRecordException e) {
                    Log.e("FAX", "Could not save new form", e);
                    LOG.error("Could not save new form", e);
                    showError();
                    return;
                }
                Intent data = getIntent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // One watcher is shared by every text field, so any edit re-checks whether Save may be
        // enabled, even though only username and password affect the result.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                updateSaveButtonState();
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };

        usernameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        address1Field.addTextChangedListener(textWatcher);
        address2Field.addTextChangedListener(textWatcher);
        cityField.addTextChangedListener(textWatcher);
        zipcodeField.addTextChangedListener(textWatcher);
        countryField.addTextChangedListener(textWatcher);
        phoneField.addTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);
        couponField.addTextChangedListener(textWatcher);

        // The conditions button is wired only if the layout has it and a facade exists; it is
        // disabled when the facade offers no share intent, and each click asks the facade for a
        // new intent.
        if (downloadConditionsButton != null && faxFacade != null) {
            Intent i = faxFacade.createShareIntent();
            if (null == i)
                downloadConditionsButton.setEnabled(false);
            downloadConditionsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    startActivity(faxFacade.createShareIntent());
                }
            });
        }


        // Sets the initial state so that an empty new form starts with Save disabled, before the
        // user has typed anything.
        updateSaveButtonState();
    }

    @Override
    protected void onDestroy() {
        // Logs the facade out before the activity is torn down; both exception types are only
        // logged, so destruction always reaches super.onDestroy().
        try {
            if (faxFacade != null) {
                faxFacade.logout();
            }
        } catch (FaxFacade.FaxJobException e) {
            LOG.warn("Error while closing FaxFacade", e);
        } catch (IOException e) {
            LOG.info("IOException while closing FaxFacade", e);
        }
        super.onDestroy();
    }

    protected String getSubtitle() {
        return null;
    }

    protected void showError() {
        getDialogHelper().showError(AppResources.StringIds.fatal_app_err);
    }

    /**
     * Copies only the two credential fields into the record; the name, address, contact and coupon
     * fields are not written by this base version.
     */
    protected void saveFormFromFields() {
        registrationForm.username = usernameField.getText().toString();
        registrationForm.password = passwordField.getText().toString();
    }

    protected void populateFieldsFromForm() {
        usernameField.setText(registrationForm.username);
        passwordField.setText(registrationForm.password);
    }

    protected void initViews() {
        // The layout must be set before any findViewById call; the save button is the shared okay
        // id from AppResources, not an id from this layout's resource set.
        setContentView(Resources2.LayoutRes.scan_provider_registration);

        usernameField = (EditText) findViewById(Resources2.IdRes.username);
        passwordField = (EditText) findViewById(Resources2.IdRes.password);
        firstNameField = (EditText) findViewById(Resources2.IdRes.firstname);
        lastNameField = (EditText) findViewById(Resources2.IdRes.lastname);
        address1Field = (EditText) findViewById(Resources2.IdRes.address1);
        address2Field = (EditText) findViewById(Resources2.IdRes.address2);
        cityField = (EditText) findViewById(Resources2.IdRes.city);
        zipcodeField = (EditText) findViewById(Resources2.IdRes.zipcode);
        countryField = (EditText) findViewById(Resources2.IdRes.country);
        phoneField = (EditText) findViewById(Resources2.IdRes.phonenr);
        emailField = (EditText) findViewById(Resources2.IdRes.email);

        couponField = (EditText) findViewById(Resources2.IdRes.coupon);
        acceptConditionsBox = (CheckBox) findViewById(Resources2.IdRes.accept_conditions);
        acceptPrivacyBox = (CheckBox) findViewById(Resources2.IdRes.accept_privacy);
        downloadConditionsButton = (Button) findViewById(Resources2.IdRes.downloadConditions);
        showPrivacyButton = (Button) findViewById(Resources2.IdRes.showPrivacy);
        saveButton = (Button) findViewById(AppResources.ResId.okay);

        RegistrationFormData data;
        // An "id" extra means an existing record: it is looked up by primary key, and a lookup
        // failure is logged and leaves registrationForm null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id")) {
            data = new FastBillRegistrationFormData(this);
            long id = getIntent().getExtras().getLong("id");
            LOG.info("provider id=" + id + " from extras");
            try {
                registrationForm = (RegistrationFormData) data.findByPk(id);
            } catch (ActiveRecord.ActiveRecordException e) {
                LOG.error("Could not find form #" + id, e);
            }
            if (registrationForm != null)
                populateFieldsFromForm();
            else
                LOG.debug("Account ID #" + id + " does not exist.");
        } else {
            final int provider = getIntent().getExtras().getInt("provider");
            LOG.info("provider id=" + provider + " from intent");
            FaxFacade.Provider p = FaxFacade.Provider.values()[provider];
            // Without an "id" extra, the "provider" int extra selects the provider, and a new form
            // is built for it.
            registrationForm = RegistrationFormData.getRegistrationForm(3, provider, this);
        }
        // With no form there is nothing to edit, so the activity finishes and the facade is never
        // created.
        if (null == registrationForm) {
            LOG.fatal("NULL form !!!");
            finish();
            return;
        }
        faxFacade = FaxFacade.createFacade(registrationForm.getProvider(), this);
    }

    /**
     * Save needs both credentials non-empty; for example username "demo" with an empty password
     * leaves it disabled until one character is typed into the password field.
     */
    protected void updateSaveButtonState() {
        // only absolutely necessary fields are required for saving
        saveButton.setEnabled(
                usernameField.getText().length() > 0 && passwordField.getText().length() > 0);
    }
}
