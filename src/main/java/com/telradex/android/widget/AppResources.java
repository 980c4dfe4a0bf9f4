/*
 * Exposes the resource identifiers of the R class in this package through nested holder classes,
 * each holding int constants of one resource type: animations, arrays, drawables, view ids,
 * layouts, menus or strings. Every field has the same name as the R field it reads, so a caller
 * writes AppResources.id.introPager where it would otherwise write R.id.introPager. Several
 * holders share one resource type: drawables sit in three, view ids in four, layouts in four,
 * menus in two and strings in two. A few identifiers appear in more than one holder, always read
 * from the same R field. The class has no methods and keeps no state beyond these constants.
 */
package com.telradex.android.widget;

/** Resource identifiers of the app frame and widgets, grouped by resource type under the names their callers use. */
public final class AppResources
{
    /**
     * Animation identifiers; the only holder reading R.anim, so an animation resource is reachable
     * through this class only once a field for it is added here.
     */
    public static final class anim {
        public static final int shake = R.anim.shake;
    }

    /**
     * Array identifiers read from R.array; the holder name differs from the R group name, so
     * callers write AppResources.ArrayRes where code using R directly would write R.array.
     */
    public static final class ArrayRes {
        public static final int country_labels = R.array.country_labels;
        public static final int country_values = R.array.country_values;
        public static final int pin_blacklist = R.array.pin_blacklist;
    }

    /**
     * One of three drawable holders, with DrawableResources and drawable; each of the four
     * drawables is listed in only one of them, so a caller has to know which holder lists the
     * drawable it needs.
     */
    public static final class Drawable {
        public static final int thumb_problem = R.drawable.thumb_problem;
    }

    /**
     * Second drawable holder; its fields read R.drawable like those of the other two holders, so
     * moving a field between holders changes only the name callers write, not the value.
     */
    public static final class DrawableResources {
        public static final int ic_drawer = R.drawable.ic_drawer;
        public static final int splash_gradient = R.drawable.splash_gradient;
    }

    /**
     * Differs from the holder Drawable only in the case of its first letter; the two are separate
     * nested classes, and repetitive_bg is reachable only through this one.
     */
    public static final class drawable {
        public static final int repetitive_bg = R.drawable.repetitive_bg;
    }

    /**
     * First of four view-id holders, with IdResources, Ids and id, all reading R.id; the
     * menu_listview_item and section_header ids share their prefixes with the layouts
     * menu_listview_item and section_header_listview_item listed in Layout.
     */
    public static final class Id {
        public static final int menu_listview_item_icon = R.id.menu_listview_item_icon;
        public static final int menu_listview_item_label = R.id.menu_listview_item_label;
        public static final int name = R.id.name;
        public static final int number = R.id.number;
        public static final int section_header_listview_item_textview = R.id.section_header_listview_item_textview;
    }

    /**
     * View ids whose names match the drawer layout ids and the menu entries backup, restore,
     * settings, help and support; each gives the raw R.id value, the same int a lookup through R
     * would use.
     */
    public static final class IdResources {
        public static final int backup = R.id.backup;
        public static final int close = R.id.close;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int help = R.id.help;
        public static final int left_drawer = R.id.left_drawer;
        public static final int restore = R.id.restore;
        public static final int revert_settings = R.id.revert_settings;
        public static final int right_drawer = R.id.right_drawer;
        public static final int settings = R.id.settings;
        public static final int support = R.id.support;
    }

