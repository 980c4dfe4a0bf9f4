/*
 * Base class for every fax provider: subclasses supply names, icons, document format and the
 * network steps, while this class runs the shared send flow. send logs in once, renders the fax to
 * a single job file, hands e-mail receivers to an e-mail app chooser, and passes fax receivers
 * either all at once to sendToReceivers or one by one to sendFax. Per-receiver FaxResults are
 * collected, the fax is stamped as sent only when none failed, and a line is appended to a send
 * log on external storage. The account must be set with setAccount before send. Concrete facades
 * are obtained through a static factory.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.TelradexFaxApplication;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Fax.DocumentFormat;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.Receiver.ContactMethod;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.android.fax.data.account.FaxProviderAccount;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.data.Money;
import com.telradex.android.net.HttpHelper;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FaxFacade extends HttpHelper {

    private static final FxLog LOG = LogFactory.obtainLogger(FaxFacade.class,
            FileLogWriter.class);

    /**
     * Passed to the factory by createFacade to choose the concrete facade.
     */
    public enum Provider {
        WEB_DE, PAMFAX, SIPGATE, INTERFAX, EMAIL, TELRADEX, SCAN2SDCARD, SCAN2EMAIL, SCAN2DAV, SCAN2FTP, FASTBILL, DATEV, INS, TELEKOM_CLOUD, DROPBOX, GOOGLEDOCS, TELRADEX_TIMESHEET, SCAN2SAF
    }

    /**
     * All providers that are actually supported.
     */
    public static Provider[] providers = new Provider[]{
            Provider.INTERFAX, Provider.WEB_DE, Provider.SIPGATE, Provider.PAMFAX, Provider.EMAIL};

    public static Provider[] limitedProviders = new Provider[]{
            Provider.WEB_DE, Provider.TELRADEX};

    public static class FaxException extends Exception {

        public FaxException(Throwable cause) {
            super(cause);
        }

        public FaxException(String message) {
            super(message);
        }

    }

    /**
     * send wraps any failure while building the job document in this, keeping the original as its
     * cause.
     */
    public static class FaxJobException extends Exception {

        public FaxJobException(String message) {
            super(message);
        }

        public FaxJobException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    /**
     * Outcome of one login or send attempt; success and delivered start as false, so a provider
     * must set them explicitly.
     */
    public static class FaxResult {

        public static enum ErrorType {
            NONE, OTHER, UNKNOWN_USER, ILLEGAL_NUMBER_FORMAT, PHONE_NUMBER_BLOCKED, CREDITS_EXHAUSTED, UPLOAD_FILE_TOO_BIG, HTML
        }

        public boolean success = false;
        public boolean delivered = false;
        public ErrorType errorType = ErrorType.NONE;
        public String message;
        public String transactionId;
        protected Context context;

        public FaxResult(Context context) {
            this.context = context;
        }

        /**
         * Maps errorType to a localized string, e.g. UNKNOWN_USER gives the error_unknown_user
         * text and OTHER returns the raw message.
         */
        public String getErrorMessage() {
            int code = 0;
            switch (errorType) {
                case UNKNOWN_USER:
                    code = AppResources.string.error_unknown_user;
                    break;
                case ILLEGAL_NUMBER_FORMAT:
                    code = AppResources.string.error_illegal_number_format;
                    break;
                case PHONE_NUMBER_BLOCKED:
                    code = AppResources.string.error_phone_number_blocked;
                    break;
                case CREDITS_EXHAUSTED:
                    code = AppResources.string.error_credits_exhausted;
                    break;
                case UPLOAD_FILE_TOO_BIG:
                    code = AppResources.string.error_upload_file_too_big;
                    break;
                case OTHER:
                    return message;
            }
            // NONE and HTML match no case, leave code at 0 and so give null.
            return (code != 0) ? context.getString(code) : null;
        }

    }

    /**
     * Shared by all facades; createFacade and getFactory read it, so it must hold a factory before
     * createFacade is called.
     */
    protected static FaxFacadeFactory factory = null;

    protected Context context;
    /**
     * Read by send for the id and type id stamped on a sent fax, and by writeSendLog for the user
     * part of the log line.
     */
    protected FaxProviderAccount account;

    /**
     * Guards login so loginInternal runs only until one login succeeds; logout clears it.
     */
    private boolean loggedIn = false;

    public FaxFacade(Context context) {
        this.context = context;
        // When the application property finarxfax is "true", constructing any facade replaces the
        // static providers list shared by all classes.
        if ("true".equals(TelradexFaxApplication.properties.getProperty(
                "finarxfax", "false"))) {
            providers = new Provider[]{Provider.INTERFAX, Provider.PAMFAX,
                    Provider.SIPGATE, Provider.TELRADEX, Provider.EMAIL};
        }
    }

    /**
     * The device id serves as the application name for providers that ask for one.
     */
    protected String getAppName() {
        return TelradexFaxApplication.deviceId;
    }

    /**
     * @return the HTML help url for this provider
     */
    public abstract String getHelpUrl();

    /**
     * @return the name of this provider
     */
    public abstract String getName();

    /**
     * @return the title resource id for this provider
     */
    public abstract int getTitleResId();

    /**
     * @return the icon resource id for this provider
     */
    public abstract int getIconResId();

    /**
     * @return the icon for this provider
     */
    public abstract Drawable getIcon();

    /**
     * Does this faxprovider support the sending of multiple receivers? If set,
     * then sendToReceivers will be called with all receiver objects.
     */
    public abstract boolean isMultiReceiver();

    /**
     * @return true if this provider supports secure uploads
     */
    public abstract boolean supportsSecureUpload();

    /**
     * @return the desired upload format for this provider
     */
    public abstract DocumentFormat getDocumentFormat();

    /**
     * Page width and height that send uses to render the job document; subclasses can override
     * both.
     */
    public int getPageWidth() {
        return 840;
    }

    public int getPageHeight() {
        return 1190;
    }

    /**
     * @return true if this provider requires username/password
     */
    public abstract boolean isAuthRequired();

    public void setAccount(FaxProviderAccount account) {
        this.account = account;
    }

    /**
     * Returns null when already logged in or when loginInternal gives no result, so callers cannot
     * tell those cases from the return value alone.
     */
    public FaxResult login() {
        FaxResult result = null;
        if (!loggedIn) {
            LOG.info("Starting login @ " + getName());

            FaxResult loginResult = loginInternal();
            if (loginResult != null) {
                if (!loginResult.success) {
                    LOG.error("Login failed. Reason: "
                            + loginResult.getErrorMessage());
                } else {
                    LOG.info("Login successful");
                    // The flag is set only on success, so a failed login is retried on the next
                    // call.
                    loggedIn = true;
                }
                result = loginResult;
            }
        }
        return result;
    }

    /**
     * @return true if this provider requires an account
     */
    public abstract boolean requiresAccount() throws IOException, FaxException, FaxJobException;

    protected abstract FaxResult loginInternal();

    /**
     * Synchronized so one facade renders and sends one fax at a time, since login state and the
     * fax's transaction id are updated along the way.
     */
    public synchronized List<FaxResult> send(Fax fax) throws FaxException, FaxJobException, IOException {
        try {
            // The login result is not checked here; sending goes ahead and a provider that needs a
            // session reports its own failure.
            login();
            LOG.info("Sending fax...");
            File jobFile;

            try {
                int pageWidth = getPageWidth();
                int pageHeight = getPageHeight();
                DocumentFormat format = getDocumentFormat();

                LOG.info("upload format=" + format + " q=75");

                // The document is rendered once at quality 75 and the same file goes to every
                // receiver.
                jobFile = fax.createDocument(format, pageWidth, pageHeight, 75);
            } catch (OutOfMemoryError e) {
                // Out-of-memory errors pass through unwrapped, while every other failure becomes a
                // FaxJobException.
                throw e;
            } catch (Throwable e) {
                throw new FaxJobException("Could not create faxjob document", e);
            }

            ArrayList<FaxResult> result = new ArrayList<FaxResult>();
            List<Receiver> receivers = fax.getReceivers();
            ArrayList<String> emailReceivers = new ArrayList<String>();
            // success turns false only when a non-null result reports failure; fax_sent records
            // whether any fax receiver exists.
            boolean success = true, fax_sent = false;

            // Check receiver types..
            for (Receiver receiver : receivers) {
                if (receiver.contactMethod == ContactMethod.EMAIL) {
                    LOG.debug("Email receiver: "
                            + receiver.getFilteredContactData());
                    // The receiver's toString value is what ends up in the To field of the e-mail.
                    emailReceivers.add(receiver.toString());
                } else if (receiver.contactMethod == ContactMethod.FAX) {
                    LOG.debug("Fax receiver (original): "
                            + Receiver.getFiltered(receiver.contactData));
                    LOG.debug("Fax receiver (formatted): "
                            + Receiver.getFiltered(receiver.getFormattedPhoneNumber()));
                    fax_sent = true;

                }
            }

            // All e-mail receivers share one chooser intent with no subject or body, started
            // before any fax is sent.
            if (emailReceivers.size() > 0) {
                // E-mail receivers get the document from an e-mail app the user picks.
                Intent mail = EmailFaxFacade.createEmailIntent(emailReceivers.toArray(new String[0]),
                        null, null, null, null, jobFile);
                context.startActivity(Intent.createChooser(mail,
                        context.getString(AppResources.string.select_email_app)));
            }

            if (fax_sent) {
                // Send fax..
                if (isMultiReceiver()) {
                    LOG.info("Multiple receivers");
                    // The full receiver list is passed, e-mail receivers included, so the provider
                    // must filter by contact method itself.
                    FaxResult receiverResult = sendToReceivers(jobFile, receivers);
                    if (receiverResult != null) {
                        if (!receiverResult.success) {
                            success = false;
                        }
                        // A multi-receiver send replaces any existing transaction id with the one
                        // from its single result.
                        fax.transactionId = receiverResult.transactionId;
                        result.add(receiverResult);
                    }

                } else {
                    for (Receiver receiver : receivers) {
                        if (receiver.contactMethod == ContactMethod.FAX) {
                            LOG.info("Fax receiver: "
                                    + receiver.getFilteredContactData());
                            // The fax id, turned into a string, serves as the job number.
                            FaxResult receiverResult = sendFax(jobFile, fax,
                                    receiver, "" + fax.id, fax.getPagesCount());
                            if (receiverResult != null) {
                                if (!receiverResult.success) {
                                    success = false;
                                }
                                // Transaction ids are joined with semicolons, e.g. results "A"
                                // then "B" give "A;B".
                                if (fax.transactionId != null) {
                                    fax.transactionId += ";"
                                            + receiverResult.transactionId;
                                } else {
                                    fax.transactionId = receiverResult.transactionId;
                                }
                                result.add(receiverResult);
                            }
                        }
                    }
                }
            }

            // success is still true when there were only e-mail receivers, so such a fax is also
            // stamped as sent.
            if (success) {
                fax.sentOn = new Date();
                fax.sentViaAccountId = account.id;
                fax.sentViaAccountType = account.getTypeId();
                LOG.info("Fax sent on " + fax.sentOn.toGMTString());
            }

            // The log is written whether or not sending succeeded; a null sentOn makes it a
            // FAILURE line.
            writeSendLog(fax);

            return result;
        } catch (Throwable thrown) {
            // Every throwable reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Actually send the fax to one of the clients. Each faxprovider has to
     * implement this method.
     * 
     * @param jobFile
     *            the created fax document.
     * @param fax
     *            the fax object to be sent.
     * @param receiver
     *            the receiver object to send this fax to.
     * @param faxJobNumber
     *            job number id
     * @param pageCount
     *            number of pages for this fax
     * @return the result of the send attempt.
     * @throws FaxJobException
     *             if the fax job failed
     * @throws IOException
     *             if the fax source has a problem
     */
    protected abstract FaxResult sendFax(File jobFile, Fax fax,
            Receiver receiver, String faxJobNumber, int pageCount)
            throws FaxJobException, IOException;

    /**
     * Default for providers that send to many receivers at once. A null return counts as no result
     * in send, so a provider whose isMultiReceiver returns true overrides this.
     */
    protected FaxResult sendToReceivers(File jobFile, List<Receiver> receivers)
            throws FaxJobException, IOException {
        return null;
    }

    /**
     * Default that returns the value unchanged; localize and formatNumber are hooks for providers
     * that need to rewrite numbers.
     */
    protected String localize(Context context, String customer_number) {
        return customer_number;
    }

    protected String formatNumber(String value) {
        return value;
    }

    /**
     * Clears the login flag after logoutInternal so the next send logs in again.
     */
    public void logout() throws FaxJobException, IOException {
        logoutInternal();
        loggedIn = false;
    }

    protected abstract void logoutInternal();

    /**
     * Default that reports an empty Money value; providers with balances override this and
     * createStatus.
     */
    public synchronized Money createFaxStatus(Fax fax) throws IOException, FaxException, FaxJobException {
        return new Money();
    }

    public synchronized Money createStatus() throws IOException, FaxException, FaxJobException {
        return new Money();
    }

    /**
     * Default that ignores the given faxes and returns an empty array.
     */
    public synchronized Fax[] fetchFaxes(Fax[] newFaxes) {
        return new Fax[]{};
    }

    /**
     * Delegates to the shared factory, which decides the concrete subclass for each provider.
     */
    public static FaxFacade createFacade(Provider provider, Context context) {
        return factory.createFacade(provider, context);
    }

    /**
     * Create an intent to share the created fax.
     */
    public abstract Intent createShareIntent();

    /**
     * Appends one line per send to sendlog.txt in the package directory, e.g. "SUCCESS [date] via
     * user@Name, 2 page(s), 1 receiver(s), transaction id = A;B".
     */
    protected void writeSendLog(Fax fax) throws IOException {
        String logFileName = "sendlog.txt";
        // Without mounted external storage nothing is written and only an error is logged.
        if (ExternalStorage.isMounted()) {
            ExternalStorage extStorage = new ExternalStorage(context);
            File sendLogFile = extStorage.getPackageDir(logFileName);
            File sendLogDir = sendLogFile.getParentFile();

            String logLine = "";

            if (fax.sentOn != null) {
                logLine = "SUCCESS [" + fax.sentOn.toGMTString();
            } else {
                logLine = "FAILURE [" + new Date().toGMTString();
            }

            logLine += "] via ";

            // Login accounts contribute their username and e-mail accounts their recipient; any
            // other account type adds nothing before the provider name.
            if (account instanceof LoginFaxProviderAccount) {
                LoginFaxProviderAccount loginProviderAccount = (LoginFaxProviderAccount) account;
                logLine += loginProviderAccount.username + "@";
            } else if (account instanceof EmailFaxAccount) {
                logLine += ((EmailFaxAccount) account).receiver + "@";
            }

            logLine += getName() + ", " + fax.getPagesCount() + " page(s), "
                    + fax.getReceiversCount() + " receiver(s)";

            if (fax.transactionId != null) {
                logLine += ", transaction id = " + fax.transactionId;
            }

            logLine += "\n";

            // The package directory may not exist yet on first use, so it is created before
            // opening the file.
            if (!sendLogDir.exists()) {
                sendLogDir.mkdirs();
            }
            // The true flag opens the file in append mode, so earlier entries are kept.
            FileOutputStream sendLogStream = new FileOutputStream(sendLogFile,
                    true);
            sendLogStream.write(logLine.getBytes());
            sendLogStream.close();

        } else {
            LOG.error("Cannot log sent fax. SD card not mounted.");
        }
    }

    public static FaxFacadeFactory getFactory() {
        return factory;
    }

}
