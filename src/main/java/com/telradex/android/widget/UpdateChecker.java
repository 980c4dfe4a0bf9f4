/*
 * Checks on a background thread whether an update notice exists for the installed version, by
 * fetching a properties file named after the app id and version code. A 200 response is parsed
 * into an UpdateResult. The result is posted to the splash screen's handler and broadcast to this
 * app, and a notification is shown when the result is marked available. Any other status, a
 * network failure or a slow connection instead starts the splash screen's wait thread. The task
 * reads splashActivity and appId, so both are set before startUpdateCheck.
 */
package com.telradex.android.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.NotificationCompat;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.app.SplashScreenActivity;
import com.telradex.android.app.UpdateNotificationActivity;
import com.telradex.android.cache.StringUtils;
import com.telradex.android.net.HttpHelper;
import com.telradex.android.net.NetworkUtil;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Searches for updates of the application.
 */
public class UpdateChecker {

    private static final FxLog log = LogFactory.getLogger(UpdateChecker.class);

    protected SplashScreenActivity splashActivity;
    protected String baseUrl = "https://www.vendor.example/android/updates/";
    protected String appId;
    protected UpdateResult updateResult = null;
    /**
     * Runs on the splash screen's handler and reads the updateResult field written by the worker
     * thread. Results without extras open the update dialog with the parsed texts, and results
     * with extras are handed over whole; parseProperties never sets extras.
     */
    protected final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (updateResult == null) {
                splashActivity.showUpdateDialog(true, null, null, null, null);
            } else {
                if (updateResult.extras == null) {
                    splashActivity.showUpdateDialog(updateResult.startAtLaunch, updateResult.title, updateResult.message, updateResult.buttonText, updateResult.continueButtonText);
                } else {
                    splashActivity.showUpdateResult(updateResult);
                }
            }
        }
    };
    private Context context;
    private HttpHelper httpHelper;
    private Intent notificationIntent;
    private int notificationId;
    private Properties properties;

    public UpdateChecker(Context context) {
        this.context = context;
        httpHelper = new HttpHelper();
        notificationIntent = new Intent(context, UpdateNotificationActivity.class);

        // a debug properties file may override the base url
        ExternalStorage storage = new ExternalStorage(context);
        properties = storage.loadProperties("debug.properties");
        // The debug properties file from external storage can hold a key that replaces the default
        // base URL; without that key, the default stays.
        if (properties.containsKey("UpdateChecker.baseUrl")) {
            baseUrl = properties.getProperty("UpdateChecker.baseUrl");
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getVersionCode() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package entry for this app is wrapped in IllegalStateException instead of
            // being returned as a code.
            throw new IllegalStateException("Error while trying to get package info for this app.", e);
        }
    }

    public void startUpdateCheck() {
        log.debug("splash is " + splashActivity);
        if (splashActivity != null) {
            log.debug("waitThread is " + splashActivity.waitThread);
        }
        // A new thread runs the task, so the network request does not block the caller.
        new Thread(createUpdateTask()).start();
    }

    public Runnable createUpdateTask() {
        return new Runnable() {
            @Override
            public void run() {
                log.info("Starting update check...");
                String updateUrl = getUpdateUrl();
                log.debug("Checking update info file " + updateUrl);
                // The request is made only on a connection that NetworkUtil reports as fast;
                // otherwise the result is null and the no-update path runs.
                if (NetworkUtil.isFastConnection(splashActivity)) {
                    if (updateUrl == null) {
                        updateResult = null;
                    } else {
                        try {
                            final HttpClient httpClient = httpHelper.createHttpClient();
                            final HttpGet getCheck = (HttpGet) httpHelper.createRequest(httpClient, HttpHelper.HttpMethod.GET, updateUrl);
                            HttpResponse response = httpClient.execute(getCheck);
                            // parseResponse reads the body before the request and client are
                            // released.
                            updateResult = parseResponse(response);
                            httpHelper.releaseRequest(httpClient, getCheck);
                            httpHelper.releaseClient(httpClient);
                        } catch (SSLException e) {
                            log.debug("aka ssl 404: no update available", e);
                            updateResult = handleError(e);
                        } catch (UnknownHostException e) {
                            log.info("unknown host means no network: no update available");
                            updateResult = handleError(e);
                        } catch (ClientProtocolException e) {
                            log.info("check failed");
                            log.warn("ClientProtocolException while trying to check for update.", e);
                            updateResult = handleError(e);
                        } catch (IOException e) {
                            log.info("check failed");
                            log.info("Cannot check for update due to IOException.", e);
                            updateResult = handleError(e);
                        }
                    }
                } else {
                    log.debug("No fast internet connection, skip update check");
                    updateResult = null;
                }

                // A result both updates the splash screen and is broadcast with the package set to
                // this app, so only this app's receivers get it.
                if (updateResult != null) {
                    splashActivity.getHandler().post(updateRunnable);
                    Intent intent = new Intent("com.telradex.android.intent.action.APP_UPDATE_CHECK");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("result", updateResult);
                    context.sendBroadcast(intent);
                    // A notification is raised only when the result is flagged available.
                    // available starts true, so any parsed file counts.
                    if (notificationIntent != null && updateResult.available) {
                        String title = context.getString(WidgetResources.StringRes.title_app_update);
                        if (updateResult.notificationTitle != null) {
                            title = updateResult.notificationTitle;
                        }
                        // notificationTitle, when given, overrides the default title; a missing
                        // message becomes empty text.
                        String bodyText = StringUtils.nullToEmpty(updateResult.notificationMessage);
                        Bundle extras = new Bundle();
                        extras.putParcelable("result", updateResult);
                        log.debug("Send notification title=" + title + " message=" + bodyText);
                        // a tap opens UpdateNotificationActivity with the result, which offers the store
                        notificationIntent.putExtra("result", updateResult);
                        // FLAG_UPDATE_CURRENT with notificationId as the request code replaces the
                        // extras of a pending intent left from an earlier check. notify with the
                        // same id replaces the earlier notification.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(WidgetResources.DrawableRes.icon_notification_old)
                                .setContentTitle(title)
                                .setContentText(bodyText)
                                .setExtras(extras)
                                .setContentIntent(contentIntent)
                                .setAutoCancel(true)
                                .build();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notification);
                    }
                } else {
                    log.info("no update available");
                    // With no result, the splash screen goes on by itself once its wait thread is
                    // started, when it has one.
                    if (splashActivity.waitThread != null)
                        splashActivity.waitThread.start();
                    else
                        log.warn("waitThread was null");
                }
            }
        };
    }

    public void setSplashActivity(SplashScreenActivity newSplash) {
        log.info("setting splash activity");
        splashActivity = newSplash;
    }

    protected String getUpdateUrl() {
        // Example: app id "reader" and version code 42 give the base URL followed by
        // "reader__42.properties".
        final String url = baseUrl + appId + "__" + getVersionCode() + ".properties";
        return url;
    }

    protected UpdateResult parseResponse(HttpResponse response) {
        UpdateResult result = null;

        // Only status 200 yields a result, so a missing file, for example a 404, means no update.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            log.info("update available");

            String content = HttpHelper.readContent(response.getEntity());
            log.debug(content);

            result = new UpdateResult(content);
        }

        return result;
    }

    /**
     * Every caught failure goes through here. It returns null, so a failed check acts like no
     * update; being protected, it can be overridden to return a result instead.
     */
    protected UpdateResult handleError(Exception e) {
        return null;
    }

    public static enum MessageLevel {
        INFO,
        WARNING,
        UNDEFINED,
        ERROR
    }

    /**
     * Stores the result of an update check.
     */
    public static class UpdateResult implements Parcelable {

        /**
         * Defaults to true. The properties format has no key for it, so it changes only through a
         * parcel or direct assignment.
         */
        public boolean available = true;
        public boolean startAtLaunch;
        public MessageLevel type;
        public String title;
        public String message;
        public String buttonText;
        public String continueButtonText;
        public String notificationTitle;
        public String notificationMessage;
        public Bundle extras;

        public UpdateResult() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them, so the two methods must
         * change together.
         */
        public UpdateResult(Parcel in) {
            startAtLaunch = in.readInt() == 1;
            available = in.readInt() == 1;
            // writeToParcel always writes a constant's name, with UNDEFINED for null, so valueOf
            // finds a match.
            type = MessageLevel.valueOf(in.readString());
            title = in.readString();
            message = in.readString();
            buttonText = in.readString();
            continueButtonText = in.readString();
            notificationTitle = in.readString();
            notificationMessage = in.readString();
            extras = in.readBundle(getClass().getClassLoader());
        }

        public UpdateResult(String properties) {
            parseProperties(properties);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startAtLaunch ? 1 : 0);
            dest.writeInt(available ? 1 : 0);
            dest.writeString(type == null ? MessageLevel.UNDEFINED.toString() : type.name());
            dest.writeString(title);
            dest.writeString(message);
            dest.writeString(buttonText);
            dest.writeString(continueButtonText);
            dest.writeString(notificationTitle);
            dest.writeString(notificationMessage);
            dest.writeBundle(extras);
        }

        public static final Parcelable.Creator<UpdateResult> CREATOR
                = new Parcelable.Creator<UpdateResult>() {
            @Override
            public UpdateResult createFromParcel(Parcel in) {
                return new UpdateResult(in);
            }

            @Override
            public UpdateResult[] newArray(int size) {
                return new UpdateResult[size];
            }
        };

        public void parseProperties(String properties) {
            // Only German and English texts are read. Any other language falls back to the .en
            // keys; for example, a French locale reads title.en.
            final String language = Locale.getDefault().getLanguage().toLowerCase();
            String testLanguage = "en";
            if ("de".equals(language) || "en".equals(language)) {
                testLanguage = language;
            }
            String[] lines = properties.split("\n");
            for (final String line : lines) {
                // Lines are split at every '=' and must yield exactly two parts, so a value
                // containing '=' or a line without '=' is ignored. Keys and values are trimmed.
                String kv[] = line.split("=");
                if (kv != null && kv.length == 2) {
                    String key = kv[0].trim();
                    String value = kv[1].trim();
                    if ("start".equals(key)) {
                        startAtLaunch = parseBoolean(value);
                    } else if ("type".equals(key)) {
                        try {
                            type = MessageLevel.valueOf(value);
                        } catch (IllegalArgumentException e) {
                            type = MessageLevel.UNDEFINED;
                        }
                    } else if ("title.de".equals(key) && "de".equals(testLanguage)) {
                        title = value;
                    } else if ("title.en".equals(key) && "en".equals(testLanguage)) {
                        title = value;
                    } else if ("msg.de".equals(key) && "de".equals(testLanguage)) {
                        message = value;
                    } else if ("msg.en".equals(key) && "en".equals(testLanguage)) {
                        message = value;
                    } else if ("button.de".equals(key) && "de".equals(testLanguage)) {
                        buttonText = value;
                    } else if ("button.en".equals(key) && "en".equals(testLanguage)) {
                        buttonText = value;
                    } else if ("continuebutton.de".equals(key) && "de".equals(testLanguage)) {
                        continueButtonText = value;
                    } else if ("continuebutton.en".equals(key) && "en".equals(testLanguage)) {
                        continueButtonText = value;
                    } else if ("notification.de".equals(key) && "de".equals(testLanguage)) {
                        notificationTitle = value;
                    } else if ("notification.en".equals(key) && "en".equals(testLanguage)) {
                        notificationTitle = value;
                    }
                }
            }
        }

        private boolean parseBoolean(String value) {
            // The check ignores case, so "TRUE" and "True" count as true; any other text is false.
            return "true".equals(value.toLowerCase());
        }
    }
}
