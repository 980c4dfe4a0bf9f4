package com.telradex.android.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class BuyIntentFactory {

    private final static FxLog log = LogFactory.getLogger(BuyIntentFactory.class);

    /**
     * Null means the class lookup has not run yet; afterwards it holds the cached answer.
     */
    private static Boolean amazonMapsAvailable = null;

    /**
     * Try to detect if we are running on an Amazon Kindle device: Try to load the Amazon Maps classes
     *
     * @return true if we are on a kindle device and false otherwise
     */
    public static boolean isKindleDevice() {
        return hasAmazonMaps();
    }

    /**
     * Return true if we can load the Amazon Maps classes. The result is cached.
     */
    public static boolean hasAmazonMaps() {

        boolean available;

        if (amazonMapsAvailable == null) {

            // Set to FALSE before probing so that a failed load is cached and never retried.
            amazonMapsAvailable = Boolean.FALSE;

            try {

                // Only whether this class can be loaded decides the Kindle branch in both URI
                // builders.
                Class.forName("com.amazon.geo.maps.MapView");
                amazonMapsAvailable = Boolean.TRUE;
                available = true;

                log.info("Amazon Maps available! We are on Kindle.");

            } catch (Exception e) {

                log.info("Amazon Maps not available");
                available = false;
            }
        } else {
            available = amazonMapsAvailable;
        }

        return available;
    }


    /**
     * Check if the intent of the market can be handled.
     *
     * @return the market intent if it can be handled, otherwise a webstore market intent
     */
    public static Intent buildMarketIntent(Context context, String packageName) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(marketUri(packageName));

        // The same intent object is returned in both cases; only its data URI changes, and the
        // package name stays the same.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
            // We can't handle such intents - e.g. no store app installed.
            intent.setData(webStoreUri(packageName));
        }

        return intent;
    }

    public static Uri marketUri(String packageName) {
        return isKindleDevice() ?
                Uri.parse("amzn://apps/android?p=" + packageName) :
                Uri.parse("market://details?id=" + packageName);
    }

    public static Uri webStoreUri(String packageName) {
        return isKindleDevice() ?
                Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName) :
                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
    }
}
