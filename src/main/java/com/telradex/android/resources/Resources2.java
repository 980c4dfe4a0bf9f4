/*
 * Gathers Android resource identifiers into nested holder classes, one per resource kind, so other
 * code can write Resources2.LayoutRes.x or Resources2.IdRes.x instead of reaching into generated R
 * classes. R is used unqualified with no import, so it resolves to the R class of this same
 * package. Some strings, dimensions and integers and the one style read com.actionbarsherlock.R
 * instead. There are no methods and no mutable state, and the holders are independent, so no call
 * order applies. Every constant is a plain int, so the compiler cannot tell a layout ID from a
 * view or string ID.
 */
package com.telradex.android.resources;

/** Secondary resource identifiers, grouped by resource type. */
public final class Resources2
{

    /**
     * Holds layout resource IDs, the kind of value Android's setContentView and
     * LayoutInflater.inflate take. Every entry, including those under the AppCompat heading, reads
     * R.layout of this package and never com.actionbarsherlock.R. Each field name equals its
     * layout name, so renaming a layout file breaks compilation here until the right-hand side is
     * changed to match.
     */
    public static final class LayoutRes {

        // Date/time picker (DateSlider)
        public static final int date_time_dialog = R.layout.date_time_dialog;
        /**
         * The plain picker layouts and the dateslider_ family below are separate resources that
         * only share a heading. Which view IDs each layout holds is set by its XML, not by this
         * class; the IDs themselves are listed under the same heading in IdRes.
         */
        public static final int datetimepicker = R.layout.datetimepicker;
        public static final int datepicker = R.layout.datepicker;
        public static final int timepicker = R.layout.timepicker;
        public static final int dialogtitle = R.layout.dialogtitle;
        /**
         * The suffixes alt, custom, datetime, default, monthyear and time line up by name with the
         * select button IDs in IdRes, such as alternativeDateSelectButton and
         * customDateSelectButton. No code here ties a button to a layout, so renaming one side
         * does not rename the other.
         */
        public static final int dateslider_alt = R.layout.dateslider_alt;
        public static final int dateslider_custom = R.layout.dateslider_custom;
        public static final int dateslider_datetime = R.layout.dateslider_datetime;
        public static final int dateslider_default = R.layout.dateslider_default;
        public static final int dateslider_demo = R.layout.dateslider_demo;
        public static final int dateslider_dialogbuttons = R.layout.dateslider_dialogbuttons;
        public static final int dateslider_monthyear = R.layout.dateslider_monthyear;
        public static final int dateslider_simple_main = R.layout.dateslider_simple_main;
        public static final int dateslider_time = R.layout.dateslider_time;

        /** Drawer base layout */
        public static final int activity_drawer_base = R.layout.activity_drawer_base;

        // Intro
        public static final int activity_intro = R.layout.activity_intro;
        /**
         * IdRes lists introPager, btn_prev_page, btn_next_page, pager_indicator and img_background
         * under its own Intro heading. Whether each of them sits in this page layout or in
         * activity_intro is decided by the XML, not here.
         */
        public static final int frg_simple_intro_page = R.layout.frg_simple_intro_page;

        // In-app billing
        public static final int inapp_features = R.layout.inapp_features;

        /**
         * These shop layouts share the iab_simple_shop stem with
         * IntegerRes.iab_simple_shop_num_columns, DimenRes.iab_simple_shop_item_spacing and
         * MenuRes.menu_iab_simple_shop. All four read this package's R, but they sit in separate
         * holders, and nothing keeps them in step.
         */
        public static final int activity_simple_iab_shop = R.layout.activity_simple_iab_shop;
        public static final int view_simple_in_app_item = R.layout.view_simple_in_app_item;

        /**
         * From here to the AppCompat heading the entries have no group comment, but each still
         * maps one to one to a layout of the same name. edit_payload here and
         * StringRes.edit_payload are different resource kinds with equal names. Because both are
         * plain ints, passing one where the other belongs compiles and only goes wrong at run
         * time.
         */
        public static final int authenticate = R.layout.authenticate;
        public static final int blocked = R.layout.blocked;
        public static final int edit_payload = R.layout.edit_payload;
        public static final int item_row = R.layout.item_row;
        public static final int lvi_abs_sortable = R.layout.lvi_abs_sortable;
        public static final int lvi_abs_sortable_edit = R.layout.lvi_abs_sortable_edit;
        public static final int lvi_base_nav = R.layout.lvi_base_nav;
        public static final int lvi_base_nav_section = R.layout.lvi_base_nav_section;
        public static final int menu_listview_item = R.layout.menu_listview_item;
        public static final int money_dialog = R.layout.money_dialog;
        public static final int pin_set = R.layout.pin_set;
        public static final int section_header_listview_item = R.layout.section_header_listview_item;
        /**
         * The update strings in StringRes (update_available_dialog, title_app_update, update) and
         * IdRes.update are separate from this layout. The holder a caller names decides which of
         * the same-named resources it gets.
         */
        public static final int update_notification_activity = R.layout.update_notification_activity;

        // AppCompat layouts
        public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        /**
         * Despite the AppCompat heading, these layouts are looked up in this package's R.layout,
         * unlike the AppCompat strings and dimensions further down, which read
         * com.actionbarsherlock.R. Each name must therefore exist as a field of this package's
         * R.layout, or this class does not compile.
         */
        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public static final int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;
        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;

        public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;

        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;

        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;

        public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;

        /**
         * The four abc_screen_ layouts are independent entries. IdRes lists action_bar_root,
         * decor_content_parent, action_bar_activity_content and split_action_bar among its
         * AppCompat ids, and those also read this package's R.id.
         */
        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;

        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = R.layout.abc_search_view;
        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        /**
         * The three select_dialog_ entries lack the abc_ prefix of their neighbours but read
         * R.layout in the same way. The prefix in a field name plays no part in the lookup; only
         * the right-hand side does.
         */
        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        /**
         * LayoutRes.webview and IdRes.wv are different resource kinds. findViewById expects an ID
         * from R.id, so passing this layout ID there does not locate a view, even though it
         * compiles.
         */
        public static final int webview = R.layout.webview;
        /**
         * billing_not_supported is a layout, while StringRes holds billing_not_supported_title and
         * billing_not_supported_message. The layout is inflated and the strings are read through
         * getString, and nothing here makes sure they are used together.
         */
        public static final int billing_not_supported = R.layout.billing_not_supported;
        public static final int support_request_activity = R.layout.support_request_activity;
        public static final int contacts_auto_complete_row = R.layout.contacts_auto_complete_row;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        /**
         * IdRes lists notification IDs such as action0, cancel_action, chronometer, media_actions,
         * right_icon and notification_main_column, and DimenRes lists notification_ sizes. These
         * layouts read this package's R, while those dimensions read com.actionbarsherlock.R, so
         * the two sets resolve against different generated classes.
         */
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_media_action = R.layout.notification_media_action;
        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
        public static final int notification_template_media = R.layout.notification_template_media;
        public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;

        // Scan screens and providers
        public static final int activity_storage_access_framework_template_editor = R.layout.activity_storage_access_framework_template_editor;
        /**
         * Related names appear in other holders: provider_ strings in StringRes and logo_
         * drawables in DrawableResources. Each holder is a separate list, so adding an entry to
         * one holder does not add it to the others.
         */
        public static final int fax_provider_credentials_editor = R.layout.fax_provider_credentials_editor;
        public static final int fax_provider_selection_activity = R.layout.fax_provider_selection_activity;
        public static final int scan_provider_registration = R.layout.scan_provider_registration;
        public static final int timesheet_provider_credentials_editor = R.layout.timesheet_provider_credentials_editor;
        /**
         * The four wizard_ layouts are independent IDs. Their listing order here encodes no step
         * sequence and has no effect on their values.
         */
        public static final int wizard_complete_activity = R.layout.wizard_complete_activity;
        public static final int wizard_file_directory_activity = R.layout.wizard_file_directory_activity;
        public static final int wizard_mail_client_activity = R.layout.wizard_mail_client_activity;
        public static final int wizard_sync_client_activity = R.layout.wizard_sync_client_activity;
    }

    /**
     * Holds view IDs, the kind findViewById takes and that menu item or click checks compare
     * against. All entries read this package's R.id, including the AppCompat block. Most field
     * names equal their resource names. The exceptions are editEmailAddress, editPassword,
     * checkBoxRemember, shopItems and purchaseInfo: to trace one of those back to a layout, search
     * for the name on the right-hand side instead.
     */
    public static final class IdRes {