    /**
     * Keypad and currency view ids: button_0 to button_9, button_00, decimal, delete, ok and
     * cancel, plus the currency button, spinner, toggles and value text; these are distinct R.id
     * fields from numpad0 to numpad9 in id.
     */
    public static final class Ids {
        public static final int button_0 = R.id.button_0;
        public static final int button_00 = R.id.button_00;
        public static final int button_1 = R.id.button_1;
        public static final int button_2 = R.id.button_2;
        public static final int button_3 = R.id.button_3;
        public static final int button_4 = R.id.button_4;
        public static final int button_5 = R.id.button_5;
        public static final int button_6 = R.id.button_6;
        public static final int button_7 = R.id.button_7;
        public static final int button_8 = R.id.button_8;
        public static final int button_9 = R.id.button_9;
        public static final int button_cancel = R.id.button_cancel;
        public static final int button_decimal = R.id.button_decimal;
        public static final int button_del = R.id.button_del;
        public static final int button_ok = R.id.button_ok;
        public static final int currency_button = R.id.currency_button;
        public static final int currency_spinner = R.id.currency_spinner;
        public static final int text_value = R.id.text_value;
        public static final int toggle_eur = R.id.toggle_eur;
        public static final int toggle_gbp = R.id.toggle_gbp;
        public static final int toggle_usd = R.id.toggle_usd;
    }

    /**
     * Lowercase view-id holder; IntroPagerActivityTest finds the pager, the next-page button and
     * the continue button through introPager, btn_next_page and btn_continue here.
     */
    public static final class id {
        public static final int btn_continue = R.id.btn_continue;
        public static final int btn_next_page = R.id.btn_next_page;
        public static final int btn_prev_page = R.id.btn_prev_page;
        public static final int button_dial_ll = R.id.button_dial_ll;
        public static final int cancel = R.id.cancel;
        public static final int description = R.id.description;
        public static final int enter_pass_text = R.id.enter_pass_text;
        public static final int header = R.id.header;
        public static final int introPager = R.id.introPager;
        public static final int lock_image = R.id.lock_image;
        public static final int message = R.id.message;
        public static final int navmenuitem_icon = R.id.navmenuitem_icon;
        public static final int navmenuitem_label = R.id.navmenuitem_label;
        public static final int navmenusection_label = R.id.navmenusection_label;
        public static final int numpad0 = R.id.numpad0;
        public static final int numpad1 = R.id.numpad1;
        public static final int numpad2 = R.id.numpad2;
        public static final int numpad3 = R.id.numpad3;
        public static final int numpad4 = R.id.numpad4;
        public static final int numpad5 = R.id.numpad5;
        public static final int numpad6 = R.id.numpad6;
        public static final int numpad7 = R.id.numpad7;
        public static final int numpad8 = R.id.numpad8;
        public static final int numpad9 = R.id.numpad9;
        public static final int pager_indicator = R.id.pager_indicator;
        public static final int passpoint1_image = R.id.passpoint1_image;
        public static final int passpoint2_image = R.id.passpoint2_image;
        public static final int passpoint3_image = R.id.passpoint3_image;
        public static final int passpoint4_image = R.id.passpoint4_image;
        public static final int passwordimage_header_rl = R.id.passwordimage_header_rl;
        public static final int progress = R.id.progress;
        public static final int send = R.id.send;
        public static final int title = R.id.title;
        public static final int type = R.id.type;
        public static final int update = R.id.update;
        public static final int wv = R.id.wv;
    }

    /**
     * First of four layout holders, with LayoutResources, Layouts and layout, all reading
     * R.layout.
     */
    public static final class Layout {
        public static final int contacts_auto_complete_row = R.layout.contacts_auto_complete_row;
        public static final int dateslider_alt = R.layout.dateslider_alt;
        public static final int dateslider_custom = R.layout.dateslider_custom;
        public static final int menu_listview_item = R.layout.menu_listview_item;
        public static final int section_header_listview_item = R.layout.section_header_listview_item;
    }

    public static final class LayoutResources {
        public static final int activity_drawer_base = R.layout.activity_drawer_base;
        /**
         * Also listed in layout; both fields read R.layout.lvi_base_nav, so either name yields the
         * same identifier.
         */
        public static final int lvi_base_nav = R.layout.lvi_base_nav;
    }

    public static final class Layouts {
        /**
         * The only field of its holder; money_dialog is reachable only as
         * AppResources.Layouts.money_dialog.
         */
        public static final int money_dialog = R.layout.money_dialog;
    }

