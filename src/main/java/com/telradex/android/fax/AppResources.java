/*
 * Collects the app's resource ids from R into nested holder classes named by resource type, so
 * callers write AppResources.ResId.x rather than R.id.x. Every field copies the like-named R field
 * and nothing is computed, so a field here and its R field always hold the same number. Several
 * holders share one R type: Backgrounds, DrawableIds and drawable all take R.drawable, StringIds
 * and string both take R.string, and ResXml and xml hold the same R.xml value. A resource renamed
 * or removed in R makes its field here fail to compile, so this file has to follow every such
 * change.
 */
package com.telradex.android.fax;

import com.telradex.android.resources.R;

/** Resource identifiers of the fax app, grouped by resource type under the names its callers use. */
public final class AppResources
{
    /**
     * Array resource ids from R.array. main_menu here is an array, not the menu of the same name
     * in ResMenu; the two come from different R classes and are not interchangeable.
     */
    public static final class ResArray {
        public static final int currency_labels = R.array.currency_labels;
        public static final int datev_separator_types = R.array.datev_separator_types;
        public static final int main_menu = R.array.main_menu;
    }

    /**
     * Two drawable ids kept in their own holder; their values are ordinary R.drawable ids and work
     * wherever any drawable id is accepted.
     */
    public static final class Backgrounds {
        public static final int lvi_archived_bg = R.drawable.lvi_archived_bg;
        public static final int lvi_normal_bg = R.drawable.lvi_normal_bg;
    }

    /**
     * Most of the drawable ids. Several logos come as a pair with a _small variant; each one is a
     * separate resource, and using one never selects the other.
     */
    public static final class DrawableIds {
        public static final int add2 = R.drawable.add2;
        public static final int datev_logo = R.drawable.datev_logo;
        public static final int help2 = R.drawable.help2;
        public static final int ic_action_help = R.drawable.ic_action_help;
        public static final int ic_file_draft = R.drawable.ic_file_draft;
        public static final int ic_file_new = R.drawable.ic_file_new;
        public static final int ic_outbox = R.drawable.ic_outbox;
        public static final int iflogo = R.drawable.iflogo;
        public static final int iflogo_small = R.drawable.iflogo_small;
        public static final int logo32 = R.drawable.logo32;
        public static final int pamfax_logo = R.drawable.pamfax_logo;
        public static final int pamfax_logo_small = R.drawable.pamfax_logo_small;
        public static final int sipgate_logo = R.drawable.sipgate_logo;
        public static final int sipgate_logo_small = R.drawable.sipgate_logo_small;
        public static final int splash_screen = R.drawable.splash_screen;
        public static final int telradex_logo = R.drawable.telradex_logo;
        public static final int webde_logo = R.drawable.webde_logo;
        public static final int webde_logo_small = R.drawable.webde_logo_small;
    }

    /**
     * A lower-case holder named like R's own nested class and holding only mail_server; it is a
     * class apart from DrawableIds, so a caller must know which holder carries a given name.
     */
    public static final class drawable {
        public static final int mail_server = R.drawable.mail_server;
    }