        // Date/time picker (DateSlider)
        public static final int DateTimeDialog = R.id.DateTimeDialog;
        /**
         * The capitalised DateTimePicker IDs are different R.id names from the camelCase
         * dateSlider ones below. Java field names are case-sensitive, so IdRes.DatePicker and the
         * layout LayoutRes.datepicker are distinct constants of different resource kinds.
         */
        public static final int DateTimePicker = R.id.DateTimePicker;
        public static final int ControlButtons = R.id.ControlButtons;
        public static final int SetDateTime = R.id.SetDateTime;
        public static final int ResetDateTime = R.id.ResetDateTime;
        public static final int CancelDialog = R.id.CancelDialog;
        public static final int DatePicker = R.id.DatePicker;
        public static final int TimePicker = R.id.TimePicker;
        public static final int SwitchToDate = R.id.SwitchToDate;
        public static final int SwitchToTime = R.id.SwitchToTime;
        public static final int ViewSwitchButtons = R.id.ViewSwitchButtons;
        public static final int DateTimePickerVS = R.id.DateTimePickerVS;

        /**
         * These dateSlider view IDs are distinct from IdRes.button_ok, button_cancel and cancel
         * further down. A click handler must compare against the ID its layout actually declares.
         */
        public static final int dateSliderContainer = R.id.dateSliderContainer;
        public static final int timeLabeler = R.id.timeLabeler;
        public static final int dateSliderTitleText = R.id.dateSliderTitleText;
        public static final int selectedDateLabel = R.id.selectedDateLabel;
        public static final int dateSliderOkButton = R.id.dateSliderOkButton;
        public static final int dateSliderCancelButton = R.id.dateSliderCancelButton;
        public static final int dateSliderButLayout = R.id.dateSliderButLayout;
        public static final int alternativeDateSelectButton = R.id.alternativeDateSelectButton;
        public static final int customDateSelectButton = R.id.customDateSelectButton;
        /**
         * The dateTime05, dateTime20 and dateTime60 select buttons differ only by the number in
         * their names. This class gives those numbers no meaning; it only maps each name to its
         * own R.id entry.
         */
        public static final int dateTime05SelectButton = R.id.dateTime05SelectButton;
        public static final int dateTime20SelectButton = R.id.dateTime20SelectButton;
        public static final int dateTime60SelectButton = R.id.dateTime60SelectButton;
        public static final int dateTimeSelectButton = R.id.dateTimeSelectButton;
        public static final int defaultDateLimitSelectButton = R.id.defaultDateLimitSelectButton;
        public static final int defaultDateSelectButton = R.id.defaultDateSelectButton;
        public static final int monthYearDateSelectButton = R.id.monthYearDateSelectButton;
        public static final int timeLimitSelectButton = R.id.timeLimitSelectButton;
        public static final int timeSelectButton = R.id.timeSelectButton;

        /**
         * linearLayoutDesc, like linearLayout1 and imageView1 further down, has a generic name.
         * What it wraps is decided by the layout that declares it.
         */
        public static final int linearLayoutDesc = R.id.linearLayoutDesc;

        /**
         * The field is called editEmailAddress but reads R.id.input, so a search of the layouts
         * for editEmailAddress finds nothing. Look for the id input instead.
         */
        public static final int editEmailAddress = R.id.input;
        /**
         * editPassword reads R.id.password, the same field that IdRes.password reads under the
         * scan-provider heading. The two constants are therefore always equal, and either one
         * matches a view declared with that ID.
         */
        public static final int editPassword= R.id.password;

        /**
         * logo, logoSlim and logoGroup are view IDs, unrelated to the logo drawables in
         * DrawableResources. A view ID passed to a drawable lookup does not resolve to an image.
         */
        public static final int logo = R.id.logo;
        public static final int logoSlim = R.id.logoSlim;
        /**
         * downButton and upButton are separate entries from the AppCompat up and home IDs further
         * down this class.
         */
        public static final int downButton = R.id.downButton;
        public static final int upButton = R.id.upButton;

        /**
         * checkBoxRemember reads R.id.checkbox_remember, so the field and the resource differ in
         * case and wording. That resource is also separate from IdRes.checkbox and IdRes.checkBox,
         * each of which is its own R.id entry below.
         */
        public static final int checkBoxRemember = R.id.checkbox_remember;

        public static final int item_choices = R.id.item_choices;

        // Intro
        public static final int introPager = R.id.introPager;
        /**
         * btn_prev_page and btn_next_page are separate from the wizard's backbtn and nextbtn
         * further down. Each screen has to use the pair its own layout declares.
         */
        public static final int btn_prev_page = R.id.btn_prev_page;
        public static final int pager_indicator = R.id.pager_indicator;
        public static final int btn_next_page = R.id.btn_next_page;
        public static final int img_background = R.id.img_background;

        /**
         * drawer_layout, content_frame, left_drawer and right_drawer share the drawer heading only
         * by name. LayoutRes.activity_drawer_base is the drawer layout listed, but which of these
         * IDs it declares is up to its XML.
         */
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int content_frame = R.id.content_frame;
        public static final int left_drawer = R.id.left_drawer;
        public static final int right_drawer = R.id.right_drawer;

        public static final int logoGroup = R.id.logoGroup;

        // In-app billing
        public static final int billing_supported = R.id.billing_supported;
        public static final int item_name = R.id.item_name;
        public static final int item_quantity = R.id.item_quantity;
        public static final int lviLayout = R.id.lviLayout;
        public static final int log = R.id.log;
        public static final int owned_items = R.id.owned_items;
        public static final int billing_message = R.id.billing_message;
        public static final int buy_button = R.id.buy_button;

        public static final int border_layout = R.id.border_layout;

        /**
         * shopItems and purchaseInfo are camelCase names for R.id.shop_items and
         * R.id.purchase_info. The snake_case names are the ones that appear in layout XML.
         */
        public static final int shopItems = R.id.shop_items;

        public static final int purchaseInfo = R.id.purchase_info;
        public static final int price = R.id.price;

        // AppCompat ids
        public static final int action_bar = R.id.action_bar;
        /**
         * As with the AppCompat layouts, these IDs come from this package's R.id rather than
         * com.actionbarsherlock.R. Each name must exist there for this class to compile.
         */
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        /**
         * alertTitle is the only camelCase name in this otherwise snake_case run. Names follow the
         * resources exactly as declared, without renaming.
         */
        public static final int alertTitle = R.id.alertTitle;

        /**
         * checkbox here and checkBox in the ungrouped run further down are separate fields that
         * differ only in case. Pick them by the exact ID the layout uses.
         */
        public static final int checkbox = R.id.checkbox;
        public static final int content = R.id.content;

        public static final int decor_content_parent = R.id.decor_content_parent;

        public static final int edit_query = R.id.edit_query;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        /**
         * This home reads this package's R.id. It is a separate constant from the platform's
         * android.R.id.home and does not refer to it.
         */
        public static final int home = R.id.home;
        public static final int image = R.id.image;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int submit_area = R.id.submit_area;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int support = R.id.support;

        /**
         * The run from action0 to wrap_content is kept in alphabetical order. The order has no
         * effect on the values; each entry is simply the R.id field of the same name.
         */
        public static final int action0 = R.id.action0;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int always = R.id.always;
        public static final int beginning = R.id.beginning;
        public static final int bottom = R.id.bottom;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int cancel_action = R.id.cancel_action;
        public static final int chronometer = R.id.chronometer;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int disableHome = R.id.disableHome;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int ifRoom = R.id.ifRoom;
        public static final int info = R.id.info;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int media_actions = R.id.media_actions;
        public static final int message = R.id.message;
        public static final int middle = R.id.middle;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int parentPanel = R.id.parentPanel;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int spacer = R.id.spacer;
        /**
         * src_atop, src_in and src_over, like add and multiply below, share names with PorterDuff
         * modes. Here they are plain ints from R.id and cannot be passed where a PorterDuff.Mode
         * is expected.
         */
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int tabMode = R.id.tabMode;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int withText = R.id.withText;
        public static final int wrap_content = R.id.wrap_content;

        // webview
        public static final int wv = R.id.wv;

        /**
         * add and multiply are set apart from src_atop, src_in and src_over only by their position
         * in the class. All five are R.id values.
         */
        public static final int add = R.id.add;
        public static final int multiply = R.id.multiply;

