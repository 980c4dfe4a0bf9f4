/*
 * Sends a fax document through the device's e-mail apps instead of a fax service. The send path of
 * the base class calls sendFax once per fax receiver, since isMultiReceiver returns false. Each
 * call builds an e-mail from the account's recipient, subject and body, fills in the receiver's
 * placeholders, attaches the rendered PDF and opens an app chooser. The static createEmailIntent
 * is also used by the base class for e-mail receivers. Login and logout do no work, and no account
 * is required.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Fax.DocumentFormat;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.Receiver.ContactMethod;
import com.telradex.android.fax.data.account.EmailFaxAccount;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;

public class EmailFaxFacade extends FaxFacade {

    private static FxLog LOG = LogFactory.obtainLogger(EmailFaxFacade.class,
            FileLogWriter.class);

    public EmailFaxFacade(Context context) {
        super(context);
    }

    @Override
    public boolean requiresAccount() {
        // Returning false lets this provider be used without creating an account first.
        return false;
    }

    /**
     * Builds an ACTION_SEND intent that callers wrap in a chooser; each address array is optional,
     * and the attachment is passed as a file URI of the given document.
     */
    public static Intent createEmailIntent(String[] to, String[] cc,
            String[] bcc, String subject, String body, File document) {
        LOG.debug("Creating email intent");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type is set to PDF whatever file is attached, which matches getDocumentFormat
        // below.
        emailIntent.setType("application/pdf");

        // A null array leaves the extra out entirely, so the mail app shows an empty To field
        // rather than a blank entry.
        if (to != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
            LOG.debug("To: " + to);

        }
        if (cc != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
            LOG.debug("Cc: " + cc);

        }

        if (bcc != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bcc);
            LOG.debug("Bcc: " + bcc);

        }
        // Subject and body are put even when null; FaxFacade.send passes null for both when it
        // mails e-mail receivers.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        LOG.debug("Subject: " + subject);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        LOG.debug("Body: " + body);

        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                Uri.fromFile(document));

        return emailIntent;
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public String getName() {
        return context.getResources().getString(
                AppResources.string.emailfax);
    }

    @Override
    public int getTitleResId() {
        return AppResources.drawable.mail_server;
    }

    @Override
    public int getIconResId() {
        return AppResources.drawable.mail_server;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean isMultiReceiver() {
        return false;
    }

    @Override
    public boolean supportsSecureUpload() {
        return false;
    }

    @Override
    public DocumentFormat getDocumentFormat() {
        return DocumentFormat.PDF;
    }

    @Override
    public boolean isAuthRequired() {
        return false;
    }

    /**
     * Fills the receiver into an account template, e.g. "Fax for <FAXNAME>" with receiver name
     * "Sales" becomes "Fax for Sales"; a null template comes back as an empty string, and receiver
     * must be non-null otherwise.
     */
    protected String replacePlaceholders(String message, Receiver receiver) {
        if (message == null) {
            message = "";
        } else {
            // <FAXNUMBER> is replaced only for fax receivers that have contact data; otherwise the
            // tag stays in the text.
            if (receiver.contactMethod == ContactMethod.FAX
                    && receiver.contactData != null) {
                message = message.replace("<FAXNUMBER>",
                        receiver.getFormattedPhoneNumber());
            }
            if (receiver.name != null) {
                message = message.replace("<FAXNAME>", receiver.name);
            }
        }
        return message;
    }

    @Override
    protected FaxResult sendFax(File jobFile, Fax fax, Receiver receiver,
            String faxJobNumber, int pageCount) {
        // The cast requires setAccount to have been given an EmailFaxAccount before send.
        EmailFaxAccount mailAccount = (EmailFaxAccount) account;

        LOG.debug("Sending fax...");

        // The account's receiver field becomes the single To address, and subject and body pass
        // through the same placeholder replacement.
        Intent intent = createEmailIntent(
                new String[]{replacePlaceholders(mailAccount.receiver,
                        receiver)}, null, null, replacePlaceholders(
                        mailAccount.subject, receiver), replacePlaceholders(
                        mailAccount.body, receiver), jobFile);

        context.startActivity(Intent.createChooser(
                intent,
                context.getString(AppResources.string.select_email_app)));

        // Success and delivered are reported as soon as the chooser is started, since nothing
        // comes back from the mail app.
        FaxResult result = new FaxResult(context);
        result.success = true;
        result.delivered = true;
        return result;
    }

    @Override
    protected FaxResult loginInternal() {
        // No server is contacted, so login always succeeds.
        FaxResult result = new FaxResult(context);
        result.success = true;
        return result;
    }

    @Override
    protected void logoutInternal() {

    }

    @Override
    public Intent createShareIntent() {
        return null;
    }

}
