/*
 * Talks to a fax web service over HTTP to send faxes, quote their price and read the account
 * balance. Every request follows the same steps: a new client from the inherited createHttpClient
 * and createRequest, an Authorization header built from the account's username and password,
 * execution, then release of the request and the client. Sending and tariff quotes share
 * appendDestinationNumbers, which adds one destinationNumber parameter per fax receiver and
 * returns null when there is none, so callers then skip the request. Replies to a send go through
 * checkResponse, which refines the inherited result using the service's own status header.
 */
package com.telradex.android.fax.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.data.Fax;
import com.telradex.android.fax.data.Receiver;
import com.telradex.android.fax.data.account.LoginFaxProviderAccount;
import com.telradex.android.util.Base64;
import com.telradex.android.util.FileUtils;
import com.telradex.android.data.Money;
import com.telradex.android.net.HttpHelper;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.AbstractHttpMessage;

public class WebDeFaxProvider extends HttpFaxFacade
{
    private static FxLog log = LogFactory.obtainLogger(WebDeFaxProvider.class, FileLogWriter.class);

    /**
     * Service root; a "WebDeFaxProvider.baseUrl" entry in debug.properties replaces it.
     */
    private String baseUrl = "https://clientsmartfax.web.de/fax-submission-service/webde/fax/2.0/";

    public WebDeFaxProvider(Context p_context)
    {
        super(p_context);
        // An entry in debug.properties on external storage replaces the field's default root; when
        // there is no entry, getProperty keeps the value already assigned.
        baseUrl = new ExternalStorage(p_context).loadProperties("debug.properties").getProperty("WebDeFaxProvider.baseUrl", baseUrl);
    }

    @Override
    public int getTitleResId()
    {
        return AppResources.DrawableIds.webde_logo;
    }

    @Override
    public int getIconResId()
    {
        return AppResources.DrawableIds.webde_logo_small;
    }

    @Override
    public Drawable getIcon()
    {
        return null;
    }

    @Override
    public Intent createShareIntent()
    {
        // An ACTION_VIEW intent for an https URI, so the system opens the service's registration
        // page in a browser.
        Intent ret = new Intent("android.intent.action.VIEW", Uri
                .parse("https://registrierung.web.de/?mc=hp@fm@modullink.produkte@freemail"));
        return ret;
    }