        public static final int close = R.id.close;
        public static final int invisible_image = R.id.invisible_image;
        public static final int lock_image = R.id.lock_image;

        /**
         * StringRes also has an entry named enter_pass_text; that one is the text and this one is
         * the view. TextView.setText(int) with this view ID still compiles because both are int,
         * but it looks the value up as a string resource and throws Resources.NotFoundException
         * when none matches.
         */
        public static final int enter_pass_text = R.id.enter_pass_text;

        // PIN pad
        public static final int backspace = R.id.backspace;
        /**
         * buttonandimage_Header_rl and passwordimage_header_rl differ in the case of Header. The
         * names are used exactly as the resources declare them.
         */
        public static final int buttonandimage_Header_rl = R.id.buttonandimage_Header_rl;
        public static final int button_dial_ll = R.id.button_dial_ll;
        /**
         * Only ll_0, ll_1, ll_4 and ll_7 exist in this group. Any other ll_ number needs a new
         * field here as well as a view in the layout.
         */
        public static final int ll_0 = R.id.ll_0;
        public static final int ll_1 = R.id.ll_1;
        public static final int ll_4 = R.id.ll_4;
        public static final int ll_7 = R.id.ll_7;
        /**
         * numpad0 to numpad9 are ten separate fields with no array form. Code that wants them
         * indexed by digit has to build its own mapping from these constants.
         */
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
        /**
         * passpoint1 to passpoint4 and passrect1 to passrect4 give four fields of each kind. Each
         * passpoint is matched to a passrect only by the number in its name.
         */
        public static final int passpoint1_image = R.id.passpoint1_image;
        public static final int passpoint2_image = R.id.passpoint2_image;
        public static final int passpoint3_image = R.id.passpoint3_image;
        public static final int passpoint4_image = R.id.passpoint4_image;
        public static final int passrect1_image = R.id.passrect1_image;
        public static final int passrect2_image = R.id.passrect2_image;
        public static final int passrect3_image = R.id.passrect3_image;
        public static final int passrect4_image = R.id.passrect4_image;
        public static final int passwordimage_header_rl = R.id.passwordimage_header_rl;

        // Money dialog
        public static final int button_0 = R.id.button_0;
        /**
         * The money dialog's digit keys are button_0 to button_9, plus button_00, button_decimal
         * and button_del. button_00 is its own key rather than part of the 0 to 9 run, and as with
         * the numpad there is no indexed form.
         */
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
        /**
         * button_cancel and button_ok belong to this dialog. They are separate from IdRes.cancel,
         * dateSliderCancelButton and the AppCompat buttonPanel.
         */
        public static final int button_cancel = R.id.button_cancel;
        public static final int button_decimal = R.id.button_decimal;
        public static final int button_del = R.id.button_del;
        public static final int button_ok = R.id.button_ok;
        /**
         * currency_button, currency_spinner and the three toggle_ IDs are all defined side by
         * side. Which of them a given money_dialog layout declares is up to its XML, and
         * findViewById returns null for any that are absent.
         */
        public static final int currency_button = R.id.currency_button;
        public static final int currency_spinner = R.id.currency_spinner;
        public static final int text_value = R.id.text_value;
        /**
         * The currency toggles are fixed fields. Adding a currency needs a new field here as well
         * as a new view in the layout.
         */
        public static final int toggle_eur = R.id.toggle_eur;
        public static final int toggle_gbp = R.id.toggle_gbp;
        public static final int toggle_usd = R.id.toggle_usd;

        /**
         * This ungrouped run has common names such as cancel, help, number, type and update that
         * also appear in StringRes. The holder, not the name, decides which resource kind a caller
         * gets.
         */
        public static final int cancel = R.id.cancel;
        public static final int checkBox = R.id.checkBox;
        public static final int description = R.id.description;
        public static final int header = R.id.header;
        public static final int help = R.id.help;
        public static final int imageView1 = R.id.imageView1;
        public static final int imageView2 = R.id.imageView2;
        public static final int image_container = R.id.image_container;
        public static final int linearLayout1 = R.id.linearLayout1;
        public static final int lviAbsSortEditLayout = R.id.lviAbsSortEditLayout;
        public static final int menu_listview_item_icon = R.id.menu_listview_item_icon;
        public static final int menu_listview_item_label = R.id.menu_listview_item_label;
        public static final int moveRegulator = R.id.moveRegulator;
        public static final int name = R.id.name;
        public static final int navmenuitem_icon = R.id.navmenuitem_icon;
        public static final int navmenuitem_label = R.id.navmenuitem_label;
        public static final int navmenusection_label = R.id.navmenusection_label;
        public static final int number = R.id.number;
        /**
         * onButton, offButton, their two Group IDs and pauseButton are five independent entries.
         * Any grouping among them comes from the layout, not from this class.
         */
        public static final int offButton = R.id.offButton;
        public static final int offButtonGroup = R.id.offButtonGroup;
        public static final int onButton = R.id.onButton;
        public static final int onButtonGroup = R.id.onButtonGroup;
        public static final int pauseButton = R.id.pauseButton;
        public static final int payload_text = R.id.payload_text;
        public static final int progress = R.id.progress;
        public static final int section_header_listview_item_textview = R.id.section_header_listview_item_textview;
        public static final int send = R.id.send;
        public static final int status_container = R.id.status_container;
        public static final int subtitle = R.id.subtitle;
        public static final int textView1 = R.id.textView1;
        public static final int type = R.id.type;
        public static final int update = R.id.update;

        /**
         * backup, restore, settings and revert_settings also exist in StringRes under the same
         * names; these are the R.id values. Mixing the two up compiles without error, because both
         * holders use plain int.
         */
        public static final int backup = R.id.backup;
        public static final int restore = R.id.restore;
        public static final int settings = R.id.settings;
        public static final int revert_settings = R.id.revert_settings;

        // Scan screens and providers
        public static final int accept_conditions = R.id.accept_conditions;
        /**
         * Each form field (firstname, lastname, address1, address2, zipcode, city, country, email,
         * phonenr, username, password) has exactly one constant. The navigation IDs backbtn,
         * nextbtn, skipbtn and completebtn follow the same one-to-one pattern.
         */
        public static final int accept_privacy = R.id.accept_privacy;
        public static final int add_scanned_page = R.id.add_scanned_page;
        public static final int add_whiteboard_page = R.id.add_whiteboard_page;
        public static final int address1 = R.id.address1;
        public static final int address2 = R.id.address2;
        public static final int backbtn = R.id.backbtn;
        public static final int city = R.id.city;
        public static final int completebtn = R.id.completebtn;
        public static final int country = R.id.country;
        public static final int coupon = R.id.coupon;
        public static final int credit_value = R.id.credit_value;
        public static final int date_picker_button = R.id.date_picker_button;
        public static final int directory_et = R.id.directory_et;
        public static final int directorytv = R.id.directorytv;
        public static final int document_date = R.id.document_date;
        public static final int downloadConditions = R.id.downloadConditions;
        public static final int email = R.id.email;
        public static final int firstname = R.id.firstname;
        public static final int fullscreen_listview = R.id.fullscreen_listview;
        public static final int lastname = R.id.lastname;
        public static final int mailercontainer = R.id.mailercontainer;
        public static final int mailericon = R.id.mailericon;
        public static final int mailertv = R.id.mailertv;
        public static final int mandant = R.id.mandant;
        public static final int money_button = R.id.money_button;
        public static final int nextbtn = R.id.nextbtn;
        public static final int oi_button = R.id.oi_button;
        /**
         * This and editPassword both read R.id.password. Changing that view's ID in the XML
         * therefore moves both constants at once.
         */
        public static final int password = R.id.password;
        public static final int phonenr = R.id.phonenr;
        public static final int promoText = R.id.promoText;
        public static final int showPrivacy = R.id.showPrivacy;
        public static final int skipbtn = R.id.skipbtn;
        public static final int synccontainer = R.id.synccontainer;
        public static final int test = R.id.test;
        public static final int username = R.id.username;
        public static final int zipcode = R.id.zipcode;
    }

    /**
     * Holds string resource IDs, the kind getString, TextView.setText(int) and
     * Toast.makeText(Context, int, int) take. Most read this package's R.string; the AppCompat
     * block reads com.actionbarsherlock.R.string, so those names must exist in that class instead.
     * The text itself, including any format placeholders, lives in the string resources and not
     * here.
     */
    public static final class StringRes {