    /**
     * View ids from R.id, used to find views in inflated layouts. A view looked up with an id its
     * layout does not contain comes back null from findViewById, so the id must match the layout
     * that was inflated.
     */
    public static final class ResId {
        public static final int accountName = R.id.accountName;
        public static final int accounts = R.id.accounts;
        public static final int add_page_cover_page = R.id.add_page_cover_page;
        public static final int add_page_datev_page = R.id.add_page_datev_page;
        public static final int add_page_datev_separator = R.id.add_page_datev_separator;
        public static final int add_page_picture = R.id.add_page_picture;
        public static final int add_page_text_page = R.id.add_page_text_page;
        public static final int add_scanned_page = R.id.add_scanned_page;
        public static final int appr_charges_value = R.id.appr_charges_value;
        public static final int body = R.id.body;
        /**
         * cancel_button and cancelbtn are two distinct R.id entries with different values; each
         * one finds only the view declared with that exact id.
         */
        public static final int cancel_button = R.id.cancel_button;
        public static final int cancelbtn = R.id.cancelbtn;
        public static final int create_new_account = R.id.create_new_account;
        public static final int credit_value = R.id.credit_value;
        public static final int delete = R.id.delete;
        public static final int delete_account = R.id.delete_account;
        public static final int delete_all = R.id.delete_all;
        public static final int document_date = R.id.document_date;
        public static final int document_type = R.id.document_type;
        public static final int document_value = R.id.document_value;
        public static final int done = R.id.done;
        /**
         * Ids sharing the edit_fax_ prefix are still independent entries; the common prefix ties
         * nothing together in code.
         */
        public static final int edit_fax_add_page_button = R.id.edit_fax_add_page_button;
        public static final int edit_fax_discard_button = R.id.edit_fax_discard_button;
        public static final int edit_fax_page_count = R.id.edit_fax_page_count;
        public static final int edit_fax_page_gallery = R.id.edit_fax_page_gallery;
        public static final int edit_fax_receiver_textview = R.id.edit_fax_receiver_textview;
        public static final int edit_fax_save_draft_button = R.id.edit_fax_save_draft_button;
        public static final int edit_fax_send_button = R.id.edit_fax_send_button;
        public static final int edit_text_page_cancel_button = R.id.edit_text_page_cancel_button;
        public static final int edit_text_page_edittext = R.id.edit_text_page_edittext;
        public static final int edit_text_page_okay_button = R.id.edit_text_page_okay_button;
        public static final int edittext = R.id.edittext;
        public static final int empty = R.id.empty;
        public static final int fax_pages_list_listview = R.id.fax_pages_list_listview;
        public static final int fax_provider_selection_listviewitem_icon = R.id.fax_provider_selection_listviewitem_icon;
        public static final int fax_provider_selection_listviewitem_label = R.id.fax_provider_selection_listviewitem_label;
        public static final int form_container = R.id.form_container;
        public static final int fullscreen_listview = R.id.fullscreen_listview;
        public static final int header = R.id.header;
        public static final int icon = R.id.icon;
        /**
         * invoicedate and invoicetype also exist in StringIds, and so do receiver, status and
         * subject. Those are string ids with different values from these view ids, so the two
         * holders' fields cannot stand in for each other.
         */
        public static final int invoicedate = R.id.invoicedate;
        public static final int invoicetype = R.id.invoicetype;
        public static final int label = R.id.label;
        public static final int line2and3 = R.id.line2and3;
        public static final int listview = R.id.listview;
        public static final int logo = R.id.logo;
        public static final int mandant = R.id.mandant;
        public static final int message = R.id.message;
        public static final int modify_account = R.id.modify_account;
        public static final int modify_page = R.id.modify_page;
        public static final int move_backward = R.id.move_backward;
        public static final int move_forward = R.id.move_forward;
        public static final int move_to_first = R.id.move_to_first;
        public static final int move_to_page = R.id.move_to_page;
        /**
         * okay, okay_button and okbtn are three separate ids, and StringIds.okay is a string
         * resource with its own value rather than any of them.
         */
        public static final int okay = R.id.okay;
        public static final int okay_button = R.id.okay_button;
        public static final int okbtn = R.id.okbtn;
        public static final int open = R.id.open;
        public static final int page_count = R.id.page_count;
        public static final int password = R.id.password;
        public static final int picture = R.id.picture;
        public static final int promoText = R.id.promoText;
        public static final int provider_logo_btn = R.id.provider_logo_btn;
        public static final int receiver = R.id.receiver;
        public static final int remove_page = R.id.remove_page;
        public static final int rotate_button = R.id.rotate_button;
        public static final int selection = R.id.selection;
        public static final int send_pdf = R.id.send_pdf;
        public static final int separatorType = R.id.separatorType;
        public static final int spinner1 = R.id.spinner1;
        public static final int status = R.id.status;
        public static final int subject = R.id.subject;
        public static final int test = R.id.test;
        public static final int timestamp = R.id.timestamp;
        public static final int to = R.id.to;
        public static final int username = R.id.username;
        public static final int view_pdf = R.id.view_pdf;
    }

