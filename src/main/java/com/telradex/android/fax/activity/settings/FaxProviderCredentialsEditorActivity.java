/*
 * Edits and stores the username and password of a login-based fax provider account. onCreate first
 * calls loadAccount, which sets the layout, then either loads a stored account by the "id" extra
 * or builds a new one from the provider ordinal in the "provider" extra, and creates a FaxFacade
 * bound to that account; the wiring that follows relies on that order. The Okay button is enabled
 * only when both fields hold text, and pressing it copies the fields into the account, saves it
 * and returns RESULT_OK. The Test button runs a background check through AccountTestDialog, and
 * onDestroy logs the facade out.
 */
package com.telradex.android.fax.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telradex.android.app.PleaseWaitDialog;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources.ResId;
import com.telradex.android.fax.AppResources.ResLayout;
import com.telradex.android.fax.AppResources.ResMenu;
import com.telradex.android.fax.AppResources.StringIds;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.fax.client.HttpFaxFacade;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;

/**
 * FaxProviderCredentialsEditorActivity is used to allow the user to supply credentials that the application
 * needs to successfully log in and send a fax via online service.
 */
public class FaxProviderCredentialsEditorActivity extends FaxBaseActivity {
    /**
     * Logger writing through FileLogWriter; the inner dialog's result handler logs through it as
     * well.
     */
    private static FxLog LOG = LogFactory.obtainLogger(FaxProviderCredentialsEditorActivity.class,
            FileLogWriter.class);

	/**
	 * fax account
	 */
	protected FaxProviderAccount account;
    /**
     * Facade for the account's provider, created in loadAccount; it stays null when
     * FaxFacade.createFacade returns null, and onCreate, loadAccount and onDestroy each check for
     * that before using it.
     */
    protected FaxFacade faxFacade;

    /**
     * This screen belongs to the accounts section and uses the accounts menu, the same as the
     * provider selection screen.
     */
    protected String getSectionName() {
        return "accounts";
    }

    @Override
    protected int getMenuResource() {
        return ResMenu.accounts_menu;
    }

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Must run before the wiring below: it sets the content view that every findViewById in
		// the getters depends on, and it creates faxFacade, which the create-account wiring
		// checks. If no account is found it calls finish, but onCreate still continues.
		loadAccount();