        /**
         * error, error_message and error_config further down are three separate resources. Each
         * call site picks one by field, and none falls back to another.
         */
        public static final int warning = R.string.warning;
        public static final int error = R.string.error;

        /**
         * The update text entries relate to LayoutRes.update_notification_activity only by name.
         * Here update is text, whereas IdRes.update is a view.
         */
        public static final int update_available_dialog = R.string.update_available_dialog;
        public static final int title_app_update = R.string.title_app_update;
        public static final int update = R.string.update;

        public static final int about = R.string.about;
        public static final int app_version = R.string.app_version;
        public final static int buy_app =             R.string.buy_app;
        public static final int to_continue = R.string.to_continue;
        // Menu
        public static final int menu = R.string.menu;
        public static final int options = R.string.options;
        public static final int settings = R.string.settings;
        public static final int settings_cleared = R.string.settings_cleared;

        // Backup & restore
        public static final int backup = R.string.backup;
        /**
         * Backup messages are spread across the class: backup_restored, backup_failed and
         * confirm_restore_backup come much later. Search the whole holder before adding one, since
         * a second field with the same name does not compile.
         */
        public static final int backup_succeed = R.string.backup_succeed;
        public static final int restore = R.string.restore;
        public static final int revert_settings = R.string.revert_settings;

        // E-mail and crash reports
        public static final int problem_description = R.string.problem_description;
        /**
         * error_could_not_backup_db_to_sd_card sits under the e-mail heading despite its name.
         * Headings in this class are comments only and have no effect.
         */
        public static final int error_could_not_backup_db_to_sd_card = R.string.error_could_not_backup_db_to_sd_card;
        public static final int email = R.string.email;
        public static final int select_email_app = R.string.select_email_app;
        /**
         * The crash_ strings form separate sets for a notification, a dialog and a toast. Each is
         * its own resource, and renaming any of them in XML breaks compilation here.
         */
        public static final int crash_notif_ticker_text = R.string.crash_notif_ticker_text;
        public static final int crash_notif_title = R.string.crash_notif_title;
        public static final int crash_notif_text = R.string.crash_notif_text;
        public static final int crash_dialog_title = R.string.crash_dialog_title;
        public static final int crash_dialog_text = R.string.crash_dialog_text;
        public static final int crash_dialog_comment_prompt = R.string.crash_dialog_comment_prompt;
        public static final int crash_dialog_ok_toast = R.string.crash_dialog_ok_toast;
        public static final int crash_toast_text = R.string.crash_toast_text;

        /**
         * send exists both here and in IdRes; this one is the string.
         */
        public static final int send = R.string.send;

        // Support request
        public static final int support = R.string.support;
        /**
         * support_email is only an int ID like every other field here. Whatever text it names
         * comes from the string resources at run time.
         */
        public static final int support_app_name = R.string.support_app_name;
        public static final int support_body = R.string.support_body;
        public static final int support_email = R.string.support_email;
        public static final int support_header = R.string.support_header;
        public static final int support_types_prompt = R.string.support_types_prompt;

        public static final int confirm_revert_settings = R.string.confirm_revert_settings;

        public static final int file_not_found =  R.string.file_not_found;

        // Help
        public static final int help = R.string.help;
        public static final int help_header = R.string.help_header;

        // Menu items
        public static final int exit =  R.string.exit;

        // In-app purchase notifications
        public static final int iab_error_message_item_already_owned = R.string.iab_error_message_item_already_owned;
        /**
         * buy sits between the iab error messages, but its position groups it with nothing. It is
         * an independent string ID.
         */
        public static final int buy = R.string.buy;
        public static final int iab_error_message_item_not_owned = R.string.iab_error_message_item_not_owned;
        public static final int iab_error_message_verification_failed = R.string.iab_error_message_verification_failed;

        /**
         * The android_test_ entries are ordinary string IDs. This class gives them no special
         * handling, and their text is whatever the resources define.
         */
        public static final int android_test_purchased = R.string.android_test_purchased;
        public static final int android_test_canceled = R.string.android_test_canceled;
        public static final int android_test_refunded = R.string.android_test_refunded;
        public static final int iab_error_message_item_unavailable = R.string.iab_error_message_item_unavailable;
        public static final int android_test_item_unavailable = R.string.android_test_item_unavailable;

        // pass
        public static final int enter_pass_text = R.string.enter_pass_text;
        /**
         * enter_pass_text and enter_pass_text2 are separate strings. IdRes.enter_pass_text is the
         * view ID with the same name.
         */
        public static final int enter_pass_text2 = R.string.enter_pass_text2;

        // PIN / password
        public static final int insecure_passw =  R.string.insecure_passw;
        public static final int insecure_passw_msg =  R.string.insecure_passw_msg;
        public static final int lastwarningforpin =  R.string.lastwarningforpin;
        /**
         * panic_title and panic_message, like insecure_passw and insecure_passw_msg, come as title
         * and message pairs. Nothing links the two halves of a pair, so renaming one leaves the
         * other untouched.
         */
        public static final int panic_title =  R.string.panic_title;
        public static final int panic_message =  R.string.panic_message;
        public static final int pin_edit =  R.string.pin_edit;
        public static final int pin_security =  R.string.pin_security;
        public static final int please_confirm =  R.string.please_confirm;
        public static final int confirm_password =  R.string.confirm_password;
        /**
         * please_wait here and wait at the end of this class are distinct resources.
         */
        public static final int please_wait =  R.string.please_wait;

        // Date/time slider titles
        public static final int dateSliderTitle = R.string.dateSliderTitle;
        /**
         * The slider titles and set_date/set_time are text IDs. They are separate from
         * LayoutRes.dialogtitle, which is a layout.
         */
        public static final int timeSliderTitle = R.string.timeSliderTitle;
        public static final int dateTimeSliderTitle = R.string.dateTimeSliderTitle;
        public static final int set_date = R.string.set_date;
        public static final int set_time = R.string.set_time;

        /**
         * light_version and pro_version are plain string IDs. This class holds no flag that says
         * which variant is running.
         */
        public static final int light_version = R.string.light_version;
        public static final int pro_version = R.string.pro_version;

        // Resources vom Marktplatz bzw. Inapp
        public static final int items_for_sale = R.string.items_for_sale;
        /**
         * These marketplace strings are text only. No purchase or ownership state is held in this
         * class.
         */
        public static final int items_you_own = R.string.items_you_own;
        public static final int inapp_message_general = R.string.inapp_message_general;
        public static final int inapp_message_required = R.string.inapp_message_required;
        public static final int recent_transactions = R.string.recent_transactions;
        public static final int inapp_features = R.string.inapp_features;
        /**
         * Each inapp_feature_ entry comes as a name and _desc pair, so adding a feature means
         * adding both fields. No list here enumerates the features.
         */
        public static final int inapp_feature_backup = R.string.inapp_feature_backup;
        public static final int inapp_feature_backup_desc = R.string.inapp_feature_backup_desc;
        public static final int inapp_feature_reporting = R.string.inapp_feature_reporting;
        public static final int inapp_feature_reporting_desc = R.string.inapp_feature_reporting_desc;
        public static final int inapp_feature_gps_reminder = R.string.inapp_feature_gps_reminder;
        public static final int inapp_feature_gps_reminder_desc = R.string.inapp_feature_gps_reminder_desc;

        public static final int inapp_feature_lunch_break = R.string.inapp_feature_lunch_break;
        public static final int inapp_feature_lunch_break_desc = R.string.inapp_feature_lunch_break_desc;

        public static final int inapp_feature_budget_and_time_estimate = R.string.inapp_feature_budget_and_time_estimate;
        public static final int inapp_feature_budget_and_time_estimate_desc = R.string.inapp_feature_budget_and_time_estimate_desc;
        public static final int inapp_feature_time_rounding = R.string.inapp_feature_time_rounding;
        public static final int inapp_feature_time_rounding_desc = R.string.inapp_feature_time_rounding_desc;
        public static final int inapp_feature_google_calendar_sync = R.string.inapp_feature_google_calendar_sync;
        public static final int inapp_feature_google_calendar_sync_desc = R.string.inapp_feature_google_calendar_sync_desc;
        public static final int inapp_feature_archiving = R.string.inapp_feature_archiving;
        public static final int inapp_feature_archiving_desc = R.string.inapp_feature_archiving_desc;
        public static final int learn_more = R.string.learn_more;
        public static final int select_item = R.string.select_item;

