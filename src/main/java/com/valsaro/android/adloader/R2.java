/*
 * Holds named int constants in four nested classes, Drawable2, Id, Layout2 and Styleable, grouped
 * by resource kind. Nothing here runs. The scalar fields are static final ints set from literals,
 * so Java treats them as compile-time constants and copies their values into any class that uses
 * them, and such a class must be recompiled to see a change. Styleable also holds int arrays,
 * which are not constants and are read at run time. Each array is paired with the index constants
 * that follow it.
 */
package com.valsaro.android.adloader;

public final class R2 {
    /**
     * Fifteen drawable constants: three named for the ad loop view's dots, the rest for
     * notification and icon backgrounds.
     */
    public static final class Drawable2 {
        public static final int ad_loop_view_dots_default_disable = 2130837587;
        public static final int ad_loop_view_dots_default_enable = 2130837588;
        public static final int ad_loop_view_dots_default_selector = 2130837589;
        public static final int notification_action_background = 2130838136;
        public static final int notification_bg = 2130838137;
        public static final int notification_bg_low = 2130838138;
        public static final int notification_bg_low_normal = 2130838139;
        public static final int notification_bg_low_pressed = 2130838140;
        public static final int notification_bg_normal = 2130838141;
        public static final int notification_bg_normal_pressed = 2130838142;
        public static final int notification_icon_background = 2130838143;
        public static final int notification_template_icon_bg = 2130838875;
        public static final int notification_template_icon_low_bg = 2130838876;
        public static final int notification_tile_bg = 2130838144;
        public static final int notify_panel_notification_icon_bg = 2130838145;
    }

    /**
     * Thirty-seven view id constants, named for loop view parts and notification template views
     * among others.
     */
    public static final class Id {
        public static final int action0 = 2131756536;
        public static final int action_container = 2131756533;
        public static final int action_divider = 2131756540;
        public static final int action_image = 2131756534;
        public static final int action_text = 2131756535;
        public static final int actions = 2131756549;
        public static final int async = 2131755218;
        public static final int blocking = 2131755219;
        public static final int cancel_action = 2131756537;
        public static final int chronometer = 2131756545;
        public static final int custom = 2131755182;
        public static final int dot = 2131755183;
        public static final int end_padder = 2131756551;
        public static final int forever = 2131755220;
        public static final int glide_view_target_id = 2131755048;
        public static final int icon = 2131755270;
        public static final int icon_group = 2131756550;
        public static final int image_scale_type = 2131755051;
        public static final int info = 2131756546;
        public static final int italic = 2131755221;
        public static final int line1 = 2131755060;
        public static final int line3 = 2131755061;
        public static final int loop_view_desc = 2131755062;
        public static final int loop_view_dots = 2131755063;
        public static final int loop_view_pager = 2131755064;
        public static final int media_actions = 2131756539;
        public static final int normal = 2131755155;
        public static final int notification_background = 2131756547;
        public static final int notification_main_column = 2131756542;
        public static final int notification_main_column_container = 2131756541;
        public static final int right_icon = 2131756548;
        public static final int right_side = 2131756543;
        public static final int status_bar_latest_event_content = 2131756538;
        public static final int text = 2131755110;
        public static final int text2 = 2131755111;
        public static final int time = 2131756544;
        public static final int title = 2131755116;
    }

    /**
     * Sixteen layout constants: ad_base_loopview_layout and fifteen notification_ layouts.
     */
    public static final class Layout2 {
        public static final int ad_base_loopview_layout = 2130968625;
        public static final int notification_action = 2130969020;
        public static final int notification_action_tombstone = 2130969021;
        public static final int notification_media_action = 2130969022;
        public static final int notification_media_cancel_action = 2130969023;
        public static final int notification_template_big_media = 2130969024;
        public static final int notification_template_big_media_custom = 2130969025;
        public static final int notification_template_big_media_narrow = 2130969026;
        public static final int notification_template_big_media_narrow_custom = 2130969027;
        public static final int notification_template_custom_big = 2130969028;
        public static final int notification_template_icon_group = 2130969029;
        public static final int notification_template_lines_media = 2130969031;
        public static final int notification_template_media = 2130969032;
        public static final int notification_template_media_custom = 2130969033;
        public static final int notification_template_part_chronometer = 2130969034;
        public static final int notification_template_part_time = 2130969035;
    }

    /**
     * Each int[] lists one styleable's attributes in a fixed order, and each Name_attribute
     * constant is a slot in that array, so a TypedArray obtained with the array is indexed with
     * it; for example BaseLoopView_loopview_autoLoop, which is 1, picks the second entry.
     */
    public static final class Styleable {
        /**
         * Nine entries; the nine BaseLoopView_ constants below take each index from 0 to 8 exactly
         * once and are listed by name rather than by index, so loopview_interval is 0 and
         * loopview_custom_indicator is 8.
         */
        public static final int[] BaseLoopView = { 2130772241, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249 };
        public static final int BaseLoopView_loopview_autoLoop = 1;
        public static final int BaseLoopView_loopview_custom_indicator = 8;
        public static final int BaseLoopView_loopview_defaultImg = 4;
        public static final int BaseLoopView_loopview_dotMargin = 2;
        public static final int BaseLoopView_loopview_dotSelector = 3;
        public static final int BaseLoopView_loopview_indicator_type = 7;
        public static final int BaseLoopView_loopview_interval = 0;
        public static final int BaseLoopView_loopview_layout = 5;
        public static final int BaseLoopView_loopview_placehoder = 6;
        /**
         * Six entries, indexed by the six FontFamily_ constants further down, which take 0 to 5
         * once each: authority 0, package 1, query 2, certs 3, fetch strategy 4, timeout 5.
         */
        public static final int[] FontFamily = { 2130772401, 2130772402, 2130772403, 2130772404, 2130772405, 2130772406 };
        /**
         * Six entries; the android_ constants take slots 0 to 2 and the plain ones 3 to 5, with
         * weight before style in the first group (1, 2) and style, font, weight in the second (3,
         * 4, 5).
         */
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130772407, 2130772408, 2130772409 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