    /**
     * Holds the lvi_base_nav_section layout next to lvi_base_nav, while LayoutResources holds
     * lvi_base_nav alone.
     */
    public static final class layout {
        public static final int activity_intro = R.layout.activity_intro;
        public static final int lvi_base_nav = R.layout.lvi_base_nav;
        public static final int lvi_base_nav_section = R.layout.lvi_base_nav_section;
        public static final int pin_set = R.layout.pin_set;
        public static final int support_request_activity = R.layout.support_request_activity;
        public static final int update_notification_activity = R.layout.update_notification_activity;
        public static final int webview = R.layout.webview;
    }

    /**
     * Menu identifiers split over two holders: support_request_activity_menu sits only in menu,
     * the three others only here.
     */
    public static final class MenuResources {
        public static final int base_activity_menu = R.menu.base_activity_menu;
        public static final int help_activity_menu = R.menu.help_activity_menu;
        public static final int smart_preferences_activity_menu = R.menu.smart_preferences_activity_menu;
    }

    public static final class menu {
        public static final int support_request_activity_menu = R.menu.support_request_activity_menu;
    }

    /**
     * The largest string holder; skip and to_continue are not listed here and are reachable only
     * through string.
     */
    public static final class StringRes {
        public static final int accept_conditions = R.string.accept_conditions;
        public static final int app_name = R.string.app_name;
        public static final int backup_failed = R.string.backup_failed;
        public static final int backup_restored = R.string.backup_restored;
        public static final int backup_succeed = R.string.backup_succeed;
        public static final int cancel = R.string.cancel;
        public static final int close_app_confirm = R.string.close_app_confirm;
        public static final int conditions_text_long = R.string.conditions_text_long;
        public static final int confirm_delete_backup = R.string.confirm_delete_backup;
        public static final int confirm_password = R.string.confirm_password;
        public static final int confirm_restore_backup = R.string.confirm_restore_backup;
        public static final int confirm_revert_settings = R.string.confirm_revert_settings;
        public static final int dateSliderTitle = R.string.dateSliderTitle;
        public static final int delete = R.string.delete;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int enter_pass_text = R.string.enter_pass_text;
        public static final int enter_pass_text2 = R.string.enter_pass_text2;
        public static final int error = R.string.error;
        public static final int error_could_not_backup_db_to_sd_card = R.string.error_could_not_backup_db_to_sd_card;
        public static final int error_could_not_read_from_sb = R.string.error_could_not_read_from_sb;
        public static final int fax_home = R.string.fax_home;
        public static final int fax_other = R.string.fax_other;
        public static final int fax_work = R.string.fax_work;
        public static final int file_not_found = R.string.file_not_found;
        public static final int help = R.string.help;
        public static final int help_header = R.string.help_header;
        public static final int insecure_passw = R.string.insecure_passw;
        public static final int insecure_passw_msg = R.string.insecure_passw_msg;
        public static final int no = R.string.no;
        public static final int off = R.string.off;
        public static final int okay = R.string.okay;
        public static final int on = R.string.on;
        public static final int panic_message = R.string.panic_message;
        public static final int panic_title = R.string.panic_title;
        public static final int pin_edit = R.string.pin_edit;
        public static final int pin_security = R.string.pin_security;
        public static final int please_confirm = R.string.please_confirm;
        public static final int please_wait = R.string.please_wait;
        public static final int restore = R.string.restore;
        public static final int select_email_app = R.string.select_email_app;
        public static final int support = R.string.support;
        public static final int support_app_name = R.string.support_app_name;
        public static final int title_ad_telradex_solutions = R.string.title_ad_telradex_solutions;
        public static final int title_app_update = R.string.title_app_update;
        public static final int update = R.string.update;
        public static final int update_available_dialog = R.string.update_available_dialog;
        public static final int webview_cannot_load_url = R.string.webview_cannot_load_url;
        public static final int yes = R.string.yes;
    }

    /**
     * Shares accept_conditions and conditions_text_long with StringRes; both read the same
     * R.string fields, so the two spellings give equal ints.
     */
    public static final class string {
        public static final int accept_conditions = R.string.accept_conditions;
        public static final int conditions_text_long = R.string.conditions_text_long;
        public static final int skip = R.string.skip;
        public static final int to_continue = R.string.to_continue;
    }
}