        // Featured Apps
        public static final int title_ad_telradex_fax = R.string.title_ad_telradex_fax;
        /**
         * The title_ad_ strings are independent entries, one per field. No collection groups them,
         * so each is referenced by name.
         */
        public static final int title_ad_telradex_scan = R.string.title_ad_telradex_scan;
        public static final int title_ad_telradex_timesheet = R.string.title_ad_telradex_timesheet;
        public static final int title_ad_telradex_solutions = R.string.title_ad_telradex_solutions;
        public static final int title_ad_telradex_belegtransfer = R.string.title_ad_telradex_belegtransfer;

        public static final int app_name = R.string.app_name;
        public static final int close_app_confirm = R.string.close_app_confirm;
        public static final int close = R.string.close;
        public static final int more_notifications = R.string.more_notifications;

        // GCM
        public static final int options_unregister = R.string.options_unregister;
        /**
         * options_register, options_unregister and already_registered are text only. No
         * registration state is stored in this class.
         */
        public static final int options_register = R.string.options_register;
        public static final int already_registered = R.string.already_registered;

        /**
         * The gcm_ and server_ strings are independent resources. Pairings such as registered and
         * unregistered exist only by name.
         */
        public static final int gcm_error = R.string.gcm_error;
        public static final int gcm_recoverable_error = R.string.gcm_recoverable_error;
        public static final int gcm_registered = R.string.gcm_registered;
        public static final int gcm_unregistered = R.string.gcm_unregistered;
        public static final int gcm_deleted = R.string.gcm_deleted;
        public static final int options_clear = R.string.options_clear;
        public static final int server_registered = R.string.server_registered;
        public static final int server_unregistered = R.string.server_unregistered;
        public static final int gcm_message = R.string.gcm_message;
        public static final int server_registering = R.string.server_registering;
        public static final int server_unregister_error = R.string.server_unregister_error;
        public static final int server_register_error = R.string.server_register_error;
        /**
         * cannot_connect_title and cannot_connect_message form a title and message pair. Like the
         * other pairs here, each half is its own field.
         */
        public static final int cannot_connect_title = R.string.cannot_connect_title;
        public static final int cannot_connect_message = R.string.cannot_connect_message;

        /**
         * help_url names a string resource, so the address is read from resources through this ID
         * rather than written in this class.
         */
        public static final int webview_cannot_load_url = R.string.webview_cannot_load_url;
        public static final int help_url = R.string.help_url;
        public static final int skip = R.string.skip;

        /**
         * These error_ names, error_could_not_read_from_sb among them, must match their resources
         * exactly on the right-hand side. The field name on the left could differ, as
         * IdRes.editEmailAddress shows.
         */
        public static final int error_no_sd_mounted = R.string.error_no_sd_mounted;
        public static final int error_could_not_download_file = R.string.error_could_not_download_file;
        public static final int error_could_not_write_to_sd = R.string.error_could_not_write_to_sd;
        public static final int error_could_not_read_from_sb = R.string.error_could_not_read_from_sb;
        public static final int error_invalid_url = R.string.error_invalid_url;
        public static final int error_message = R.string.error_message;
        /**
         * okay, delete and cancel sit next to yes and no below. StringRes.cancel is text, while
         * IdRes.cancel is a view.
         */
        public static final int okay = R.string.okay;
        public static final int error_could_not_delete_db = R.string.error_could_not_delete_db;
        public static final int db_clear_succeed = R.string.db_clear_succeed;
        public static final int delete = R.string.delete;
        public static final int cancel = R.string.cancel;

        public static final int yes = R.string.yes;
        public static final int no = R.string.no;

        public static final int confirm_delete_backup = R.string.confirm_delete_backup;
        public static final int backup_restored = R.string.backup_restored;
        public static final int backup_failed = R.string.backup_failed;
        public static final int confirm_restore_backup = R.string.confirm_restore_backup;
        /**
         * fax_other and fax_work are one set with fax_home, which sits further down. Searching for
         * fax_ finds all three.
         */
        public static final int fax_other = R.string.fax_other;
        public static final int fax_work = R.string.fax_work;
        /**
         * StringRes.accept_conditions is the text and IdRes.accept_conditions is the view. They
         * share a name but are different resource kinds.
         */
        public static final int conditions_text_long = R.string.conditions_text_long;
        public static final int accept_conditions = R.string.accept_conditions;
        public static final int on = R.string.on;
        public static final int off = R.string.off;
        public static final int confirm_delete_database = R.string.confirm_delete_database;

        public static final int notify_download_starting = R.string.notify_download_starting;
        public static final int notify_download_finished = R.string.notify_download_finished;
        public static final int notify_download_error = R.string.notify_download_error;
        public static final int restoring_transactions = R.string.restoring_transactions;
        public static final int not_licensed_title = R.string.not_licensed_title;
        public static final int not_licensed_message = R.string.not_licensed_message;

        /**
         * login_dialog_title and the two login_button_ strings belong by name with
         * login_dialog_emailAddress, login_dialog_password, login_dialog_intro and
         * login_dialog_remember further down. Unrelated entries sit between them, so searching for
         * login_ finds the whole set.
         */
        public static final int login_button_login = R.string.login_button_login;
        public static final int login_button_cancel = R.string.login_button_cancel;
        public static final int login_dialog_title = R.string.login_dialog_title;

        /**
         * The edit_payload strings share their stem with LayoutRes.edit_payload, which is a layout
         * ID rather than text.
         */
        public static final int error_config = R.string.error_config;
        public static final int edit_payload = R.string.edit_payload;
        public static final int edit_payload_title = R.string.edit_payload_title;
        public static final int edit_payload_clear = R.string.edit_payload_clear;
        public static final int edit_payload_accept = R.string.edit_payload_accept;
        /**
         * debug_next is an unconditional constant, present in every build that compiles this class
         * whatever the debug setting.
         */
        public static final int debug_next = R.string.debug_next;

        /**
         * options_exit and exit under the menu-items heading are separate resources.
         */
        public static final int options_exit =  R.string.options_exit;

        public static final int fax_home = R.string.fax_home;

        /**
         * drawer_open and drawer_close are the kind of string IDs that ActionBarDrawerToggle's
         * constructor takes for its accessibility descriptions.
         */
        public static final int drawer_open = R.string.drawer_open;
        public static final int drawer_close = R.string.drawer_close;

        // In-app purchase
        public static final int iab_error_message_user_canceled = R.string.iab_error_message_user_canceled;
        /**
         * The iab_error_message_ strings are split across two blocks. The earlier block holds
         * item_already_owned, item_not_owned, verification_failed and item_unavailable. Any
         * mapping from a billing result to one of these strings is not in this class.
         */
        public static final int iab_error_message_billing_unavailable = R.string.iab_error_message_billing_unavailable;
        public static final int iab_error_message_invalid_consumption = R.string.iab_error_message_invalid_consumption;
        public static final int iab_error_message_developer_error = R.string.iab_error_message_developer_error;
        public static final int iab_error_message_subscription_not_available = R.string.iab_error_message_subscription_not_available;
        public static final int iab_error_message_missing_purchase_token = R.string.iab_error_message_missing_purchase_token;
        public static final int iab_error_message_send_purchase_failed = R.string.iab_error_message_send_purchase_failed;
        public static final int iab_error_message_subscription_update_not_available = R.string.iab_error_message_subscription_update_not_available;
        public static final int iab_error_message_error = R.string.iab_error_message_error;
        public static final int iab_error_message_service_unavailable = R.string.iab_error_message_service_unavailable;

        // In-app subscriptions
        public static final int billing_abo_not_supported_title = R.string.billing_abo_not_supported_title;
        /**
         * Each _title and _message half here is a separate field. LayoutRes.billing_not_supported
         * is a layout and not part of these pairs.
         */
        public static final int billing_abo_not_supported_message = R.string.billing_abo_not_supported_message;
        public static final int billing_not_supported_title = R.string.billing_not_supported_title;
        public static final int billing_not_supported_message = R.string.billing_not_supported_message;
        public static final int billing_result_service_unavailable =  R.string.billing_result_service_unavailable;
        public static final int billing_result_service_unavailable_message = R.string.billing_result_service_unavailable_message;

        /**
         * inapp_purchase_info_fmg stands alone. IdRes.purchaseInfo is a view ID with a similar
         * name but a different resource kind.
         */
        public static final int inapp_purchase_info_fmg = R.string.inapp_purchase_info_fmg;

        public static final int login_dialog_emailAddress = R.string.login_dialog_emailAddress;
        public static final int login_dialog_password = R.string.login_dialog_password;
        public static final int login_dialog_intro = R.string.login_dialog_intro;
        public static final int login_dialog_remember = R.string.login_dialog_remember;

