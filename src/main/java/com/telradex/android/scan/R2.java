/*
 * Copies selected ids of this package's R into nested classes named like R's own, so each constant
 * holds the same value as the matching R field; an entry here needs that R field to exist, or the
 * class does not compile.
 */
package com.telradex.android.scan;

/** Resource identifiers of the scan screens, grouped by resource type. */
public final class R2
{
    /**
     * View ids looked up in the scan screens' layouts.
     */
    public static final class id {
        public static final int body = R.id.body;
        public static final int browse = R.id.browse;
        public static final int intent_chooser = R.id.intent_chooser;
        public static final int mailer_icon = R.id.mailer_icon;
        public static final int mailer_label = R.id.mailer_label;
        public static final int promoText = R.id.promoText;
        public static final int receiver = R.id.receiver;
        public static final int subject = R.id.subject;
        public static final int tags = R.id.tags;
        public static final int test = R.id.test;
        public static final int url = R.id.url;
        public static final int username = R.id.username;
    }

    /**
     * Layout resources inflated by the scan screens.
     */
    public static final class layout {
        public static final int email_fax_template_editor = R.layout.email_fax_template_editor;
        public static final int scan_enterprise_provider_credentials_editor = R.layout.scan_enterprise_provider_credentials_editor;
        public static final int sdcard_path_editor = R.layout.sdcard_path_editor;
    }

    /**
     * String resources used for mail and folder choosers and the third-party app notice.
     */
    public static final class string {
        public static final int choose_mailer = R.string.choose_mailer;
        public static final int email_scan_body = R.string.email_scan_body;
        public static final int email_scan_subject = R.string.email_scan_subject;
        public static final int oi_filemgr_select_folder = R.string.oi_filemgr_select_folder;
        public static final int oi_filemgr_use_this_folder = R.string.oi_filemgr_use_this_folder;
        public static final int requires_3rd_party_app = R.string.requires_3rd_party_app;
    }
}