		Button okayButton = getOkayButton();
		if (okayButton != null) {
			okayButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Fields are copied right before saving, so the stored record matches the
					// screen; on a save failure an error is shown, no result is set and the
					// activity stays open.
					copyFieldsToAccount();
					try {
						account.save();
					} catch (ActiveRecord.ActiveRecordException are) {
						Log.e("FAX", "Could not save new account", are );
						LOG.error("Could not save new account", are );
						getDialogHelper().showError(StringIds.fatal_app_err);
						return;
					}
					// The launching intent is returned unchanged as the result;
					// FaxProviderSelectionActivity finishes itself when it receives RESULT_OK.
					Intent intent=getIntent();
					setResult( RESULT_OK, intent );
					finish();
				}
			});
		}

		// One watcher is shared by both fields; only afterTextChanged does work, re-evaluating the
		// Okay button after each edit.
		final TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			public void afterTextChanged(Editable s) {
				updateOkayButtonState();
			}
		};

		EditText username = getUsernameField();
		if (username != null){
			username.addTextChangedListener(textWatcher);
		}
		EditText password = getPasswordField();
		if (password != null){
			password.addTextChangedListener(textWatcher);
		}

		Button createAccountButton = getCreateAccountButton();
		// The button is wired only when a facade exists, and it is disabled when createShareIntent
		// returns null, so the click handler, which calls createShareIntent again, is only
		// reachable when an intent was available at creation.
		if (createAccountButton != null && faxFacade != null) {

			if (faxFacade.createShareIntent() == null) {
				createAccountButton.setEnabled(false);
			}
			createAccountButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(faxFacade.createShareIntent());
				}
			});
		}

		// Initial evaluation: loadAccount prefilled the fields before the watchers were attached,
		// so without this call a stored account's Okay button would not reflect its saved values.
		updateOkayButtonState();
	}

    @Override
    protected void onDestroy() {
        // Logout failures are only logged, so super.onDestroy always runs.
        try {
            if (faxFacade != null)
                faxFacade.logout();
        } catch (FaxFacade.FaxJobException fje) {
            LOG.warn("Error while closing FaxFacade", fje);
        } catch (IOException ioe) {
            LOG.info("IOException while closing FaxFacade", ioe);
        }
        super.onDestroy();
    }

	
	/*
	 * 
	 * UI components:
	 */
	protected EditText usernameField;
	/**
	 * returns EditText view used as input for inputting provider's account username
	 */
    protected EditText getUsernameField() {
    	// Looked up once and cached; returns null if the current layout has no such view, which
    	// onCreate checks before attaching listeners.
    	if ( null == usernameField ) {
    		usernameField = (EditText)findViewById(ResId.username);
    	}
    	return usernameField;
    }

    protected EditText passwordField;
	/**
	 * returns EditText view used as input for inputting provider's account password
	 */
    protected EditText getPasswordField() {
    	if ( null == passwordField ) {
    		passwordField = (EditText)findViewById(ResId.password);
    	}
    	return passwordField;
    }
    
	/**
	 * copies text from UI components to their respective fields in 'account' object
	 */
    protected void copyFieldsToAccount() {
    	((LoginFaxProviderAccount)account).setUsername( getUsernameField().getText().toString() );
    	((LoginFaxProviderAccount)account).setPassword( getPasswordField().getText().toString() );
    }

	/**
	 * copies the 'account' object's username and password into their respective UI components
	 */
    protected void copyAccountToFields() {
    	// Only called from loadAccount's "id" branch, where the account came from a
    	// LoginFaxProviderAccount finder, so the casts hold there.
    	getUsernameField().setText( ((LoginFaxProviderAccount)account).username );
    	getPasswordField().setText( ((LoginFaxProviderAccount)account).password );
    }
    
	/**
	 * sets up the layout, loads the account and its fax facade
	 */
	protected void loadAccount() {
		// The layout is set here rather than in onCreate, so every view lookup depends on this
		// method running first.
		setContentView( ResLayout.fax_provider_credentials_editor );
		Bundle bundle=getIntent().getExtras();
		
		// An "id" extra means editing a stored account; otherwise the "provider" extra is a
		// FaxFacade.Provider ordinal, as put by FaxProviderSelectionActivity, used to build a new
		// unsaved account.
		if ( bundle != null && bundle.containsKey("id")) {
			// retrieve account from storage and set UI component values
			FaxProviderAccount account = new LoginFaxProviderAccount(this);
			long providerId = bundle.getLong("id");
			LOG.info("provider id="+providerId + " from extras");

			// The new LoginFaxProviderAccount serves only as a finder; the found record goes to
			// the field, which stays null when the lookup throws or no row matches.
			try {
                this.account = (LoginFaxProviderAccount)account.findByPk(providerId);
			} catch ( ActiveRecord.ActiveRecordException are ) {
				LOG.error("Could not find account #" + providerId, are );
			}
			if (this.account != null) {
				copyAccountToFields();
			} else {
				LOG.debug("Account ID #" + providerId + " does not exist.");                
			}
		} else {
			// For example, a provider extra of 0 selects FaxFacade.Provider.values()[0], the first
			// declared provider.
			int providerNo=getIntent().getExtras().getInt("provider");
			LOG.info("provider id="+providerNo+ " from intent");
			account = FaxProviderAccount.getFaxProviderAccount(FaxFacade.Provider.values()[providerNo], this);
		}

        // Both branches can leave account null; the activity then finishes and skips the facade
        // setup below.
        if (account == null) {
            LOG.fatal("NULL account !!!");
            finish();
            return;
        }

        // When createFacade returns null, the Test button, logo and help text are left as the
        // layout defines them.
        faxFacade = FaxFacade.createFacade(account.getProvider(), this);

        if (faxFacade != null) {
            faxFacade.setAccount(account);

            Button testButton = (Button)findViewById(ResId.test);
            // copyFieldsToAccount updates the account object that was passed to setAccount,
            // without saving it, so the test uses what the user has typed so far.
            testButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)  {
                    copyFieldsToAccount();
                    FaxProviderCredentialsEditorActivity.AccountTestDialog d = new FaxProviderCredentialsEditorActivity.AccountTestDialog(FaxProviderCredentialsEditorActivity.this);
                    d.setFacade(faxFacade);
                    d.show();
                }
            });

            getLogoView().setImageResource(faxFacade.getTitleResId());
            TextView promoText = (TextView)findViewById(ResId.promoText);
            // The help URL string is shown as the promo text; when it is null the layout's own
            // text stays.
            String helpText = faxFacade.getHelpUrl();
            if (helpText != null) {
                promoText.setText(helpText);
            }
        }
	}

	protected Button okayButton;
	/**
	 * 'Okay' button
	 */
	protected Button getOkayButton() {
		// Looked up once and cached, like the other view getters.
		if ( null == okayButton ) {
			okayButton = (Button)findViewById( ResId.okay );
		}
		return okayButton;
	}
	/**
	 * Enables Okay only when both fields are non-empty; for example username "a" with an empty
	 * password leaves it disabled. Does nothing when the button or a field is missing from the
	 * layout.
	 */
	protected void updateOkayButtonState() {
		Button b = getOkayButton();
		if ( null != b ) {
			EditText u = getUsernameField();
			EditText p = getPasswordField();

			if ( null != getUsernameField() && null != p ) {
				b.setEnabled( u.getText().length()>0 && p.getText().length()>0 );
			}
		}
	}

    protected ImageView logoView;
    protected ImageView getLogoView() {
        if (logoView == null) {
            logoView = (ImageView)findViewById(ResId.logo);
        }
        return logoView;
    }

    protected Button createAccountButton;
    protected Button getCreateAccountButton() {
        if (createAccountButton == null) {
            createAccountButton = (Button)findViewById(ResId.create_new_account);
        }
        return createAccountButton;
    }

    /**
     * Please-wait dialog that runs the account test on a worker thread and posts the outcome to a
     * Handler created on the UI thread in onCreate.
     */
    public class AccountTestDialog extends PleaseWaitDialog {
        private FaxFacade facade;

        public AccountTestDialog(Context context) {
            super(context);
        }

        /**
         * Must be called before show, because the worker thread reads this facade when it runs.
         */
        public void setFacade(FaxFacade facade) {
            this.facade = facade;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setMessage(getString(StringIds.account_test));

            // Handler receives the test result from the worker thread
            setHandler(new Handler() {
                // On the UI thread: success shows the success string as a toast, a failure
                // carrying errorMsg shows it in an error dialog, and any other failure shows the
                // generic failure toast; the dialog is cancelled in every case.
                public void handleMessage(Message msg) {
                    String errorMessage = null;
                    Bundle b = msg.getData();

                    if (b.getBoolean("success"))
                        errorMessage = getString(StringIds.account_test_success);
                    else {
                        if (b.containsKey("errorMsg")) {
                            String strError = b.getString("errorMsg");
                            LOG.debug(strError);
                            FaxProviderCredentialsEditorActivity.this.getDialogHelper().showError(strError);
                        } else {
                            errorMessage = getString(StringIds.account_test_failure);
                        }
                    }

                    if (errorMessage != null) {
                        Toast t = Toast.makeText(FaxProviderCredentialsEditorActivity.this,
                                errorMessage,
                                Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        t.show();
                    }

                    cancel();
                }
            });

            // IOException maps to the network error string and both fax exceptions to the fatal
            // error string; "success" is set on every path, so the handler can always branch on
            // it.
            setWorker(new Thread() {
                public void run() {
                    Message msg = new Message();
                    Bundle b = new Bundle();

                    try {
                        boolean result = testFacade(facade);
                        b.putBoolean("success", result);
                    } catch (IOException ioe) {
                        b.putBoolean("success", false);
                        b.putString("errorMsg", getString(StringIds.network_err));
                    } catch (FaxFacade.FaxException fe) {
                        b.putBoolean("success", false);
                        b.putString("errorMsg", getString(StringIds.fatal_app_err));
                    } catch (FaxFacade.FaxJobException fje) {
                        b.putBoolean("success", false);
                        b.putString("errorMsg", getString(StringIds.fatal_app_err));
                    }

                    // A result is not posted if the dialog was cancelled meanwhile, so no message
                    // appears after the user has backed out.
                    if (!isCancelled()) {
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            });
        }

        /**
         * The test outcome is the return value of requiresAccount on the facade; a subclass can
         * override this to run a different check.
         */
        protected boolean testFacade(FaxFacade facade)
                throws IOException, FaxFacade.FaxException, FaxFacade.FaxJobException {
            return facade.requiresAccount();
        }

        /**
         * Cancelling stops an in-flight HTTP request when the activity's facade is an
         * HttpFaxFacade; other facades are left as they are.
         */
        @Override
        public void onCancel(DialogInterface di) {
            if (faxFacade instanceof HttpFaxFacade) {
                ((HttpFaxFacade)faxFacade).abort();
            }
            super.onCancel(di);
        }
    }    
}