        // AppCompat strings
        public final static int search_menu_title = com.actionbarsherlock.R.string.search_menu_title;
        /**
         * From here to the font entries, every value reads com.actionbarsherlock.R.string. If that
         * class lacks a name, this file stops compiling, even when this package's R has a string
         * of the same name.
         */
        public final static int status_bar_notification_info_overflow = com.actionbarsherlock.R.string.status_bar_notification_info_overflow;
        public final static int abc_action_bar_home_description = com.actionbarsherlock.R.string.abc_action_bar_home_description;
        public final static int abc_action_bar_home_description_format = com.actionbarsherlock.R.string.abc_action_bar_home_description_format;
        public final static int abc_action_bar_home_subtitle_description_format = com.actionbarsherlock.R.string.abc_action_bar_home_subtitle_description_format;
        public final static int abc_action_bar_up_description = com.actionbarsherlock.R.string.abc_action_bar_up_description;
        public final static int abc_action_menu_overflow_description = com.actionbarsherlock.R.string.abc_action_menu_overflow_description;
        public final static int abc_action_mode_done = com.actionbarsherlock.R.string.abc_action_mode_done;
        public final static int abc_activity_chooser_view_see_all = com.actionbarsherlock.R.string.abc_activity_chooser_view_see_all;
        public final static int abc_activitychooserview_choose_application = com.actionbarsherlock.R.string.abc_activitychooserview_choose_application;
        public final static int abc_capital_off = com.actionbarsherlock.R.string.abc_capital_off;
        public final static int abc_capital_on = com.actionbarsherlock.R.string.abc_capital_on;
        public final static int abc_search_hint = com.actionbarsherlock.R.string.abc_search_hint;
        public final static int abc_searchview_description_clear = com.actionbarsherlock.R.string.abc_searchview_description_clear;
        public final static int abc_searchview_description_query = com.actionbarsherlock.R.string.abc_searchview_description_query;
        public final static int abc_searchview_description_search = com.actionbarsherlock.R.string.abc_searchview_description_search;
        public final static int abc_searchview_description_submit = com.actionbarsherlock.R.string.abc_searchview_description_submit;
        public final static int abc_searchview_description_voice = com.actionbarsherlock.R.string.abc_searchview_description_voice;
        public final static int abc_shareactionprovider_share_with = com.actionbarsherlock.R.string.abc_shareactionprovider_share_with;
        public final static int abc_shareactionprovider_share_with_application = com.actionbarsherlock.R.string.abc_shareactionprovider_share_with_application;
        public final static int abc_toolbar_collapse_description = com.actionbarsherlock.R.string.abc_toolbar_collapse_description;

        /**
         * The abc_font_family_ entries are string IDs. This class does not turn them into
         * typefaces.
         */
        public final static int abc_font_family_body_1_material = com.actionbarsherlock.R.string.abc_font_family_body_1_material;
        public final static int abc_font_family_body_2_material = com.actionbarsherlock.R.string.abc_font_family_body_2_material;
        public final static int abc_font_family_button_material = com.actionbarsherlock.R.string.abc_font_family_button_material;
        public final static int abc_font_family_caption_material = com.actionbarsherlock.R.string.abc_font_family_caption_material;
        public final static int abc_font_family_display_1_material = com.actionbarsherlock.R.string.abc_font_family_display_1_material;
        public final static int abc_font_family_display_2_material = com.actionbarsherlock.R.string.abc_font_family_display_2_material;
        public final static int abc_font_family_display_3_material = com.actionbarsherlock.R.string.abc_font_family_display_3_material;
        public final static int abc_font_family_display_4_material = com.actionbarsherlock.R.string.abc_font_family_display_4_material;
        public final static int abc_font_family_headline_material = com.actionbarsherlock.R.string.abc_font_family_headline_material;
        public final static int abc_font_family_menu_material = com.actionbarsherlock.R.string.abc_font_family_menu_material;
        public final static int abc_font_family_subhead_material = com.actionbarsherlock.R.string.abc_font_family_subhead_material;
        public final static int abc_font_family_title_material = com.actionbarsherlock.R.string.abc_font_family_title_material;


        // Scan screens and providers
        public static final int add_page = R.string.add_page;
        /**
         * Strings in this block read this package's R.string again, unlike the AppCompat run just
         * above.
         */
        public static final int copy_file_timeout = R.string.copy_file_timeout;
        public static final int could_not_save_picture = R.string.could_not_save_picture;
        public static final int demo_message = R.string.demo_message;
        public static final int demo_title = R.string.demo_title;
        /**
         * email_scan_body and email_scan_subject are also defined in the lowercase string holder
         * at the end. Both pairs read the same R.string fields, so they always hold equal values.
         */
        public static final int email_scan_body = R.string.email_scan_body;
        public static final int email_scan_subject = R.string.email_scan_subject;
        public static final int error_failed_to_open_src_file_to_read = R.string.error_failed_to_open_src_file_to_read;
        public static final int error_write_to_storage_failes = R.string.error_write_to_storage_failes;
        public static final int promo_fastbill = R.string.promo_fastbill;
        /**
         * The provider_ strings share stems with the logo_ drawables in DrawableResources. Neither
         * holder lists the providers as a collection, so each provider is added to each holder by
         * hand.
         */
        public static final int provider_datev = R.string.provider_datev;
        public static final int provider_dropbox = R.string.provider_dropbox;
        public static final int provider_email = R.string.provider_email;
        public static final int provider_fastbill = R.string.provider_fastbill;
        public static final int provider_googledocs = R.string.provider_googledocs;
        public static final int provider_ins = R.string.provider_ins;
        public static final int provider_sdcard = R.string.provider_sdcard;
        public static final int provider_webdav = R.string.provider_webdav;
        public static final int telradex = R.string.telradex;
        /**
         * wait and please_wait in the PIN group are distinct resources.
         */
        public static final int wait = R.string.wait;
        public static final int wizard_mail_no_app = R.string.wizard_mail_no_app;
    }

