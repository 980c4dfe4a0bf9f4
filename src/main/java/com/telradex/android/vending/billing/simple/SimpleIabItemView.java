/*
 * Card that shows one in-app product. The constructor inflates its layout into the card and caches
 * the child views, and the setters then fill those views. Title, description and price are plain
 * text setters that turn null into an empty string. setPurchased switches the card between an
 * offer state, which shows the price, and a purchased state, which shows an icon and a formatted
 * timestamp.
 */
package com.telradex.android.vending.billing.simple;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.licensing.util.g;
import com.telradex.android.cache.StringUtils;
import com.telradex.android.resources.Resources2;

import java.text.DateFormat;
import java.util.Date;

public class SimpleIabItemView extends CardView {

    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private ImageView iconView;
    private TextView purchaseInfoView;

    public SimpleIabItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleIabItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout is inflated with attachToRoot set, so its views become children of this card.
     * Every setter relies on the fields found here, so this must run before any of them; both
     * constructors ensure it, because the two-argument one delegates to the three-argument one.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(Resources2.LayoutRes.view_simple_in_app_item, this, true);
        titleView = (TextView) findViewById(android.R.id.text1);
        descriptionView = (TextView) findViewById(android.R.id.text2);
        priceView = (TextView) findViewById(Resources2.IdRes.price);
        iconView = (ImageView) findViewById(android.R.id.icon);
        purchaseInfoView = (TextView) findViewById(Resources2.IdRes.purchaseInfo);
    }

    public void setTitle(String title) {
        final String s = StringUtils.nullToEmpty(title);
        // Removes every parenthesised run that contains no closing bracket. For example, "Gold
        // (Demo App)" becomes "Gold ", and the space before the bracket stays.
        titleView.setText(s.replaceAll("\\([^)]*\\)", ""));
    }

    public void setDescription(String description) {
        final String s = StringUtils.nullToEmpty(description);
        descriptionView.setText(s);
        // An empty or null description hides the row with GONE, so it takes no space in the card.
        descriptionView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
    }

    public void setPrice(String price) {
        final String s = StringUtils.nullToEmpty(price);
        priceView.setText(s);
    }

    public void setPurchased(g purchaseInfo) {
        // A null argument means not purchased: the price shows, and the icon and info text are
        // hidden.
        boolean purchased = purchaseInfo != null;
        priceView.setVisibility(purchased ? GONE : VISIBLE);
        iconView.setVisibility(purchased ? VISIBLE : GONE);
        purchaseInfoView.setVisibility(purchased ? VISIBLE : GONE);

        if (purchased) {
            // Date treats the long from c() as milliseconds since the epoch. The device's medium
            // date format and time format are joined with one space, and the result is inserted
            // into the purchase-info format string.
            final Date d = new Date(purchaseInfo.c());
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
            final String datestring = dateFormat.format(d) + " " + timeFormat.format(d);

            purchaseInfoView.setText(getResources().getString(Resources2.StringRes.inapp_purchase_info_fmg, datestring));
        }
    }
}