    @Override
    public String getHelpUrl()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return "Web.de Fax";
    }

    @Override
    public Fax.DocumentFormat getDocumentFormat()
    {
        return Fax.DocumentFormat.PDF;
    }

    @Override
    public boolean requiresAccount() throws IOException
    {
        // The result is true only when the credential-bearing POST to Authentication gets status
        // 200; any other status gives false, and network errors propagate as IOException.
        String url = baseUrl
                + "Authentication?" + "clientType=WEBDE_iFAX";

        HttpClient httpClient = createHttpClient();
        HttpPost post = (HttpPost)createRequest(httpClient, HttpHelper.HttpMethod.POST, url);
        addAuthHeader(post);
        HttpResponse response = httpClient.execute(post);
        releaseRequest(httpClient, post);
        releaseClient(httpClient);
        boolean loginRequired = response.getStatusLine().getStatusCode() == 200;
        return loginRequired;
    }

    @Override
    public boolean isMultiReceiver()
    {
        return true;
    }

    @Override
    public boolean isAuthRequired()
    {
        return true;
    }

    @Override
    public boolean supportsSecureUpload()
    {
        return true;
    }

    @Override
    public Money createFaxStatus(Fax fax) throws IOException
    {
        // Only fax receivers count here; buildTariffUrl returns null when the list has none, and
        // then no request is made.
        List<Receiver> recvs = fax.getReceivers(Receiver.ContactMethod.FAX);
        String url = this.buildTariffUrl(recvs, fax.getPagesCount());

        if (url != null)
        {
            HttpClient httpClient = createHttpClient();
            HttpGet get = (HttpGet)createRequest(httpClient, HttpHelper.HttpMethod.GET, url);
            addAuthHeader(get);
            HttpResponse response = httpClient.execute(get);
            releaseRequest(httpClient, get);
            releaseClient(httpClient);
            boolean ok = response.getStatusLine().getStatusCode() == 200;

            if (ok)
            {
                HttpEntity entity = response.getEntity();
                String content = readContent(entity);
                entity.consumeContent();

                // The body is parsed as a number and divided by 100 into euros, so a reply of
                // "250" gives 2.5 EUR; a body that is not a number makes parseDouble throw
                // NumberFormatException.
                return new Money(Currency.getInstance("EUR"), Double.parseDouble(content) / 100.0);
            }
        }

        // Reached when there is no fax receiver or the status is not 200; the default Money is
        // returned instead of an error.
        return new Money();
    }

    @Override
    public Money createStatus() throws IOException
    {
        String url = baseUrl + "FaxCapabilities?attr=MAX_WEBCENT";
        HttpClient httpClient = createHttpClient();
        HttpGet get = (HttpGet)createRequest(httpClient, HttpHelper.HttpMethod.GET, url);
        addAuthHeader(get);
        HttpResponse response = httpClient.execute(get);
        releaseRequest(httpClient, get);
        releaseClient(httpClient);
        Money money;
        boolean ok = response.getStatusLine().getStatusCode() == 200;

        if (ok)
        {
            HttpEntity entity = response.getEntity();
            String content = readContent(entity);
            entity.consumeContent();

            // Every non-digit character is stripped before parsing, so "1,250" becomes "1250" and
            // then 12.5 EUR; a body with no digits at all makes parseDouble throw
            // NumberFormatException.
            double cents = Double.parseDouble(content.replaceAll("[^\\d]", "")) / 100.0;

            money = new Money(Currency.getInstance("EUR"), cents);
        }
        else
        {
            money = new Money();
        }

        return money;
    }

    @Override
    protected FaxFacade.FaxResult sendFax(File p_file, Fax p_fax, Receiver p_rec, String p_email, int p_pages)
            throws IOException
    {
        // Wraps the single receiver in a list so one-receiver sends use the same multi-receiver
        // path; the pages, email and fax arguments are not used.
        List<Receiver> receivers = new ArrayList<Receiver>();
        receivers.add(p_rec);
        return sendToReceivers(p_file, receivers);
    }

    @Override
    protected FaxFacade.FaxResult loginInternal()
    {
        // Makes no network call and always reports success; the credentials travel with each
        // request through addAuthHeader instead of a session.
        FaxFacade.FaxResult result = new FaxFacade.FaxResult(context);
        result.success = true;
        return result;
    }

    @Override
    protected void logoutInternal()
    {
    }

    @Override
    protected FaxFacade.FaxResult sendToReceivers(File p_file, List<Receiver> p_recvs) throws IOException
    {
        // Returns null without sending anything when none of the receivers is a fax receiver.
        String url = appendDestinationNumbers(baseUrl
                + "FaxSubmission?" + "clientType=WEBDE_iFAX", p_recvs);
        FaxFacade.FaxResult result = null;

        if (url != null)
        {
            HttpClient httpClient = createHttpClient();
            HttpPost post = (HttpPost)createRequest(httpClient, HttpHelper.HttpMethod.POST, url);
            post.addHeader("Accept", "application/x-www-form-urlencoded");
            addAuthHeader(post);

            // The file is streamed as the raw POST body, with its MIME type taken from FileUtils.
            FileEntity entity = new FileEntity(p_file, FileUtils.getMimeType(p_file));
            post.setEntity(entity);

            HttpResponse response = httpClient.execute(post);
            releaseRequest(httpClient, post);
            releaseClient(httpClient);
            result = checkResponse(response);
        }

        return result;
    }

    @Override
    protected FaxFacade.FaxResult checkResponse(HttpResponse p_response)
    {
        FaxFacade.FaxResult result = super.checkResponse(p_response);
        // Only the first X-UI-Enhanced-Status header is read; without one, the inherited result is
        // returned unchanged.
        Header[] dberrors = p_response.getHeaders("X-UI-Enhanced-Status");

        if (dberrors.length > 0)
        {
            // provider specific status; map it to an error type
            Header err = dberrors[0];
            String errorCode = err.getValue();
            if (errorCode.equals("PHONE_NUMBER_FORMAT"))
            {
                result.errorType = FaxFacade.FaxResult.ErrorType.ILLEGAL_NUMBER_FORMAT;
            }
            else if (errorCode.equals("PHONE_NUMBER_BLOCKED"))
            {
                result.errorType = FaxFacade.FaxResult.ErrorType.PHONE_NUMBER_BLOCKED;
            }
            else if (errorCode.equals("BILLING_ACCOUNT_EXHAUSTED"))
            {
                result.errorType = FaxFacade.FaxResult.ErrorType.CREDITS_EXHAUSTED;
            }
            else
            {
                // An unknown code becomes OTHER and keeps the raw code as the message so it can
                // still be shown.
                result.errorType = FaxFacade.FaxResult.ErrorType.OTHER;
                result.message = errorCode;
            }
        }

        return result;
    }

    private void addAuthHeader(AbstractHttpMessage p_message)
    {
        // Precondition: account must be a LoginFaxProviderAccount, or the cast throws
        // ClassCastException. The value is "basic " followed by Base64 of "username:password".
        LoginFaxProviderAccount acc = (LoginFaxProviderAccount)account;
        p_message.addHeader("Authorization", "basic " +
                Base64.encodeString(acc.username + ":" + acc.password));
    }

    private String appendDestinationNumbers(String p_url, List<Receiver> p_recvs)
    {
        boolean hasRecipients = false;

        // Receivers with any other contact method are skipped, so a list holding one fax and one
        // email receiver adds just one destinationNumber.
        for (Receiver r : p_recvs)
        {
            if (r.contactMethod == Receiver.ContactMethod.FAX)
            {
                String formattedNumber = r.formatPhoneNumber(r.contactData);
                // Only the filtered form of the number is logged; the full formatted number goes
                // into the URL, encoded with URLEncoder.
                log.info("Fax receiver: " + Receiver.getFiltered(formattedNumber));
                p_url += "&destinationNumber=" + URLEncoder.encode(formattedNumber);
                hasRecipients = true;
            }
        }

        // Null means there was no fax receiver; callers test for it to skip the request.
        return hasRecipients ? p_url : null;
    }

    private String buildTariffUrl(List<Receiver> p_recvs, int p_pages)
    {
        String url = appendDestinationNumbers(baseUrl + "FaxTarif?"
                + "clientType=WEBDE_iFAX", p_recvs);

        if (url != null)
        {
            // The page count is appended only after the destinations are known, giving for example
            // "...FaxTarif?clientType=WEBDE_iFAX&destinationNumber=...&numFaxPages=3".
            url += "&numFaxPages=" + p_pages;
        }

        return url;
    }
}