    /**
     * Holds dimension resource IDs, which Resources.getDimension and getDimensionPixelSize turn
     * into sizes at run time. The int stored here is the ID and never a pixel count. The first
     * four entries read this package's R.dimen and the rest read com.actionbarsherlock.R.dimen.
     */
    public static final class DimenRes {
        /**
         * Shares the iab_simple_shop stem with IntegerRes.iab_simple_shop_num_columns. Both read
         * this package's R.
         */
        public static final int iab_simple_shop_item_spacing = R.dimen.iab_simple_shop_item_spacing;
        /**
         * The three item_touch_helper_ sizes share their prefix with
         * IdRes.item_touch_helper_previous_elevation. All four read this package's R.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity = R.dimen.item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity = R.dimen.item_touch_helper_swipe_escape_velocity;

        // AppCompat dimensions
        public final static int abc_action_bar_content_inset_material = com.actionbarsherlock.R.dimen.abc_action_bar_content_inset_material;
        /**
         * Every AppCompat dimension reads com.actionbarsherlock.R.dimen. A name missing from that
         * class breaks compilation here.
         */
        public final static int abc_action_bar_content_inset_with_nav = com.actionbarsherlock.R.dimen.abc_action_bar_content_inset_with_nav;
        public final static int abc_action_bar_default_height_material = com.actionbarsherlock.R.dimen.abc_action_bar_default_height_material;
        public final static int abc_action_bar_default_padding_end_material = com.actionbarsherlock.R.dimen.abc_action_bar_default_padding_end_material;
        public final static int abc_action_bar_default_padding_start_material = com.actionbarsherlock.R.dimen.abc_action_bar_default_padding_start_material;
        public final static int abc_action_bar_elevation_material = com.actionbarsherlock.R.dimen.abc_action_bar_elevation_material;
        public final static int abc_action_bar_icon_vertical_padding_material = com.actionbarsherlock.R.dimen.abc_action_bar_icon_vertical_padding_material;
        public final static int abc_action_bar_overflow_padding_end_material = com.actionbarsherlock.R.dimen.abc_action_bar_overflow_padding_end_material;
        public final static int abc_action_bar_overflow_padding_start_material = com.actionbarsherlock.R.dimen.abc_action_bar_overflow_padding_start_material;
        public final static int abc_action_bar_stacked_max_height = com.actionbarsherlock.R.dimen.abc_action_bar_stacked_max_height;
        public final static int abc_action_bar_stacked_tab_max_width = com.actionbarsherlock.R.dimen.abc_action_bar_stacked_tab_max_width;
        public final static int abc_action_bar_subtitle_bottom_margin_material = com.actionbarsherlock.R.dimen.abc_action_bar_subtitle_bottom_margin_material;
        public final static int abc_action_bar_subtitle_top_margin_material = com.actionbarsherlock.R.dimen.abc_action_bar_subtitle_top_margin_material;
        public final static int abc_action_button_min_height_material = com.actionbarsherlock.R.dimen.abc_action_button_min_height_material;
        public final static int abc_action_button_min_width_material = com.actionbarsherlock.R.dimen.abc_action_button_min_width_material;
        public final static int abc_action_button_min_width_overflow_material = com.actionbarsherlock.R.dimen.abc_action_button_min_width_overflow_material;
        public final static int abc_button_inset_horizontal_material = com.actionbarsherlock.R.dimen.abc_button_inset_horizontal_material;
        public final static int abc_button_inset_vertical_material = com.actionbarsherlock.R.dimen.abc_button_inset_vertical_material;
        public final static int abc_button_padding_horizontal_material = com.actionbarsherlock.R.dimen.abc_button_padding_horizontal_material;
        public final static int abc_button_padding_vertical_material = com.actionbarsherlock.R.dimen.abc_button_padding_vertical_material;
        public final static int abc_cascading_menus_min_smallest_width = com.actionbarsherlock.R.dimen.abc_cascading_menus_min_smallest_width;
        public final static int abc_control_corner_material = com.actionbarsherlock.R.dimen.abc_control_corner_material;
        public final static int abc_control_inset_material = com.actionbarsherlock.R.dimen.abc_control_inset_material;
        public final static int abc_control_padding_material = com.actionbarsherlock.R.dimen.abc_control_padding_material;
        public final static int abc_dialog_list_padding_bottom_no_buttons = com.actionbarsherlock.R.dimen.abc_dialog_list_padding_bottom_no_buttons;
        public final static int abc_dialog_list_padding_top_no_title = com.actionbarsherlock.R.dimen.abc_dialog_list_padding_top_no_title;
        public final static int abc_dialog_min_width_major = com.actionbarsherlock.R.dimen.abc_dialog_min_width_major;
        public final static int abc_dialog_min_width_minor = com.actionbarsherlock.R.dimen.abc_dialog_min_width_minor;
        public final static int abc_dialog_padding_material = com.actionbarsherlock.R.dimen.abc_dialog_padding_material;
        public final static int abc_dialog_padding_top_material = com.actionbarsherlock.R.dimen.abc_dialog_padding_top_material;
        public final static int abc_dialog_title_divider_material = com.actionbarsherlock.R.dimen.abc_dialog_title_divider_material;
        /**
         * These names mention alpha but the IDs come from R.dimen. How each value is declared in
         * XML decides which Resources call reads it correctly.
         */
        public final static int abc_disabled_alpha_material_dark = com.actionbarsherlock.R.dimen.abc_disabled_alpha_material_dark;
        public final static int abc_disabled_alpha_material_light = com.actionbarsherlock.R.dimen.abc_disabled_alpha_material_light;
        public final static int abc_dropdownitem_icon_width = com.actionbarsherlock.R.dimen.abc_dropdownitem_icon_width;
        public final static int abc_dropdownitem_text_padding_left = com.actionbarsherlock.R.dimen.abc_dropdownitem_text_padding_left;
        public final static int abc_dropdownitem_text_padding_right = com.actionbarsherlock.R.dimen.abc_dropdownitem_text_padding_right;
        public final static int abc_edit_text_inset_bottom_material = com.actionbarsherlock.R.dimen.abc_edit_text_inset_bottom_material;
        public final static int abc_edit_text_inset_horizontal_material = com.actionbarsherlock.R.dimen.abc_edit_text_inset_horizontal_material;
        public final static int abc_edit_text_inset_top_material = com.actionbarsherlock.R.dimen.abc_edit_text_inset_top_material;
        public final static int abc_floating_window_z = com.actionbarsherlock.R.dimen.abc_floating_window_z;
        public final static int abc_list_item_padding_horizontal_material = com.actionbarsherlock.R.dimen.abc_list_item_padding_horizontal_material;
        public final static int abc_panel_menu_list_width = com.actionbarsherlock.R.dimen.abc_panel_menu_list_width;
        public final static int abc_progress_bar_height_material = com.actionbarsherlock.R.dimen.abc_progress_bar_height_material;
        public final static int abc_search_view_preferred_height = com.actionbarsherlock.R.dimen.abc_search_view_preferred_height;
        public final static int abc_search_view_preferred_width = com.actionbarsherlock.R.dimen.abc_search_view_preferred_width;
        public final static int abc_seekbar_track_background_height_material = com.actionbarsherlock.R.dimen.abc_seekbar_track_background_height_material;
        public final static int abc_seekbar_track_progress_height_material = com.actionbarsherlock.R.dimen.abc_seekbar_track_progress_height_material;
        public final static int abc_select_dialog_padding_start_material = com.actionbarsherlock.R.dimen.abc_select_dialog_padding_start_material;
        /**
         * Each text_size_ ID stays fixed, but the size it resolves to can differ with device
         * configuration, because Android picks among qualified resources at run time.
         */
        public final static int abc_text_size_body_1_material = com.actionbarsherlock.R.dimen.abc_text_size_body_1_material;
        public final static int abc_text_size_body_2_material = com.actionbarsherlock.R.dimen.abc_text_size_body_2_material;
        public final static int abc_text_size_button_material = com.actionbarsherlock.R.dimen.abc_text_size_button_material;
        public final static int abc_text_size_caption_material = com.actionbarsherlock.R.dimen.abc_text_size_caption_material;
        public final static int abc_text_size_display_1_material = com.actionbarsherlock.R.dimen.abc_text_size_display_1_material;
        public final static int abc_text_size_display_2_material = com.actionbarsherlock.R.dimen.abc_text_size_display_2_material;
        public final static int abc_text_size_display_3_material = com.actionbarsherlock.R.dimen.abc_text_size_display_3_material;
        public final static int abc_text_size_display_4_material = com.actionbarsherlock.R.dimen.abc_text_size_display_4_material;
        public final static int abc_text_size_headline_material = com.actionbarsherlock.R.dimen.abc_text_size_headline_material;
        public final static int abc_text_size_large_material = com.actionbarsherlock.R.dimen.abc_text_size_large_material;
        public final static int abc_text_size_medium_material = com.actionbarsherlock.R.dimen.abc_text_size_medium_material;
        public final static int abc_text_size_menu_header_material = com.actionbarsherlock.R.dimen.abc_text_size_menu_header_material;
        public final static int abc_text_size_menu_material = com.actionbarsherlock.R.dimen.abc_text_size_menu_material;
        public final static int abc_text_size_small_material = com.actionbarsherlock.R.dimen.abc_text_size_small_material;
        public final static int abc_text_size_subhead_material = com.actionbarsherlock.R.dimen.abc_text_size_subhead_material;
        public final static int abc_text_size_title_material = com.actionbarsherlock.R.dimen.abc_text_size_title_material;
        /**
         * The cardview_ sizes also come through com.actionbarsherlock.R.dimen, like the abc_
         * entries around them.
         */
        public final static int cardview_compat_inset_shadow = com.actionbarsherlock.R.dimen.cardview_compat_inset_shadow;
        public final static int cardview_default_elevation = com.actionbarsherlock.R.dimen.cardview_default_elevation;
        public final static int cardview_default_radius = com.actionbarsherlock.R.dimen.cardview_default_radius;