    /**
     * Layout ids from R.layout, the values given to setContentView or to a LayoutInflater.
     */
    public static final class ResLayout {
        public static final int cover_page_editor_activity = R.layout.cover_page_editor_activity;
        public static final int datev_page_editor_activity = R.layout.datev_page_editor_activity;
        public static final int datev_separator_editor_activity = R.layout.datev_separator_editor_activity;
        public static final int decimal_editor_dialog = R.layout.decimal_editor_dialog;
        public static final int email_fax_template_editor = R.layout.email_fax_template_editor;
        public static final int fax_editor_activity = R.layout.fax_editor_activity;
        public static final int fax_listview_activity = R.layout.fax_listview_activity;
        public static final int fax_listviewitem = R.layout.fax_listviewitem;
        public static final int fax_pages_list_activity = R.layout.fax_pages_list_activity;
        public static final int fax_provider_account_listviewitem = R.layout.fax_provider_account_listviewitem;
        public static final int fax_provider_configuration_activity = R.layout.fax_provider_configuration_activity;
        public static final int fax_provider_credentials_editor = R.layout.fax_provider_credentials_editor;
        public static final int fax_provider_selection_activity = R.layout.fax_provider_selection_activity;
        public static final int fax_provider_selection_listviewitem = R.layout.fax_provider_selection_listviewitem;
        public static final int form_page_editor_activity = R.layout.form_page_editor_activity;
        public static final int main_activity = R.layout.main_activity;
        public static final int more_providers_listview_item = R.layout.more_providers_listview_item;
        public static final int picture_rotation_activity = R.layout.picture_rotation_activity;
        public static final int text_page_editor_activity = R.layout.text_page_editor_activity;
    }

    /**
     * Menu resource ids from R.menu, for inflating through a MenuInflater; main_menu here differs
     * from ResArray.main_menu.
     */
    public static final class ResMenu {
        public static final int accounts_menu = R.menu.accounts_menu;
        public static final int add_page = R.menu.add_page;
        public static final int add_page_datev = R.menu.add_page_datev;
        public static final int fax_account_context = R.menu.fax_account_context;
        public static final int faxitem_context = R.menu.faxitem_context;
        public static final int faxitem_context_sent = R.menu.faxitem_context_sent;
        public static final int faxlist_menu = R.menu.faxlist_menu;
        public static final int main_menu = R.menu.main_menu;
        public static final int page_thumb_actions = R.menu.page_thumb_actions;
    }

