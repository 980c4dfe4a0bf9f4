/*
 * Scan account whose saved settings form an email template: receiver, subject and body live in the
 * inherited username, path and tags columns, and the chosen mail app is kept in password as a
 * "package|class" string. The static helpers ask the package manager for apps that accept a PDF
 * send intent, pick the one whose class matches the stored mailer, and load its icon or label for
 * display.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.resources.Resources2;
import com.telradex.android.scan.activity.Scan2EmailTemplateEditorActivity;

import java.util.List;

public class Scan2EmailAccount extends LoginScanProviderAccount {
    public Scan2EmailAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.SCAN2EMAIL;
    }

    @Override
    public String getLabel() {
        // Falls back in order to receiver, subject, the first 16 characters of body, then "---";
        // for example, with no receiver or subject and a 40-character body, the label is that
        // body's first 16 characters, and Math.min keeps shorter bodies within substring's range.
        return username!=null ? username : (path!=null ? path : (tags!=null ? tags.substring(0, Math.min(tags.length(),16)) : "---"));
    }

    // receiver
    public String getReceiver() {
        return username;
    }

    public void setReceiver(String v) {
        username = v;
    }

    //  subject
    public String getSubject() {
        return path;
    }

    public void setSubject(String v) {
        path = v;
    }

    // body
    public String getBody() {
        return tags;
    }

    public void setBody(String v) {
        tags = v;
    }


    @Override
    public FaxFacade.Provider getProvider() {
        // Returns SCAN2EMAIL whatever the provider field holds.
        return FaxFacade.Provider.SCAN2EMAIL;
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return Scan2EmailTemplateEditorActivity.class;
    }

    public void setMailer(String mailer) {
        this.password = mailer;
    }

    public String getMailer() {
        return password;
    }

    // Finds the send activity whose class name matches the "package|class" mailer string
    public static ResolveInfo getMailerActivity(Context context, PackageManager pm, String mailer) {
        if(mailer==null)
            return null;

        // The bar is escaped because split takes a regex; only element [1], the class name, is
        // compared, so mailer must contain a bar.
        String[] pcName2 = mailer.split("\\|");
        ResolveInfo chosenActivity = null;
        List<ResolveInfo> mailSendActivities = listMailActivities(context, pm);
        // The first installed send activity with that class name wins, and null is returned when
        // none matches.
        for(ResolveInfo ri : mailSendActivities)
            if(pcName2[1].equals(ri.activityInfo.name)) {
                chosenActivity = ri;
                break;
            }

        return chosenActivity;
    }

    public ResolveInfo getMailerActivity(Context context) {
        return getMailerActivity(context, context.getPackageManager(), password);
    }

    public Drawable getMailerIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo mailerActivity = getMailerActivity(context, pm, password);
        return mailerActivity==null ? null : getMailerIcon(pm, mailerActivity);
    }

    public static Drawable getMailerIcon(PackageManager pm, ResolveInfo ri) {
        Drawable icon = null;
        if(ri!=null) {
            icon = ri.loadIcon(pm);
        }
        return icon;
    }

    public static CharSequence getMailerLabel(PackageManager pm, ResolveInfo ri) {
        // ri must be non-null here, since this helper has no null check.
        return ri.loadLabel(pm);
    }


    public static List<ResolveInfo> listMailActivities(Context context, PackageManager pm) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/pdf");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(Resources2.string.email_scan_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(Resources2.string.email_scan_body)));
        // Only the action and MIME type take part in resolution, and MATCH_DEFAULT_ONLY keeps
        // activities that declare the default category; the extras do not change which activities
        // match.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resInfos;
    }
}