        /**
         * These notification_ dimensions read com.actionbarsherlock.R, while the notification_
         * layouts in LayoutRes read this package's R.
         */
        public final static int notification_content_margin_start = com.actionbarsherlock.R.dimen.notification_content_margin_start;
        public final static int notification_media_narrow_margin = com.actionbarsherlock.R.dimen.notification_media_narrow_margin;
        public final static int notification_right_side_padding_top = com.actionbarsherlock.R.dimen.notification_right_side_padding_top;
        public final static int abc_switch_padding = com.actionbarsherlock.R.dimen.abc_switch_padding;
        public final static int notification_main_column_padding_top = com.actionbarsherlock.R.dimen.notification_main_column_padding_top;
        public final static int abc_config_prefDialogWidth = com.actionbarsherlock.R.dimen.abc_config_prefDialogWidth;
        public final static int abc_text_size_subtitle_material_toolbar = com.actionbarsherlock.R.dimen.abc_text_size_subtitle_material_toolbar;
        public final static int abc_text_size_title_material_toolbar = com.actionbarsherlock.R.dimen.abc_text_size_title_material_toolbar;
        public final static int abc_alert_dialog_button_bar_height = com.actionbarsherlock.R.dimen.abc_alert_dialog_button_bar_height;
        public final static int abc_dialog_fixed_height_major = com.actionbarsherlock.R.dimen.abc_dialog_fixed_height_major;
        public final static int abc_action_bar_progress_bar_size = com.actionbarsherlock.R.dimen.abc_action_bar_progress_bar_size;
        public final static int abc_dialog_fixed_height_minor = com.actionbarsherlock.R.dimen.abc_dialog_fixed_height_minor;
        public final static int abc_dialog_fixed_width_major = com.actionbarsherlock.R.dimen.abc_dialog_fixed_width_major;
        public final static int abc_dialog_fixed_width_minor = com.actionbarsherlock.R.dimen.abc_dialog_fixed_width_minor;
        /**
         * The light and dark alpha entries are split across two runs, so check both when adding or
         * renaming one.
         */
        public final static int hint_pressed_alpha_material_light = com.actionbarsherlock.R.dimen.hint_pressed_alpha_material_light;
        public final static int disabled_alpha_material_light = com.actionbarsherlock.R.dimen.disabled_alpha_material_light;

        public final static int disabled_alpha_material_dark = com.actionbarsherlock.R.dimen.disabled_alpha_material_dark;
        public final static int highlight_alpha_material_colored = com.actionbarsherlock.R.dimen.highlight_alpha_material_colored;
        public final static int highlight_alpha_material_dark = com.actionbarsherlock.R.dimen.highlight_alpha_material_dark;
        public final static int highlight_alpha_material_light = com.actionbarsherlock.R.dimen.highlight_alpha_material_light;
        public final static int hint_alpha_material_dark = com.actionbarsherlock.R.dimen.hint_alpha_material_dark;
        public final static int hint_alpha_material_light = com.actionbarsherlock.R.dimen.hint_alpha_material_light;
        public final static int hint_pressed_alpha_material_dark = com.actionbarsherlock.R.dimen.hint_pressed_alpha_material_dark;
        public final static int notification_action_icon_size = com.actionbarsherlock.R.dimen.notification_action_icon_size;
        public final static int notification_action_text_size = com.actionbarsherlock.R.dimen.notification_action_text_size;
        public final static int notification_big_circle_margin = com.actionbarsherlock.R.dimen.notification_big_circle_margin;
        public final static int notification_large_icon_height = com.actionbarsherlock.R.dimen.notification_large_icon_height;
        public final static int notification_large_icon_width = com.actionbarsherlock.R.dimen.notification_large_icon_width;
        public final static int notification_right_icon_size = com.actionbarsherlock.R.dimen.notification_right_icon_size;
        public final static int notification_small_icon_background_padding = com.actionbarsherlock.R.dimen.notification_small_icon_background_padding;
        public final static int notification_small_icon_size_as_large = com.actionbarsherlock.R.dimen.notification_small_icon_size_as_large;
        public final static int notification_subtext_size = com.actionbarsherlock.R.dimen.notification_subtext_size;
        public final static int notification_top_pad = com.actionbarsherlock.R.dimen.notification_top_pad;
        public final static int notification_top_pad_large_text = com.actionbarsherlock.R.dimen.notification_top_pad_large_text;
    }

    /**
     * Holds integer resource IDs that Resources.getInteger resolves. iab_simple_shop_num_columns
     * reads this package's R, and the rest read com.actionbarsherlock.R. The stored int is an ID,
     * so the column count itself is obtained only by reading the resource.
     */
    public final static class IntegerRes {

        // In-app billing shop
        public static final int iab_simple_shop_num_columns = R.integer.iab_simple_shop_num_columns;

        // AppCompat integers
        public final static int status_bar_notification_info_maxnum = com.actionbarsherlock.R.integer.status_bar_notification_info_maxnum;
        /**
         * Both duration entries are IDs. The durations themselves come from getInteger at run
         * time.
         */
        public final static int abc_config_activityDefaultDur = com.actionbarsherlock.R.integer.abc_config_activityDefaultDur;
        public final static int abc_config_activityShortDur = com.actionbarsherlock.R.integer.abc_config_activityShortDur;
        /**
         * cancel_button_image_alpha is an integer resource ID. The alpha value comes from
         * resolving it, not from this constant.
         */
        public final static int cancel_button_image_alpha = com.actionbarsherlock.R.integer.cancel_button_image_alpha;
    }

    /**
     * Holds menu resource IDs, the kind MenuInflater.inflate takes. All of them read this
     * package's R.menu. menu_iab_simple_shop reads R.menu.iab_simple_shop and is the only field
     * here that adds a prefix, so search the menu XML by the unprefixed name.
     */
    public final static class MenuRes {
        public final static int base_activity_menu = R.menu.base_activity_menu;
        public final static int help_activity_menu = R.menu.help_activity_menu;
        public final static int smart_preferences_activity_menu = R.menu.smart_preferences_activity_menu;
        /**
         * support_request_activity_menu is a menu ID and separate from
         * LayoutRes.support_request_activity, which is a layout.
         */
        public final static int support_request_activity_menu = R.menu.support_request_activity_menu;

        // In-app billing shop
        public static final int menu_iab_simple_shop = R.menu.iab_simple_shop;

        // Scan screens and providers
        public final static int add_page_scan = R.menu.add_page_scan;
    }

    /**
     * Holds drawable IDs, the kind getDrawable and ImageView.setImageResource take. Unlike the
     * other holders, its name ends in Resources rather than Res. Each provider has a plain logo
     * and a _32 logo as two independent entries, and nothing here chooses between them.
     */
    public static final class DrawableResources {
        public static final int logo32 = R.drawable.logo32;
        public static final int telradex_logo = R.drawable.telradex_logo;
        public static final int logo_datev = R.drawable.logo_datev;
        public static final int logo_datev_32 = R.drawable.logo_datev_32;
        public static final int logo_dropbox = R.drawable.logo_dropbox;
        public static final int logo_dropbox_32 = R.drawable.logo_dropbox_32;
        public static final int logo_email = R.drawable.logo_email;
        public static final int logo_email_32 = R.drawable.logo_email_32;
        public static final int logo_fastbill = R.drawable.logo_fastbill;
        public static final int logo_fastbill_32 = R.drawable.logo_fastbill_32;
        public static final int logo_googledocs = R.drawable.logo_googledocs;
        public static final int logo_googledocs_32 = R.drawable.logo_googledocs_32;
        public static final int logo_ins = R.drawable.logo_ins;
        public static final int logo_ins_32 = R.drawable.logo_ins_32;
        public static final int logo_sdcard = R.drawable.logo_sdcard;
        public static final int logo_sdcard_32 = R.drawable.logo_sdcard_32;
        /**
         * logo_timesheet has no provider_ string with the same stem in StringRes, unlike the other
         * logo_ pairs.
         */
        public static final int logo_timesheet = R.drawable.logo_timesheet;
        public static final int logo_timesheet_32 = R.drawable.logo_timesheet_32;
        public static final int logo_webdav = R.drawable.logo_webdav;
        public static final int logo_webdav_32 = R.drawable.logo_webdav_32;
    }

    /**
     * Holds style IDs. The single entry reads com.actionbarsherlock.R.style and is the kind of
     * theme ID that AlertDialog.Builder(Context, int) or ContextThemeWrapper take.
     */
    public static final class StyleRes {
        public final static int Theme_AppCompat_Light_Dialog_Alert = com.actionbarsherlock.R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    /**
     * This lowercase holder is named like R.string but has only three fields, so
     * Resources2.string.x and R.string.x look alike in code while offering different members.
     */
    public static final class string {
        /**
         * device_storage appears only in this holder and not in StringRes, so it cannot be reached
         * through StringRes.
         */
        public static final int device_storage = R.string.device_storage;
        /**
         * These two read the same R.string fields as StringRes.email_scan_body and
         * email_scan_subject. Editing one holder's right-hand side without the other would let the
         * two pairs drift apart.
         */
        public static final int email_scan_body = R.string.email_scan_body;
        public static final int email_scan_subject = R.string.email_scan_subject;
    }

}