    /**
     * String resource ids from R.string, resolved through Context.getString or passed to widgets
     * that accept a string resource. The names here do not appear again in the lower-case string
     * holder.
     */
    public static final class StringIds {
        public static final int account_test = R.string.account_test;
        public static final int account_test_failure = R.string.account_test_failure;
        public static final int account_test_success = R.string.account_test_success;
        public static final int add_fax_provider_account = R.string.add_fax_provider_account;
        public static final int add_page = R.string.add_page;
        public static final int appr_charges = R.string.appr_charges;
        public static final int confirm_delete_account = R.string.confirm_delete_account;
        public static final int confirm_delete_all_faxes = R.string.confirm_delete_all_faxes;
        public static final int confirm_discard_fax = R.string.confirm_discard_fax;
        public static final int confirm_fax_delete = R.string.confirm_fax_delete;
        public static final int confirm_fax_send = R.string.confirm_fax_send;
        public static final int confirm_fax_send_no = R.string.confirm_fax_send_no;
        public static final int confirm_fax_send_yes = R.string.confirm_fax_send_yes;
        public static final int could_not_find_logo = R.string.could_not_find_logo;
        public static final int country_code_not_set = R.string.country_code_not_set;
        public static final int cover_page = R.string.cover_page;
        public static final int cover_page_editor_header = R.string.cover_page_editor_header;
        public static final int current_credit = R.string.current_credit;
        public static final int document = R.string.document;
        public static final int draft_saved = R.string.draft_saved;
        public static final int error_while_sending_fax = R.string.error_while_sending_fax;
        public static final int fatal_app_err = R.string.fatal_app_err;
        public static final int fax = R.string.fax;
        public static final int fax_draft_discarded = R.string.fax_draft_discarded;
        public static final int fax_drafts = R.string.fax_drafts;
        public static final int fax_facade_error = R.string.fax_facade_error;
        public static final int fax_provider_account = R.string.fax_provider_account;
        public static final int fax_provider_header = R.string.fax_provider_header;
        public static final int fax_provider_promo_coupon = R.string.fax_provider_promo_coupon;
        /**
         * Two separate string resources; one is not a fallback for the other.
         */
        public static final int fax_provider_promo_coupon_cb2012 = R.string.fax_provider_promo_coupon_cb2012;
        public static final int fax_send_success = R.string.fax_send_success;
        public static final int file_not_found = R.string.file_not_found;
        public static final int finarxfax = R.string.finarxfax;
        public static final int form_page = R.string.form_page;
        public static final int invoicedate = R.string.invoicedate;
        public static final int invoicereceiver = R.string.invoicereceiver;
        public static final int invoicetype = R.string.invoicetype;
        public static final int items_deleted = R.string.items_deleted;
        public static final int main_header = R.string.main_header;
        public static final int mandant = R.string.mandant;
        public static final int network_err = R.string.network_err;
        public static final int new_page_number = R.string.new_page_number;
        public static final int no_account_set_error = R.string.no_account_set_error;
        public static final int okay = R.string.okay;
        public static final int oom_error = R.string.oom_error;
        public static final int page_context_menu_header = R.string.page_context_menu_header;
        public static final int querying_charges = R.string.querying_charges;
        public static final int querying_credit = R.string.querying_credit;
        public static final int receiver = R.string.receiver;
        public static final int sdcard_removed = R.string.sdcard_removed;
        public static final int select_fax_provider = R.string.select_fax_provider;
        public static final int sender = R.string.sender;
        public static final int sending_fax = R.string.sending_fax;
        public static final int sendstatus_error = R.string.sendstatus_error;
        public static final int sendstatus_final_fail = R.string.sendstatus_final_fail;
        public static final int sendstatus_inprogress = R.string.sendstatus_inprogress;
        public static final int sendstatus_ok = R.string.sendstatus_ok;
        public static final int sent_faxes = R.string.sent_faxes;
        public static final int serverinteraction = R.string.serverinteraction;
        public static final int serverinteraction_error = R.string.serverinteraction_error;
        public static final int service_provider_error = R.string.service_provider_error;
        public static final int status = R.string.status;
        public static final int subject = R.string.subject;
        public static final int success = R.string.success;
        public static final int warning = R.string.warning;
    }

    /**
     * A second holder of R.string ids, lower-case like R's own class; each of its names exists
     * only here and not in StringIds, so a caller must pick the holder by name.
     */
    public static final class string {
        public static final int emailfax = R.string.emailfax;
        public static final int error_credits_exhausted = R.string.error_credits_exhausted;
        public static final int error_illegal_number_format = R.string.error_illegal_number_format;
        public static final int error_phone_number_blocked = R.string.error_phone_number_blocked;
        public static final int error_unknown_user = R.string.error_unknown_user;
        public static final int error_upload_file_too_big = R.string.error_upload_file_too_big;
        public static final int select_email_app = R.string.select_email_app;
    }

    /**
     * ResXml.app_prefs and xml.app_prefs both copy R.xml.app_prefs, so the two fields always hold
     * the same value and either one may be used.
     */
    public static final class ResXml {
        public static final int app_prefs = R.xml.app_prefs;
    }

    public static final class xml {
        public static final int app_prefs = R.xml.app_prefs;
    }
}
