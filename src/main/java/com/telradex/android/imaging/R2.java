/*
 * Collects the imaging screens' resource ids from this package's R into nested holders grouped by
 * resource type. Each field copies the like-named R field, so the two always agree. Upper- and
 * lower-case holders of one type (Id and id, Layout and layout, String and string) take from the
 * same R class but list different names, except cannot_save_no_sd_card_mounted, which appears in
 * both string holders with the same value.
 */
package com.telradex.android.imaging;

/** Resource identifiers of the imaging screens, grouped by resource type. */
public final class R2
{
    /**
     * Drawable ids from R.drawable; there is no lower-case drawable holder, so these two are
     * reached only through this class.
     */
    public static final class Drawable {
        public static final int camera_brightness = R.drawable.camera_brightness;
        public static final int camera_flash_off = R.drawable.camera_flash_off;
    }

    /**
     * View ids from R.id; the lower-case id holder below takes from the same R class with a
     * different set of names.
     */
    public static final class Id {
        public static final int biView = R.id.biView;
        public static final int camera_preview = R.id.camera_preview;
        public static final int controls_layout = R.id.controls_layout;
        public static final int imageButtonBatchPhoto = R.id.imageButtonBatchPhoto;
        public static final int imageButtonBatchPhoto2 = R.id.imageButtonBatchPhoto2;
        public static final int imageButtonSettings = R.id.imageButtonSettings;
        public static final int imageButtonSinglePhoto = R.id.imageButtonSinglePhoto;
        public static final int imageButtonSinglePhoto2 = R.id.imageButtonSinglePhoto2;
    }

    /**
     * Each button id has a separate _v id, such as back_button and back_button_v; they are
     * distinct resources, and each one finds only the view declared with it.
     */
    public static final class id {
        public static final int back_button = R.id.back_button;
        public static final int back_button_v = R.id.back_button_v;
        public static final int dcView = R.id.dcView;
        public static final int okay_button = R.id.okay_button;
        public static final int okay_button_v = R.id.okay_button_v;
        public static final int rotate_left_button = R.id.rotate_left_button;
        public static final int rotate_left_button_v = R.id.rotate_left_button_v;
        public static final int rotate_right_button = R.id.rotate_right_button;
        public static final int rotate_right_button_v = R.id.rotate_right_button_v;
    }

    /**
     * Layout ids from R.layout; the lower-case layout holder adds one more from the same R class.
     */
    public static final class Layout {
        public static final int activity_camera = R.layout.activity_camera;
        public static final int camera_activity = R.layout.camera_activity;
        public static final int processed_image_viewer_activity = R.layout.processed_image_viewer_activity;
    }

    public static final class layout {
        public static final int distortion_correction_activity = R.layout.distortion_correction_activity;
    }

    /**
     * Menu resource id from R.menu, for inflating through a MenuInflater.
     */
    public static final class menu {
        public static final int distcorr_menu = R.menu.distcorr_menu;
    }

    /**
     * Inside R2 the simple name String refers to this nested class rather than java.lang.String,
     * so code added to R2 has to write java.lang.String for text.
     */
    public static final class String {
        public static final int camera_clazz = R.string.camera_clazz;
        public static final int camera_error = R.string.camera_error;
        public static final int cannot_save_no_sd_card_mounted = R.string.cannot_save_no_sd_card_mounted;
        public static final int enh_alg_grey = R.string.enh_alg_grey;
        public static final int enh_alg_mono = R.string.enh_alg_mono;
        public static final int enh_alg_none = R.string.enh_alg_none;
        public static final int enh_alg_whiteboard = R.string.enh_alg_whiteboard;
        public static final int enh_alg_whiteboard_thr = R.string.enh_alg_whiteboard_thr;
        public static final int loading_bitmap = R.string.loading_bitmap;
    }

    /**
     * String ids from R.string; cannot_save_no_sd_card_mounted copies the same R field as the one
     * in String, so the two fields are always equal.
     */
    public static final class string {
        public static final int cannot_save_no_sd_card_mounted = R.string.cannot_save_no_sd_card_mounted;
        public static final int close = R.string.close;
        public static final int option_batch_add = R.string.option_batch_add;
        public static final int option_batch_check = R.string.option_batch_check;
        public static final int option_batch_skip_check = R.string.option_batch_skip_check;
        public static final int option_batch_title = R.string.option_batch_title;
        public static final int processing_bitmap = R.string.processing_bitmap;
        public static final int select_enh_algorithm = R.string.select_enh_algorithm;
        public static final int to_continue = R.string.to_continue;
    }
}
