/*
 * Gathers Android resource ids into static nested holder classes, one per resource kind, and each
 * field copies one entry from R so callers write ToolResources.Holder.name. Every holder, and the
 * outer class, has a private constructor and only static final fields, so none of them is ever
 * instantiated. Two naming styles coexist: PascalCase holders such as Dimen, Drawable2, IdRes,
 * LayoutRes and StringRes, and lowercase holders named like R's own inner classes (color,
 * drawable, id, layout, string, styleable). A few names appear in two holders and then read the
 * same R field. Within each holder the fields are listed in plain ASCII order of name.
 */
package com.obterel.yuerbao.tool;

/** The tool and time screens read their resource ids through these holders. Each id is the one in R. */
public final class ToolResources {
    /**
     * Private so the outer class serves only as a namespace. The holders are static nested
     * classes, so they need no instance of it.
     */
    private ToolResources() {
    }

    /**
     * Dimension ids from R.dimen. The field is only an id, so a pixel size comes from
     * Resources.getDimensionPixelSize or getDimension called with it.
     */
    public static final class Dimen {
        /**
         * The same private constructor recurs in every holder below. It blocks new, so fields are
         * only reached statically.
         */
        private Dimen() {
        }

        /**
         * Each initializer reads R. If R's field is a compile-time constant, this field is one too
         * and javac inlines it at every use site. Otherwise the value is copied when the holder
         * class is first initialized.
         */
        public static final int time_home_adapter_item_content_picture_margin = R.dimen.time_home_adapter_item_content_picture_margin;
        public static final int time_home_adapter_item_content_right_margin = R.dimen.time_home_adapter_item_content_right_margin;
        public static final int time_home_adapter_item_left_size = R.dimen.time_home_adapter_item_left_size;
    }

    /**
     * Drawable ids from R.drawable. DrawableRes and the lowercase drawable holder hold more.
     * shequ_ic_release_pen is also in DrawableRes and shequ_img_avatar is also in drawable, so
     * either reference gives the same R value.
     */
    public static final class Drawable2 {
        private Drawable2() {
        }

        /**
         * Each name must match an R.drawable entry exactly. Deleting or renaming the resource
         * makes the matching line here fail to compile, which is how entries that no longer exist
         * come to light.
         */
        public static final int antenatal_care_detail_header_state_bg = R.drawable.antenatal_care_detail_header_state_bg;
        public static final int bear_normal = R.drawable.bear_normal;
        public static final int big_star = R.drawable.big_star;
        public static final int divider_horizontal = R.drawable.divider_horizontal;
        /**
         * The emotion_ drawables are separate fields, not an array. Code that chooses one from a
         * runtime value must map it explicitly, and a new one needs its own line in sorted
         * position.
         */
        public static final int emotion_guide_1 = R.drawable.emotion_guide_1;
        public static final int emotion_guzhang = R.drawable.emotion_guzhang;
        public static final int emotion_keai = R.drawable.emotion_keai;
        public static final int emotion_kuxiao = R.drawable.emotion_kuxiao;
        public static final int emotion_meng = R.drawable.emotion_meng;
        public static final int emotion_touxiao = R.drawable.emotion_touxiao;
        public static final int emotion_xihuan = R.drawable.emotion_xihuan;
        public static final int emotion_zan = R.drawable.emotion_zan;
        /**
         * The _nor and _sel pairs, like the forum_ic_support and forum_ic_un_support pairs below,
         * are independent ids. Nothing here links the members of a pair, so a caller switching
         * between them names both.
         */
        public static final int exp_detail_ic_support_nor = R.drawable.exp_detail_ic_support_nor;
        public static final int exp_detail_ic_support_sel = R.drawable.exp_detail_ic_support_sel;
        public static final int exp_look_img_guide = R.drawable.exp_look_img_guide;
        public static final int forum_edit_exp_ic_topic = R.drawable.forum_edit_exp_ic_topic;
        public static final int forum_ic_support = R.drawable.forum_ic_support;
        public static final int forum_ic_support_sel = R.drawable.forum_ic_support_sel;
        public static final int forum_ic_un_support = R.drawable.forum_ic_un_support;
        public static final int forum_ic_un_support_sel = R.drawable.forum_ic_un_support_sel;
        public static final int forum_know_ic_nav_checkin = R.drawable.forum_know_ic_nav_checkin;
        public static final int forum_know_ic_nav_had_checkin = R.drawable.forum_know_ic_nav_had_checkin;
        public static final int forum_know_ic_publish_pen = R.drawable.forum_know_ic_publish_pen;
        public static final int forum_knowledege_img_optimum = R.drawable.forum_knowledege_img_optimum;
        public static final int forum_knowledge_ic_guess_like = R.drawable.forum_knowledge_ic_guess_like;
        public static final int forum_knowledge_ic_new = R.drawable.forum_knowledge_ic_new;
        public static final int forum_knowledge_ic_un_support_small = R.drawable.forum_knowledge_ic_un_support_small;
        public static final int forum_knowledge_img_beike2 = R.drawable.forum_knowledge_img_beike2;
        public static final int forum_knowledge_look_more_bg_oval = R.drawable.forum_knowledge_look_more_bg_oval;
        public static final int forum_knowledge_look_more_bg_rect = R.drawable.forum_knowledge_look_more_bg_rect;
        public static final int forum_konwledge_ic_hot_experience = R.drawable.forum_konwledge_ic_hot_experience;
        public static final int fourm_knowledge_ic_support_small = R.drawable.fourm_knowledge_ic_support_small;
        public static final int ic_actbar_black_back = R.drawable.ic_actbar_black_back;
        public static final int img_common = R.drawable.img_common;
        public static final int know_poster_img_minebex_img = R.drawable.know_poster_img_minebex_img;
        public static final int know_wiki_audio_ic_play = R.drawable.know_wiki_audio_ic_play;
        public static final int know_wiki_audio_ic_stop = R.drawable.know_wiki_audio_ic_stop;
        /**
         * line1 to line5 are five unrelated fields that share a prefix. No field exists for any
         * other suffix, so code that builds the suffix from a counter must stay within 1..5.
         */
        public static final int light = R.drawable.light;
        public static final int line1 = R.drawable.line1;
        public static final int line2 = R.drawable.line2;
        public static final int line3 = R.drawable.line3;
        public static final int line4 = R.drawable.line4;
        public static final int line5 = R.drawable.line5;
        /**
         * num_0 through num_9 are ten independent fields. Mapping an int onto them needs a switch
         * or a lookup array built by the caller, because Java cannot pick a field by a computed
         * name without reflection.
         */
        public static final int num_0 = R.drawable.num_0;
        public static final int num_1 = R.drawable.num_1;
        public static final int num_2 = R.drawable.num_2;
        public static final int num_3 = R.drawable.num_3;
        public static final int num_4 = R.drawable.num_4;
        public static final int num_5 = R.drawable.num_5;
        public static final int num_6 = R.drawable.num_6;
        public static final int num_7 = R.drawable.num_7;
        public static final int num_8 = R.drawable.num_8;
        public static final int num_9 = R.drawable.num_9;
        public static final int print_moment_cover = R.drawable.print_moment_cover;
        public static final int shequ_ic_more = R.drawable.shequ_ic_more;
        public static final int shequ_ic_more_xq_share = R.drawable.shequ_ic_more_xq_share;
        public static final int shequ_ic_navbar_collect = R.drawable.shequ_ic_navbar_collect;
        public static final int shequ_ic_navbar_collected = R.drawable.shequ_ic_navbar_collected;
        public static final int shequ_ic_release_keyboard = R.drawable.shequ_ic_release_keyboard;
        /**
         * Same R field as DrawableRes.shequ_ic_release_pen, so both references give the same
         * value.
         */
        public static final int shequ_ic_release_pen = R.drawable.shequ_ic_release_pen;
        public static final int shequ_ic_schedule_pause = R.drawable.shequ_ic_schedule_pause;
        public static final int shequ_ic_sy_xz_grey = R.drawable.shequ_ic_sy_xz_grey;
        public static final int shequ_ic_sy_xz_red = R.drawable.shequ_ic_sy_xz_red;
        public static final int shequ_ic_video_play_b = R.drawable.shequ_ic_video_play_b;
        public static final int shequ_ic_video_vidicon = R.drawable.shequ_ic_video_vidicon;
        /**
         * Same R field as drawable.shequ_img_avatar.
         */
        public static final int shequ_img_avatar = R.drawable.shequ_img_avatar;
        public static final int shequ_img_czqx_bq = R.drawable.shequ_img_czqx_bq;
        public static final int shequ_img_grow_popup_bear = R.drawable.shequ_img_grow_popup_bear;
        public static final int shqu_img_video_cover = R.drawable.shqu_img_video_cover;
        /**
         * The _1 variants of the checkbox drawables are separate R entries from the plain ones.
         * Choosing the wrong variant still compiles and only shows at runtime.
         */
        public static final int social_ic_checkbox_selected = R.drawable.social_ic_checkbox_selected;
        public static final int social_ic_checkbox_selected_1 = R.drawable.social_ic_checkbox_selected_1;
        public static final int social_ic_checkbox_unselected = R.drawable.social_ic_checkbox_unselected;
        public static final int social_ic_checkbox_unselected_1 = R.drawable.social_ic_checkbox_unselected_1;
        public static final int social_ic_funfalt_fail = R.drawable.social_ic_funfalt_fail;
        public static final int social_ic_funfalt_upload = R.drawable.social_ic_funfalt_upload;
        public static final int social_ic_funflat_diary = R.drawable.social_ic_funflat_diary;
        public static final int social_ic_funflat_photo = R.drawable.social_ic_funflat_photo;
        public static final int social_ic_funflat_release_photo = R.drawable.social_ic_funflat_release_photo;
        public static final int social_ic_funflat_shot = R.drawable.social_ic_funflat_shot;
        public static final int social_ic_funflat_video = R.drawable.social_ic_funflat_video;
        public static final int social_ic_funliner_close1 = R.drawable.social_ic_funliner_close1;
        public static final int social_ic_nav_back_white = R.drawable.social_ic_nav_back_white;
        public static final int social_ic_none_nor = R.drawable.social_ic_none_nor;
        public static final int social_ic_none_sel = R.drawable.social_ic_none_sel;
        public static final int social_ic_release_face = R.drawable.social_ic_release_face;
        /**
         * star1 to star4 are four fields with no star0 or star5. The counter caveat on line1 to
         * line5 applies here too.
         */
        public static final int star1 = R.drawable.star1;
        public static final int star2 = R.drawable.star2;
        public static final int star3 = R.drawable.star3;
        public static final int star4 = R.drawable.star4;
        public static final int time_bg_shot_icon = R.drawable.time_bg_shot_icon;
        public static final int time_record_item_comment_divider_horizontal = R.drawable.time_record_item_comment_divider_horizontal;
        public static final int tool_ic_more_xq_message = R.drawable.tool_ic_more_xq_message;
        public static final int user_focus_baby_guide_img = R.drawable.user_focus_baby_guide_img;
        public static final int vaccine_list_item_add_check = R.drawable.vaccine_list_item_add_check;
        /**
         * The field name and the R name are written identically on each line of this class, so
         * renaming a resource means editing both sides of its line.
         */
        public static final int vaccine_list_item_vaccine_check_doen = R.drawable.vaccine_list_item_vaccine_check_doen;
    }

    /**
     * Three more drawable ids kept apart from Drawable2. Only shequ_ic_release_pen is shared with
     * it, and image_photo_default and shequ_img_shanghua appear nowhere else in this class.
     */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        public static final int image_photo_default = R.drawable.image_photo_default;
        public static final int shequ_ic_release_pen = R.drawable.shequ_ic_release_pen;
        public static final int shequ_img_shanghua = R.drawable.shequ_img_shanghua;
    }

    /**
     * View ids from R.id, for findViewById or equivalent lookups. findViewById returns null when
     * the inflated layout does not declare the id, so the id must belong to the layout in use. The
     * lowercase id holder shares four names with this one: iv_baby_avatar, iv_close, iv_icon and
     * tv_text.
     */
    public static final class IdRes {
        private IdRes() {
        }

        /**
         * Order is plain ASCII, and underscore sorts after digits and capitals but before
         * lowercase letters. So tv_exp_count precedes tv_expand_collapse, and iv_qr_code precedes
         * iv_qrcode.
         */
        public static final int ads_view = R.id.ads_view;
        /**
         * avatar and avatars are two separate R entries.
         */
        public static final int avatar = R.id.avatar;
        public static final int avatars = R.id.avatars;
        public static final int baby_name = R.id.baby_name;
        public static final int back_top = R.id.back_top;
        public static final int bg_shoot = R.id.bg_shoot;
        public static final int btn_follow_baby_verify = R.id.btn_follow_baby_verify;
        public static final int btn_import_album = R.id.btn_import_album;
        public static final int btn_new_follower_dialog_target = R.id.btn_new_follower_dialog_target;
        public static final int btn_praise = R.id.btn_praise;
        public static final int btn_relationship_father = R.id.btn_relationship_father;
        public static final int btn_relationship_mother = R.id.btn_relationship_mother;
        public static final int btn_relationship_other = R.id.btn_relationship_other;
        public static final int btn_reply = R.id.btn_reply;
        public static final int btn_send = R.id.btn_send;
        public static final int comment_view = R.id.comment_view;
        /**
         * content and sub_content are separate ids from tv_content and tv_emj_content. Each must
         * match the id written in its layout.
         */
        public static final int content = R.id.content;
        public static final int crop_view = R.id.crop_view;
        public static final int divider_album_all_item = R.id.divider_album_all_item;
        public static final int divider_line = R.id.divider_line;
        public static final int divider_moment_post_item = R.id.divider_moment_post_item;
        public static final int divider_month_album_item = R.id.divider_month_album_item;
        public static final int edt_body = R.id.edt_body;
        public static final int edt_comment = R.id.edt_comment;
        public static final int emotion_guide = R.id.emotion_guide;
        public static final int empty_view = R.id.empty_view;
        public static final int et_baby_nick = R.id.et_baby_nick;
        public static final int et_comment_edit = R.id.et_comment_edit;
        public static final int et_follow_baby_invite_code = R.id.et_follow_baby_invite_code;
        public static final int et_input_num = R.id.et_input_num;
        public static final int et_search_input = R.id.et_search_input;
        public static final int et_tool_comment_edit = R.id.et_tool_comment_edit;
        public static final int ev_empty = R.id.ev_empty;
        /**
         * The fl_ entries each read their own R entry. Nothing here groups them, so container
         * lookups must name the exact id.
         */
        public static final int fl_album_home_security = R.id.fl_album_home_security;
        public static final int fl_album_music_bg = R.id.fl_album_music_bg;
        public static final int fl_anim_image_container = R.id.fl_anim_image_container;
        public static final int fl_ask_container = R.id.fl_ask_container;
        public static final int fl_audio_wiki_header_container = R.id.fl_audio_wiki_header_container;
        public static final int fl_container = R.id.fl_container;
        public static final int fl_crop_view = R.id.fl_crop_view;
        public static final int fl_img_container = R.id.fl_img_container;
        public static final int fl_item_album_video = R.id.fl_item_album_video;
        public static final int fl_iv_container = R.id.fl_iv_container;
        public static final int fl_know_normal_header_container = R.id.fl_know_normal_header_container;
        public static final int fl_moment_details_like_guide_anim = R.id.fl_moment_details_like_guide_anim;
        public static final int fl_moment_list_container = R.id.fl_moment_list_container;
        public static final int fl_rec_emotion_center = R.id.fl_rec_emotion_center;
        public static final int fl_rec_emotion_left = R.id.fl_rec_emotion_left;
        public static final int fl_rec_emotion_right = R.id.fl_rec_emotion_right;
        public static final int fl_root_container = R.id.fl_root_container;
        public static final int fl_support_container = R.id.fl_support_container;
        public static final int fl_video = R.id.fl_video;
        public static final int fragment_container_search = R.id.fragment_container_search;
        /**
         * go and go_text are distinct ids even though one name is a prefix of the other.
         */
        public static final int go = R.id.go;
        public static final int go_text = R.id.go_text;
        public static final int hot_ask_tag = R.id.hot_ask_tag;
        public static final int icon = R.id.icon;
        public static final int ignore = R.id.ignore;
        public static final int indicator = R.id.indicator;
        public static final int iv_ads = R.id.iv_ads;
        public static final int iv_album_flag_icon = R.id.iv_album_flag_icon;
        public static final int iv_antenatal_avatar = R.id.iv_antenatal_avatar;
        public static final int iv_avatar = R.id.iv_avatar;
        /**
         * Same R field as id.iv_baby_avatar.
         */
        public static final int iv_baby_avatar = R.id.iv_baby_avatar;
        public static final int iv_baby_nick_arrow = R.id.iv_baby_nick_arrow;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_background = R.id.iv_background;
        public static final int iv_btn_icon = R.id.iv_btn_icon;
        public static final int iv_check = R.id.iv_check;
        public static final int iv_clear = R.id.iv_clear;
        /**
         * Same R field as id.iv_close.
         */
        public static final int iv_close = R.id.iv_close;
        public static final int iv_close_dialog = R.id.iv_close_dialog;
        public static final int iv_cover_bg = R.id.iv_cover_bg;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_dialog_close = R.id.iv_dialog_close;
        public static final int iv_event_icon = R.id.iv_event_icon;
        public static final int iv_exp_guide_img = R.id.iv_exp_guide_img;
        public static final int iv_follow_other_baby_back = R.id.iv_follow_other_baby_back;
        public static final int iv_go_back = R.id.iv_go_back;
        public static final int iv_grow_star_icon = R.id.iv_grow_star_icon;
        public static final int iv_gudie_img = R.id.iv_gudie_img;
        /**
         * iv_guide_image1 and iv_guide_image2 are individual fields with no shared array. Code
         * that iterates them has to list both by name.
         */
        public static final int iv_guide_image1 = R.id.iv_guide_image1;
        public static final int iv_guide_image2 = R.id.iv_guide_image2;
        /**
         * Same R field as id.iv_icon.
         */
        public static final int iv_icon = R.id.iv_icon;
        /**
         * iv_image, iv_img and iv_img_01 to iv_img_03 are five distinct ids. A lookup with the
         * wrong one returns a different view or null.
         */
        public static final int iv_image = R.id.iv_image;
        public static final int iv_img = R.id.iv_img;
        public static final int iv_img_01 = R.id.iv_img_01;
        public static final int iv_img_02 = R.id.iv_img_02;
        public static final int iv_img_03 = R.id.iv_img_03;
        public static final int iv_item_album_cover = R.id.iv_item_album_cover;
        public static final int iv_item_album_select = R.id.iv_item_album_select;
        public static final int iv_item_album_sync = R.id.iv_item_album_sync;
        public static final int iv_item_album_video_logo = R.id.iv_item_album_video_logo;
        public static final int iv_know_top_img = R.id.iv_know_top_img;
        public static final int iv_light = R.id.iv_light;
        public static final int iv_local_photo = R.id.iv_local_photo;
        public static final int iv_local_video = R.id.iv_local_video;
        public static final int iv_lottie_anim_view = R.id.iv_lottie_anim_view;
        public static final int iv_moment_detail_baby_avatar = R.id.iv_moment_detail_baby_avatar;
        public static final int iv_moment_post_item_del = R.id.iv_moment_post_item_del;
        public static final int iv_nav_back = R.id.iv_nav_back;
        public static final int iv_new_follower_dialog_avatar = R.id.iv_new_follower_dialog_avatar;
        public static final int iv_new_follower_dialog_close = R.id.iv_new_follower_dialog_close;
        public static final int iv_optimal_icon = R.id.iv_optimal_icon;
        public static final int iv_permissin_icon = R.id.iv_permissin_icon;
        public static final int iv_photo_shop_icon = R.id.iv_photo_shop_icon;
        public static final int iv_post_example = R.id.iv_post_example;
        public static final int iv_post_moment_item = R.id.iv_post_moment_item;
        public static final int iv_post_moment_item_video_thumbnail = R.id.iv_post_moment_item_video_thumbnail;
        public static final int iv_puzzle = R.id.iv_puzzle;
        public static final int iv_puzzle_empty = R.id.iv_puzzle_empty;
        public static final int iv_puzzle_img = R.id.iv_puzzle_img;
        public static final int iv_puzzle_select = R.id.iv_puzzle_select;
        /**
         * iv_qr_code and iv_qrcode are separate R entries. Use the one the inflated layout
         * declares.
         */
        public static final int iv_qr_code = R.id.iv_qr_code;
        public static final int iv_qrcode = R.id.iv_qrcode;
        public static final int iv_rec_album_img_left = R.id.iv_rec_album_img_left;
        public static final int iv_rec_album_img_right = R.id.iv_rec_album_img_right;
        public static final int iv_rec_emotion = R.id.iv_rec_emotion;
        public static final int iv_rec_sample_emotion = R.id.iv_rec_sample_emotion;
        public static final int iv_recom_wiki_img = R.id.iv_recom_wiki_img;
        public static final int iv_recom_wiki_play_icon = R.id.iv_recom_wiki_play_icon;
        public static final int iv_refresh_view = R.id.iv_refresh_view;
        public static final int iv_scale_big = R.id.iv_scale_big;
        public static final int iv_scale_small = R.id.iv_scale_small;
        public static final int iv_share_hint = R.id.iv_share_hint;
        /**
         * The four iv_share_img_ fields sort by their word suffix, not by number: four, one,
         * three, two. They are not a sequence to index.
         */
        public static final int iv_share_img_four = R.id.iv_share_img_four;
        public static final int iv_share_img_one = R.id.iv_share_img_one;
        public static final int iv_share_img_three = R.id.iv_share_img_three;
        public static final int iv_share_img_two = R.id.iv_share_img_two;
        public static final int iv_shoot = R.id.iv_shoot;
        public static final int iv_show_emoji = R.id.iv_show_emoji;
        /**
         * iv_single_digit_num and iv_ten_digit_num are unrelated ids that merely share a suffix.
         */
        public static final int iv_single_digit_num = R.id.iv_single_digit_num;
        public static final int iv_single_img = R.id.iv_single_img;
        public static final int iv_smart_example_tag = R.id.iv_smart_example_tag;
        public static final int iv_square = R.id.iv_square;
        public static final int iv_status_icon = R.id.iv_status_icon;
        public static final int iv_sticker_view = R.id.iv_sticker_view;
        public static final int iv_support_icon = R.id.iv_support_icon;
        public static final int iv_switch_baby = R.id.iv_switch_baby;
        public static final int iv_ten_digit_num = R.id.iv_ten_digit_num;
        public static final int iv_text = R.id.iv_text;
        public static final int iv_time_amblm = R.id.iv_time_amblm;
        public static final int iv_time_chose_relation_hint_close = R.id.iv_time_chose_relation_hint_close;
        public static final int iv_time_chose_relation_hint_goto = R.id.iv_time_chose_relation_hint_goto;
        public static final int iv_time_comment_avatar = R.id.iv_time_comment_avatar;
        public static final int iv_time_play_video = R.id.iv_time_play_video;
        public static final int iv_time_share_icon = R.id.iv_time_share_icon;
        public static final int iv_tip_icon = R.id.iv_tip_icon;
        public static final int iv_under_line = R.id.iv_under_line;
        public static final int iv_unread_hint = R.id.iv_unread_hint;
        public static final int iv_user_avatar = R.id.iv_user_avatar;
        public static final int iv_voice_icon = R.id.iv_voice_icon;
        public static final int key_board_panel_id = R.id.key_board_panel_id;
        public static final int know_audio_iv_avatars = R.id.know_audio_iv_avatars;
        public static final int know_detail_audio_float_view = R.id.know_detail_audio_float_view;
        public static final int know_iv_play_icon = R.id.know_iv_play_icon;
        public static final int la_like_animation = R.id.la_like_animation;
        public static final int la_moment_detail = R.id.la_moment_detail;
        public static final int ll_ads_container = R.id.ll_ads_container;
        public static final int ll_album_details_header = R.id.ll_album_details_header;
        public static final int ll_antenatal_special_container = R.id.ll_antenatal_special_container;
        public static final int ll_ask_profressor = R.id.ll_ask_profressor;
        public static final int ll_comment_view = R.id.ll_comment_view;
        public static final int ll_edit_experience = R.id.ll_edit_experience;
        public static final int ll_emotion_retry = R.id.ll_emotion_retry;
        public static final int ll_grow_star_container = R.id.ll_grow_star_container;
        public static final int ll_height = R.id.ll_height;
        public static final int ll_know_action_container = R.id.ll_know_action_container;
        public static final int ll_know_top_container = R.id.ll_know_top_container;
        public static final int ll_like_and_share = R.id.ll_like_and_share;
        public static final int ll_local_photo_container = R.id.ll_local_photo_container;
        public static final int ll_local_video = R.id.ll_local_video;
        public static final int ll_main_container = R.id.ll_main_container;
        public static final int ll_photo_shop = R.id.ll_photo_shop;
        public static final int ll_rec_album_bottom_btn_list = R.id.ll_rec_album_bottom_btn_list;
        public static final int ll_rec_emotion = R.id.ll_rec_emotion;
        public static final int ll_recom_professor_title_container = R.id.ll_recom_professor_title_container;
        public static final int ll_record_date = R.id.ll_record_date;
        public static final int ll_send_and_emoji = R.id.ll_send_and_emoji;
        public static final int ll_shoot_container = R.id.ll_shoot_container;
        public static final int ll_support_container = R.id.ll_support_container;
        public static final int ll_text_container = R.id.ll_text_container;
        public static final int ll_time_record_item_comments_container = R.id.ll_time_record_item_comments_container;
        public static final int ll_time_record_item_like_container = R.id.ll_time_record_item_like_container;
        public static final int ll_toolbar_title = R.id.ll_toolbar_title;
        public static final int ll_topic_container = R.id.ll_topic_container;
        public static final int ll_un_support_container = R.id.ll_un_support_container;
        public static final int ll_user_info_container = R.id.ll_user_info_container;
        public static final int ll_weight = R.id.ll_weight;
        public static final int menu_fav = R.id.menu_fav;
        public static final int menu_more = R.id.menu_more;
        public static final int native_emoji_container = R.id.native_emoji_container;
        public static final int nested_scrollview = R.id.nested_scrollview;
        public static final int pb_rec_emotion = R.id.pb_rec_emotion;
        public static final int pb_time_upload_progress = R.id.pb_time_upload_progress;
        /**
         * prt_recycler and ptr_recycler_view are different entries. They sort apart because 'r'
         * precedes 't' in ASCII.
         */
        public static final int prt_recycler = R.id.prt_recycler;
        public static final int ptr_container = R.id.ptr_container;
        public static final int ptr_recycler_view = R.id.ptr_recycler_view;
        public static final int ptr_refresh_view = R.id.ptr_refresh_view;
        public static final int publish = R.id.publish;
        public static final int puzzle = R.id.puzzle;
        public static final int rcy_recom_professor = R.id.rcy_recom_professor;
        public static final int rcy_select_img = R.id.rcy_select_img;
        /**
         * recycler_view and recyclerview are two R entries. The underscore decides which layout id
         * each refers to.
         */
        public static final int recycler_view = R.id.recycler_view;
        public static final int recyclerview = R.id.recyclerview;
        public static final int remind_switch = R.id.remind_switch;
        public static final int riv_yun_qi_img = R.id.riv_yun_qi_img;
        public static final int rl_antenatal_text_container = R.id.rl_antenatal_text_container;
        public static final int rl_event_container = R.id.rl_event_container;
        public static final int rl_fragment_container = R.id.rl_fragment_container;
        public static final int rl_grow_star = R.id.rl_grow_star;
        public static final int rl_my_professor_question = R.id.rl_my_professor_question;
        public static final int rl_next_peridos_container = R.id.rl_next_peridos_container;
        public static final int rl_switch_baby = R.id.rl_switch_baby;
        public static final int rl_time_record_pictures = R.id.rl_time_record_pictures;
        public static final int rl_tip_container = R.id.rl_tip_container;
        public static final int rl_toolbar = R.id.rl_toolbar;
        public static final int rv_list = R.id.rv_list;
        public static final int rv_moment_detail_like_avatars = R.id.rv_moment_detail_like_avatars;
        public static final int rv_multiple_img = R.id.rv_multiple_img;
        public static final int rv_print_photo_list = R.id.rv_print_photo_list;
        public static final int rv_professor_avatar = R.id.rv_professor_avatar;
        public static final int rv_time_record_detail = R.id.rv_time_record_detail;
        public static final int rv_time_record_item_comments = R.id.rv_time_record_item_comments;
        public static final int rv_time_record_pictures_container = R.id.rv_time_record_pictures_container;
        public static final int sl_emoji_container = R.id.sl_emoji_container;
        public static final int sub_content = R.id.sub_content;
        public static final int support_anim = R.id.support_anim;
        public static final int switch_muti_choice = R.id.switch_muti_choice;
        /**
         * tab_layout and tablayout are distinct ids, like tab_viewpager, viewpager and view_pager
         * further down.
         */
        public static final int tab_layout = R.id.tab_layout;
        public static final int tab_viewpager = R.id.tab_viewpager;
        public static final int tablayout = R.id.tablayout;
        public static final int time_record_toolbar_bg = R.id.time_record_toolbar_bg;
        public static final int time_record_toolbar_bg_foreground = R.id.time_record_toolbar_bg_foreground;
        public static final int toolbar_sub_title = R.id.toolbar_sub_title;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int tv_add_cover = R.id.tv_add_cover;
        public static final int tv_add_like = R.id.tv_add_like;
        public static final int tv_add_pic_hint = R.id.tv_add_pic_hint;
        public static final int tv_add_print_photo = R.id.tv_add_print_photo;
        public static final int tv_album_month_item_baby_age = R.id.tv_album_month_item_baby_age;
        public static final int tv_album_month_item_count = R.id.tv_album_month_item_count;
        /**
         * tv_album_month_item_cover_0 to _2 are three separate fields. Index-based code must map
         * 0..2 to them itself.
         */
        public static final int tv_album_month_item_cover_0 = R.id.tv_album_month_item_cover_0;
        public static final int tv_album_month_item_cover_1 = R.id.tv_album_month_item_cover_1;
        public static final int tv_album_month_item_cover_2 = R.id.tv_album_month_item_cover_2;
        public static final int tv_album_month_item_month = R.id.tv_album_month_item_month;
        public static final int tv_all_course = R.id.tv_all_course;
        public static final int tv_answer_content = R.id.tv_answer_content;
        public static final int tv_antenatal_age_stage = R.id.tv_antenatal_age_stage;
        public static final int tv_antenatal_desc = R.id.tv_antenatal_desc;
        public static final int tv_antenatal_name = R.id.tv_antenatal_name;
        public static final int tv_ask_count = R.id.tv_ask_count;
        public static final int tv_ask_hint = R.id.tv_ask_hint;
        public static final int tv_ask_question_date = R.id.tv_ask_question_date;
        public static final int tv_baby_age = R.id.tv_baby_age;
        public static final int tv_baby_edit_background = R.id.tv_baby_edit_background;
        public static final int tv_baby_name = R.id.tv_baby_name;
        public static final int tv_baby_name_center = R.id.tv_baby_name_center;
        public static final int tv_baby_time = R.id.tv_baby_time;
        public static final int tv_body_count = R.id.tv_body_count;
        public static final int tv_book_author = R.id.tv_book_author;
        public static final int tv_book_title = R.id.tv_book_title;
        public static final int tv_born_limit = R.id.tv_born_limit;
        public static final int tv_btn_text = R.id.tv_btn_text;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_change_cover = R.id.tv_change_cover;
        public static final int tv_choose_moment_count = R.id.tv_choose_moment_count;
        public static final int tv_choose_moment_next = R.id.tv_choose_moment_next;
        public static final int tv_class_hint = R.id.tv_class_hint;
        public static final int tv_comment_cnt = R.id.tv_comment_cnt;
        public static final int tv_comment_content = R.id.tv_comment_content;
        /**
         * tv_comment_view_send and tv_tool_comment_view_send are different ids, as are
         * et_comment_edit and et_tool_comment_edit above.
         */
        public static final int tv_comment_view_send = R.id.tv_comment_view_send;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_count = R.id.tv_count;
        public static final int tv_count_desc = R.id.tv_count_desc;
        public static final int tv_create_at = R.id.tv_create_at;
        public static final int tv_data = R.id.tv_data;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_digest_content = R.id.tv_digest_content;
        public static final int tv_digset_desc = R.id.tv_digset_desc;
        public static final int tv_done_status = R.id.tv_done_status;
        public static final int tv_edit_experience = R.id.tv_edit_experience;
        public static final int tv_emj_content = R.id.tv_emj_content;
        public static final int tv_emoji_icon = R.id.tv_emoji_icon;
        public static final int tv_empty_view = R.id.tv_empty_view;
        public static final int tv_event_text = R.id.tv_event_text;
        public static final int tv_exp_count = R.id.tv_exp_count;
        public static final int tv_expand_collapse = R.id.tv_expand_collapse;
        public static final int tv_get_poster = R.id.tv_get_poster;
        public static final int tv_get_star = R.id.tv_get_star;
        public static final int tv_go_record = R.id.tv_go_record;
        public static final int tv_grow_star_desc = R.id.tv_grow_star_desc;
        public static final int tv_grow_star_num = R.id.tv_grow_star_num;
        public static final int tv_growth_history_baby_age = R.id.tv_growth_history_baby_age;
        public static final int tv_growth_history_height_weight = R.id.tv_growth_history_height_weight;
        public static final int tv_growth_history_modified_time = R.id.tv_growth_history_modified_time;
        public static final int tv_growth_history_standard_height = R.id.tv_growth_history_standard_height;
        public static final int tv_growth_history_standard_weight = R.id.tv_growth_history_standard_weight;
        public static final int tv_growth_history_tip = R.id.tv_growth_history_tip;
        public static final int tv_growth_history_today = R.id.tv_growth_history_today;
        public static final int tv_height_value = R.id.tv_height_value;
        public static final int tv_helper_count = R.id.tv_helper_count;
        public static final int tv_hot_tag = R.id.tv_hot_tag;
        public static final int tv_hot_tag_title = R.id.tv_hot_tag_title;
        public static final int tv_item_album_count = R.id.tv_item_album_count;
        public static final int tv_item_album_title = R.id.tv_item_album_title;
        public static final int tv_item_album_video_duration = R.id.tv_item_album_video_duration;
        public static final int tv_life_cycle = R.id.tv_life_cycle;
        public static final int tv_listen_count = R.id.tv_listen_count;
        public static final int tv_local_photo = R.id.tv_local_photo;
        public static final int tv_local_video = R.id.tv_local_video;
        public static final int tv_mom_hint = R.id.tv_mom_hint;
        public static final int tv_moment_details_like_guide = R.id.tv_moment_details_like_guide;
        public static final int tv_moment_item_desc = R.id.tv_moment_item_desc;
        public static final int tv_moment_post_item_status = R.id.tv_moment_post_item_status;
        public static final int tv_moment_post_item_time = R.id.tv_moment_post_item_time;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_new_follower_dialog_baby_name = R.id.tv_new_follower_dialog_baby_name;
        public static final int tv_new_follower_dialog_hint = R.id.tv_new_follower_dialog_hint;
        public static final int tv_next_peridos = R.id.tv_next_peridos;
        public static final int tv_nick = R.id.tv_nick;
        public static final int tv_not_record = R.id.tv_not_record;
        public static final int tv_ok = R.id.tv_ok;
        public static final int tv_permissin_name = R.id.tv_permissin_name;
        public static final int tv_photo_shop_content = R.id.tv_photo_shop_content;
        public static final int tv_photo_shop_title = R.id.tv_photo_shop_title;
        public static final int tv_pick_time = R.id.tv_pick_time;
        public static final int tv_placenta_height = R.id.tv_placenta_height;
        public static final int tv_placenta_weight = R.id.tv_placenta_weight;
        public static final int tv_point = R.id.tv_point;
        public static final int tv_post_moment_item_percentage = R.id.tv_post_moment_item_percentage;
        public static final int tv_post_moment_item_video_duration = R.id.tv_post_moment_item_video_duration;
        public static final int tv_post_moment_item_video_percentage = R.id.tv_post_moment_item_video_percentage;
        public static final int tv_praise = R.id.tv_praise;
        public static final int tv_print_moment_cover_next = R.id.tv_print_moment_cover_next;
        public static final int tv_print_photo_count = R.id.tv_print_photo_count;
        public static final int tv_print_photo_next = R.id.tv_print_photo_next;
        public static final int tv_professor_come_from = R.id.tv_professor_come_from;
        public static final int tv_professor_good_at = R.id.tv_professor_good_at;
        public static final int tv_professor_name = R.id.tv_professor_name;
        public static final int tv_professor_title = R.id.tv_professor_title;
        public static final int tv_progress = R.id.tv_progress;
        public static final int tv_question_content = R.id.tv_question_content;
        public static final int tv_question_status = R.id.tv_question_status;
        public static final int tv_read_count = R.id.tv_read_count;
        public static final int tv_read_wiki_title = R.id.tv_read_wiki_title;
        public static final int tv_rec_album_close = R.id.tv_rec_album_close;
        public static final int tv_rec_album_sub_title = R.id.tv_rec_album_sub_title;
        public static final int tv_rec_album_title = R.id.tv_rec_album_title;
        public static final int tv_recom_wiki_comment_count = R.id.tv_recom_wiki_comment_count;
        public static final int tv_recom_wiki_read_count = R.id.tv_recom_wiki_read_count;
        public static final int tv_recom_wiki_title = R.id.tv_recom_wiki_title;
        public static final int tv_record_date = R.id.tv_record_date;
        public static final int tv_record_growth = R.id.tv_record_growth;
        public static final int tv_reply = R.id.tv_reply;
        public static final int tv_resize_aspect_ratio = R.id.tv_resize_aspect_ratio;
        public static final int tv_save = R.id.tv_save;
        public static final int tv_save_img = R.id.tv_save_img;
        public static final int tv_search_action = R.id.tv_search_action;
        public static final int tv_search_go_ask = R.id.tv_search_go_ask;
        public static final int tv_search_view = R.id.tv_search_view;
        public static final int tv_select_all = R.id.tv_select_all;
        public static final int tv_select_count = R.id.tv_select_count;
        public static final int tv_share_count_hint = R.id.tv_share_count_hint;
        public static final int tv_share_qq = R.id.tv_share_qq;
        public static final int tv_share_timeline = R.id.tv_share_timeline;
        public static final int tv_share_wet_chat_cicle = R.id.tv_share_wet_chat_cicle;
        public static final int tv_share_wet_chat_firends = R.id.tv_share_wet_chat_firends;
        public static final int tv_share_wx = R.id.tv_share_wx;
        public static final int tv_share_zone = R.id.tv_share_zone;
        public static final int tv_shoot = R.id.tv_shoot;
        public static final int tv_standard_help = R.id.tv_standard_help;
        public static final int tv_star_desc = R.id.tv_star_desc;
        public static final int tv_subject = R.id.tv_subject;
        public static final int tv_support = R.id.tv_support;
        /**
         * Same R field as id.tv_text.
         */
        public static final int tv_text = R.id.tv_text;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_time_chose_relation_msg = R.id.tv_time_chose_relation_msg;
        public static final int tv_time_moment_like = R.id.tv_time_moment_like;
        public static final int tv_time_record_comment = R.id.tv_time_record_comment;
        public static final int tv_time_record_item_baby_age = R.id.tv_time_record_item_baby_age;
        public static final int tv_time_record_item_day = R.id.tv_time_record_item_day;
        public static final int tv_time_record_item_height_weight_compare = R.id.tv_time_record_item_height_weight_compare;
        public static final int tv_time_record_item_location = R.id.tv_time_record_item_location;
        public static final int tv_time_record_item_month = R.id.tv_time_record_item_month;
        public static final int tv_time_record_item_notes = R.id.tv_time_record_item_notes;
        public static final int tv_time_record_item_sender = R.id.tv_time_record_item_sender;
        public static final int tv_time_record_item_watch_height_weight = R.id.tv_time_record_item_watch_height_weight;
        public static final int tv_time_record_item_year = R.id.tv_time_record_item_year;
        public static final int tv_time_title = R.id.tv_time_title;
        public static final int tv_time_upload_hint = R.id.tv_time_upload_hint;
        public static final int tv_time_upload_progress = R.id.tv_time_upload_progress;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_tip_content = R.id.tv_tip_content;
        /**
         * tv_titel and tv_title are separate R entries. The name must match the layout's id
         * exactly.
         */
        public static final int tv_titel = R.id.tv_titel;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_tool_comment_view_send = R.id.tv_tool_comment_view_send;
        public static final int tv_toolbar_title = R.id.tv_toolbar_title;
        public static final int tv_top_periods = R.id.tv_top_periods;
        public static final int tv_top_title = R.id.tv_top_title;
        public static final int tv_topic_title = R.id.tv_topic_title;
        public static final int tv_un_support = R.id.tv_un_support;
        public static final int tv_user_infos = R.id.tv_user_infos;
        public static final int tv_user_name = R.id.tv_user_name;
        public static final int tv_vaccine_age_stage = R.id.tv_vaccine_age_stage;
        public static final int tv_vaccine_necessary_tag = R.id.tv_vaccine_necessary_tag;
        public static final int tv_vaccine_need_pay = R.id.tv_vaccine_need_pay;
        public static final int tv_video_duration = R.id.tv_video_duration;
        public static final int tv_weight_value = R.id.tv_weight_value;
        public static final int tv_wiki_title = R.id.tv_wiki_title;
        public static final int v_input_comment = R.id.v_input_comment;
        /**
         * v_post_moment_item_mask and v_post_moment_item_video_mask are distinct ids, as are the
         * photo and video percentage text ids above.
         */
        public static final int v_post_moment_item_mask = R.id.v_post_moment_item_mask;
        public static final int v_post_moment_item_video_mask = R.id.v_post_moment_item_video_mask;
        public static final int video_view = R.id.video_view;
        public static final int view_baby_avatar_dot = R.id.view_baby_avatar_dot;
        /**
         * view_pager and viewpager are separate R entries. view_pager sorts first because
         * underscore precedes 'p'.
         */
        public static final int view_pager = R.id.view_pager;
        public static final int view_social_divider = R.id.view_social_divider;
        public static final int view_target_url_id = R.id.view_target_url_id;
        public static final int viewpager = R.id.viewpager;
        public static final int vp_emoji_child = R.id.vp_emoji_child;
        public static final int vs_audio_header = R.id.vs_audio_header;
        public static final int vs_comment_view = R.id.vs_comment_view;
        public static final int vs_normal_wiki_header = R.id.vs_normal_wiki_header;
        public static final int vs_rec_album_emotion_container = R.id.vs_rec_album_emotion_container;
        public static final int vs_rec_album_img_container = R.id.vs_rec_album_img_container;
        public static final int vs_rec_album_puzzle_container = R.id.vs_rec_album_puzzle_container;
        public static final int vs_rec_album_sticker_container = R.id.vs_rec_album_sticker_container;
        public static final int webview_fragment = R.id.webview_fragment;
        public static final int yuer_auio_hint_view = R.id.yuer_auio_hint_view;
    }

    /**
     * Layout ids from R.layout, for setContentView or LayoutInflater.inflate. The lowercase layout
     * holder adds three more, and none of its names repeats one here.
     */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        /**
         * Names keep their R spelling, and ordering is ASCII here as well. For example,
         * time_frag_moment_list precedes time_fragment_album_details because underscore sorts
         * before 'm'.
         */
        public static final int activity_yuer_audio = R.layout.activity_yuer_audio;
        public static final int antenatal_detail_content = R.layout.antenatal_detail_content;
        public static final int dialog_home_ads = R.layout.dialog_home_ads;
        public static final int dialog_moment_create = R.layout.dialog_moment_create;
        public static final int exp_detail_content_header = R.layout.exp_detail_content_header;
        public static final int first_event_guide_dialog = R.layout.first_event_guide_dialog;
        public static final int forum_activity_exp_detail = R.layout.forum_activity_exp_detail;
        public static final int forum_activity_professor_question = R.layout.forum_activity_professor_question;
        public static final int forum_item_knowledge_empty = R.layout.forum_item_knowledge_empty;
        public static final int forum_item_knowledge_look_more = R.layout.forum_item_knowledge_look_more;
        public static final int forum_item_knowledge_recommend = R.layout.forum_item_knowledge_recommend;
        public static final int forum_item_knowledge_recommend_wiki = R.layout.forum_item_knowledge_recommend_wiki;
        public static final int forum_item_knowledge_title = R.layout.forum_item_knowledge_title;
        public static final int forum_item_my_professor_question = R.layout.forum_item_my_professor_question;
        public static final int forum_item_professor_question = R.layout.forum_item_professor_question;
        public static final int forum_item_recom_professor = R.layout.forum_item_recom_professor;
        public static final int forum_knowledege_more_pic_hint = R.layout.forum_knowledege_more_pic_hint;
        public static final int forum_search_view = R.layout.forum_search_view;
        public static final int fragment_exp_detail = R.layout.fragment_exp_detail;
        public static final int input_height_weight_activity = R.layout.input_height_weight_activity;
        public static final int item_antenatal_care_list = R.layout.item_antenatal_care_list;
        public static final int item_exp_count_hint = R.layout.item_exp_count_hint;
        public static final int item_exp_detail_empty = R.layout.item_exp_detail_empty;
        public static final int item_exp_detail_recom = R.layout.item_exp_detail_recom;
        public static final int item_exp_detail_recom_title = R.layout.item_exp_detail_recom_title;
        public static final int know_poster_dialog = R.layout.know_poster_dialog;
        public static final int know_poster_guide_dialog = R.layout.know_poster_guide_dialog;
        public static final int know_poster_share_know_template = R.layout.know_poster_share_know_template;
        public static final int knowledge_all_exp_activity = R.layout.knowledge_all_exp_activity;
        public static final int moment_detail_comment_empty_view = R.layout.moment_detail_comment_empty_view;
        public static final int moment_post_guide_activity = R.layout.moment_post_guide_activity;
        public static final int moment_sent_event_activity = R.layout.moment_sent_event_activity;
        public static final int moment_sent_event_fragment = R.layout.moment_sent_event_fragment;
        public static final int time_activity_moment_detail = R.layout.time_activity_moment_detail;
        public static final int time_activity_moment_month_details = R.layout.time_activity_moment_month_details;
        public static final int time_activity_moment_set_visiable = R.layout.time_activity_moment_set_visiable;
        public static final int time_activity_picture_center = R.layout.time_activity_picture_center;
        public static final int time_activity_print_photo_list = R.layout.time_activity_print_photo_list;
        public static final int time_activity_share = R.layout.time_activity_share;
        public static final int time_album_item_date = R.layout.time_album_item_date;
        public static final int time_album_photo_shop = R.layout.time_album_photo_shop;
        public static final int time_book_activity_chooser = R.layout.time_book_activity_chooser;
        public static final int time_book_activity_cover = R.layout.time_book_activity_cover;
        public static final int time_book_activity_month = R.layout.time_book_activity_month;
        public static final int time_chose_relation_hint_dialog = R.layout.time_chose_relation_hint_dialog;
        public static final int time_comment_view = R.layout.time_comment_view;
        public static final int time_dialog_emotion_guide = R.layout.time_dialog_emotion_guide;
        public static final int time_dialog_new_follower = R.layout.time_dialog_new_follower;
        public static final int time_dialog_open_notification_content = R.layout.time_dialog_open_notification_content;
        public static final int time_frag_moment_list = R.layout.time_frag_moment_list;
        /**
         * time_frag_moment_list and time_frag_moment_list_enable_refresh are two layouts. Any view
         * id used from one must also be declared in the other if code looks it up in both.
         */
        public static final int time_frag_moment_list_enable_refresh = R.layout.time_frag_moment_list_enable_refresh;
        public static final int time_fragment_album_details = R.layout.time_fragment_album_details;
        public static final int time_fragment_dialog_num_container = R.layout.time_fragment_dialog_num_container;
        public static final int time_fragment_import_album = R.layout.time_fragment_import_album;
        public static final int time_fragment_star_dialog = R.layout.time_fragment_star_dialog;
        public static final int time_header_album_home = R.layout.time_header_album_home;
        public static final int time_header_pic_recomends = R.layout.time_header_pic_recomends;
        public static final int time_home_baby_topbar = R.layout.time_home_baby_topbar;
        public static final int time_include_album_item = R.layout.time_include_album_item;
        public static final int time_item_album_all = R.layout.time_item_album_all;
        public static final int time_item_album_month = R.layout.time_item_album_month;
        public static final int time_item_choose_moment_feed = R.layout.time_item_choose_moment_feed;
        public static final int time_item_choose_moment_title = R.layout.time_item_choose_moment_title;
        public static final int time_item_detail_height_and_weight = R.layout.time_item_detail_height_and_weight;
        public static final int time_item_growth_history_normal = R.layout.time_item_growth_history_normal;
        public static final int time_item_growth_history_today_standard = R.layout.time_item_growth_history_today_standard;
        public static final int time_item_moment_detail = R.layout.time_item_moment_detail;
        public static final int time_item_moment_detail_date = R.layout.time_item_moment_detail_date;
        public static final int time_item_rec_combination = R.layout.time_item_rec_combination;
        public static final int time_layout_emoji_child_page = R.layout.time_layout_emoji_child_page;
        public static final int time_layout_picture_center_ad = R.layout.time_layout_picture_center_ad;
        public static final int time_layout_puzzle_empty_item = R.layout.time_layout_puzzle_empty_item;
        public static final int time_layout_puzzle_item = R.layout.time_layout_puzzle_item;
        public static final int time_layout_puzzle_scale = R.layout.time_layout_puzzle_scale;
        public static final int time_layout_record_home_no_more_view = R.layout.time_layout_record_home_no_more_view;
        public static final int time_layout_video_share_preview = R.layout.time_layout_video_share_preview;
        public static final int time_merge_moment_folder = R.layout.time_merge_moment_folder;
        public static final int time_merge_upload_hint = R.layout.time_merge_upload_hint;
        public static final int time_moment_detail_send_comment_guide_dialog = R.layout.time_moment_detail_send_comment_guide_dialog;
        public static final int time_native_emoji = R.layout.time_native_emoji;
        public static final int time_photo_multi_publish_guide_layout = R.layout.time_photo_multi_publish_guide_layout;
        public static final int time_photo_publish_guide_layout = R.layout.time_photo_publish_guide_layout;
        public static final int time_print_photo_header = R.layout.time_print_photo_header;
        public static final int time_print_photo_list_item = R.layout.time_print_photo_list_item;
        public static final int time_publish_guide_layout = R.layout.time_publish_guide_layout;
        public static final int tool_activity_edit_height_weight = R.layout.tool_activity_edit_height_weight;
        public static final int tool_activity_edit_knowledge_experience = R.layout.tool_activity_edit_knowledge_experience;
        public static final int tool_activity_edit_pregnant_info = R.layout.tool_activity_edit_pregnant_info;
        public static final int tool_activity_follow_other_baby = R.layout.tool_activity_follow_other_baby;
        public static final int tool_activity_growth_chart = R.layout.tool_activity_growth_chart;
        public static final int tool_activity_moment_add_loc = R.layout.tool_activity_moment_add_loc;
        public static final int tool_activity_moment_add_time = R.layout.tool_activity_moment_add_time;
        public static final int tool_activity_parental_knowledge = R.layout.tool_activity_parental_knowledge;
        public static final int tool_activity_search_result = R.layout.tool_activity_search_result;
        public static final int tool_antenatal_care_detail_header = R.layout.tool_antenatal_care_detail_header;
        public static final int tool_dialog_send_post = R.layout.tool_dialog_send_post;
        public static final int tool_head_tools = R.layout.tool_head_tools;
        public static final int tool_home_activity_manager = R.layout.tool_home_activity_manager;
        public static final int tool_item_divider = R.layout.tool_item_divider;
        public static final int tool_item_knowledge_list = R.layout.tool_item_knowledge_list;
        public static final int tool_item_post_moments_photo = R.layout.tool_item_post_moments_photo;
        public static final int tool_item_post_moments_title = R.layout.tool_item_post_moments_title;
        public static final int tool_item_post_moments_video = R.layout.tool_item_post_moments_video;
        public static final int tool_item_time_record_comment = R.layout.tool_item_time_record_comment;
        public static final int tool_item_tools_detail = R.layout.tool_item_tools_detail;
        public static final int tool_item_tools_list = R.layout.tool_item_tools_list;
        public static final int tool_item_vaccine = R.layout.tool_item_vaccine;
        public static final int tool_item_vaccine_age_stage = R.layout.tool_item_vaccine_age_stage;
        public static final int tool_layout_exp_comment_item = R.layout.tool_layout_exp_comment_item;
        public static final int tool_layout_knowledge_comment_view = R.layout.tool_layout_knowledge_comment_view;
        public static final int tool_layout_knowledge_head = R.layout.tool_layout_knowledge_head;
        public static final int tool_remind_item = R.layout.tool_remind_item;
        public static final int tool_vaccine_detail_head = R.layout.tool_vaccine_detail_head;
        public static final int user_focus_baby_guide = R.layout.user_focus_baby_guide;
    }

    /**
     * Menu ids from R.menu, inflated through MenuInflater.inflate with a Menu.
     */
    public static final class MenuRes {
        private MenuRes() {
        }

        public static final int tool_menu_exp_detail_menu = R.menu.tool_menu_exp_detail_menu;
        public static final int tool_menu_knowledge = R.menu.tool_menu_knowledge;
    }

    /**
     * String ids from R.string. The field is an id, not text, so the string comes from
     * Context.getString or Resources.getString. Any format arguments are passed in that call.
     */
    public static final class StringRes {
        private StringRes() {
        }

        /**
         * Sorted first because ASCII capitals precede lowercase letters.
         */
        public static final int R_string_smart_album_pick_image = R.string.R_string_smart_album_pick_image;
        public static final int add = R.string.add;
        public static final int add_more = R.string.add_more;
        public static final int antenatal_tips_hint = R.string.antenatal_tips_hint;
        public static final int baby_birthday = R.string.baby_birthday;
        public static final int baby_height = R.string.baby_height;
        public static final int baby_nikck_below_16 = R.string.baby_nikck_below_16;
        public static final int baby_weight = R.string.baby_weight;
        public static final int button_allow = R.string.button_allow;
        public static final int button_deny = R.string.button_deny;
        public static final int can_not_edit_api_moment_twice = R.string.can_not_edit_api_moment_twice;
        public static final int can_not_edit_uploading_moment = R.string.can_not_edit_uploading_moment;
        /**
         * cancel follows can_not_edit_uploading_moment because underscore sorts before 'c'.
         */
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int confirm_delete = R.string.confirm_delete;
        public static final int custom = R.string.custom;
        public static final int delete_success = R.string.delete_success;
        public static final int err_net = R.string.err_net;
        public static final int first_time = R.string.first_time;
        public static final int for_baby_and_open = R.string.for_baby_and_open;
        public static final int free_vaccine_desc = R.string.free_vaccine_desc;
        public static final int get_star = R.string.get_star;
        public static final int i_want_ask_professor = R.string.i_want_ask_professor;
        public static final int input_first_time = R.string.input_first_time;
        public static final int input_height_hint = R.string.input_height_hint;
        public static final int input_place_name = R.string.input_place_name;
        public static final int input_weight_hint = R.string.input_weight_hint;
        public static final int load_empty = R.string.load_empty;
        public static final int moment_not_exist = R.string.moment_not_exist;
        public static final int more_menu = R.string.more_menu;
        public static final int no_data = R.string.no_data;
        public static final int not_interested = R.string.not_interested;
        public static final int on_loading = R.string.on_loading;
        public static final int on_publishing = R.string.on_publishing;
        public static final int on_publishing_progress = R.string.on_publishing_progress;
        public static final int permission_first_event_not_allow = R.string.permission_first_event_not_allow;
        public static final int permission_import_not_allow = R.string.permission_import_not_allow;
        public static final int permission_post_moment_not_allow = R.string.permission_post_moment_not_allow;
        public static final int please_input_first_time = R.string.please_input_first_time;
        public static final int please_set_background = R.string.please_set_background;
        public static final int print_moment_select_count = R.string.print_moment_select_count;
        public static final int print_moment_select_month_count = R.string.print_moment_select_month_count;
        public static final int print_photo_max_hint = R.string.print_photo_max_hint;
        public static final int print_photo_min_hint = R.string.print_photo_min_hint;
        public static final int private_cost_vaccine_desc = R.string.private_cost_vaccine_desc;
        public static final int save_and_share = R.string.save_and_share;
        public static final int search_empty = R.string.search_empty;
        public static final int search_pls_input_keyword = R.string.search_pls_input_keyword;
        public static final int search_requesting_config_hint = R.string.search_requesting_config_hint;
        public static final int small_tips = R.string.small_tips;
        public static final int string_album_detail_empty_all = R.string.string_album_detail_empty_all;
        public static final int string_album_detail_empty_btn = R.string.string_album_detail_empty_btn;
        public static final int string_album_detail_empty_btn_image = R.string.string_album_detail_empty_btn_image;
        public static final int string_album_detail_empty_image = R.string.string_album_detail_empty_image;
        public static final int string_album_detail_empty_video = R.string.string_album_detail_empty_video;
        public static final int string_permission_storage = R.string.string_permission_storage;
        public static final int string_permission_takecamera_denied = R.string.string_permission_takecamera_denied;
        public static final int string_permission_takecamera_never_ask = R.string.string_permission_takecamera_never_ask;
        public static final int string_permission_takecamera_rationale = R.string.string_permission_takecamera_rationale;
        public static final int time_album_on_line_select_not_enough = R.string.time_album_on_line_select_not_enough;
        public static final int time_album_select_full = R.string.time_album_select_full;
        public static final int time_album_select_not_full = R.string.time_album_select_not_full;
        public static final int time_album_video_on_line_select_not_enough = R.string.time_album_video_on_line_select_not_enough;
        public static final int time_album_video_select_full = R.string.time_album_video_select_full;
        public static final int time_baby_album = R.string.time_baby_album;
        public static final int time_fail_moment_count = R.string.time_fail_moment_count;
        public static final int time_home_dialog_choose_relastion = R.string.time_home_dialog_choose_relastion;
        public static final int time_percentage = R.string.time_percentage;
        public static final int time_upload_failed_with_net_err = R.string.time_upload_failed_with_net_err;
        public static final int time_uploading = R.string.time_uploading;
        public static final int total_image_count = R.string.total_image_count;
        public static final int total_record_num = R.string.total_record_num;
        public static final int vaccine_tips_hint = R.string.vaccine_tips_hint;
        public static final int yb_percentage = R.string.yb_percentage;
        public static final int you_professor_hint = R.string.you_professor_hint;
        public static final int you_professor_no_data = R.string.you_professor_no_data;
    }

    /**
     * Style ids from R.style, passed to APIs that take a style or theme resource.
     */
    public static final class StyleRes {
        private StyleRes() {
        }

        public static final int AppTheme_NoActionBar_Dialog = R.style.AppTheme_NoActionBar_Dialog;
        public static final int dialog_dim = R.style.dialog_dim;
    }

    /**
     * Attribute data from R.styleable. The int[] lists attribute ids and the int is an index into
     * it. They are used together: obtainStyledAttributes is called with the array, then a
     * TypedArray getter with the index.
     */
    public static final class Styleable {
        private Styleable() {
        }

        /**
         * The field refers to the same array object as R.styleable.TimeHomeMomentItemView, not a
         * copy. final fixes only the reference, so an element written through either name is seen
         * through both.
         */
        public static final int[] TimeHomeMomentItemView = R.styleable.TimeHomeMomentItemView;
        /**
         * As an index it is only meaningful with the array above. Passing it to a TypedArray
         * obtained from another styleable array reads an unrelated attribute.
         */
        public static final int TimeHomeMomentItemView_ui_type = R.styleable.TimeHomeMomentItemView_ui_type;
    }

    /**
     * Color resource ids, not ARGB values. They are resolved with Context.getColor or
     * Resources.getColor before reaching setters that take a color int, because those setters read
     * an id passed directly as a color.
     */
    public static final class color {
        private color() {
        }

        public static final int bg_base = R.color.bg_base;
        public static final int color_14000000 = R.color.color_14000000;
        public static final int color_3d3d3d = R.color.color_3d3d3d;
        public static final int color_80000000 = R.color.color_80000000;
        public static final int color_80_000000 = R.color.color_80_000000;
        public static final int color_84e6cb = R.color.color_84e6cb;
        public static final int color_8f8f8f = R.color.color_8f8f8f;
        public static final int color_f2f2f2 = R.color.color_f2f2f2;
        public static final int color_f5f7f9 = R.color.color_f5f7f9;
        /**
         * Same R field as ToolColorRes.color_ff4965.
         */
        public static final int color_ff4965 = R.color.color_ff4965;
        public static final int color_ff6a82 = R.color.color_ff6a82;
        public static final int color_ff6d84 = R.color.color_ff6d84;
        public static final int color_ff92a3 = R.color.color_ff92a3;
        public static final int text_main_33 = R.color.text_main_33;
        public static final int text_main_66 = R.color.text_main_66;
        public static final int text_main_99 = R.color.text_main_99;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Lowercase holder named like R.drawable. Of its four ids, only shequ_img_avatar also appears
     * in Drawable2.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int bg_xiewen = R.drawable.bg_xiewen;
        public static final int shequ_img_avatar = R.drawable.shequ_img_avatar;
        public static final int shequ_img_popup_bear = R.drawable.shequ_img_popup_bear;
        public static final int shequ_img_top_zhezhao = R.drawable.shequ_img_top_zhezhao;
    }

    /**
     * Lowercase holder named like R.id. It reads the same R.id class as IdRes, so any name held by
     * both yields one value.
     */
    public static final class id {
        private id() {
        }

        /**
         * The findViewById null rule given for IdRes applies equally to every id in this holder.
         */
        public static final int fl_invite_bubble_container = R.id.fl_invite_bubble_container;
        public static final int invite_button = R.id.invite_button;
        public static final int iv_baby_avatar = R.id.iv_baby_avatar;
        public static final int iv_baby_bg = R.id.iv_baby_bg;
        public static final int iv_baby_bg_foreground = R.id.iv_baby_bg_foreground;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_invite_bubble_icon = R.id.iv_invite_bubble_icon;
        public static final int iv_is_born = R.id.iv_is_born;
        public static final int iv_moment_pic = R.id.iv_moment_pic;
        public static final int iv_moment_reward_share = R.id.iv_moment_reward_share;
        public static final int iv_more_icon = R.id.iv_more_icon;
        public static final int ll_baby_info = R.id.ll_baby_info;
        public static final int ll_get_moment_reward = R.id.ll_get_moment_reward;
        public static final int ll_moment_reward_popup_content = R.id.ll_moment_reward_popup_content;
        public static final int ll_moment_reward_share = R.id.ll_moment_reward_share;
        public static final int rl_baby_profile_top = R.id.rl_baby_profile_top;
        public static final int tv_baby_date = R.id.tv_baby_date;
        public static final int tv_baby_name_left = R.id.tv_baby_name_left;
        public static final int tv_invite_bubble_text = R.id.tv_invite_bubble_text;
        public static final int tv_moment_publish_text = R.id.tv_moment_publish_text;
        public static final int tv_moment_reward_share = R.id.tv_moment_reward_share;
        public static final int tv_pregnant_info = R.id.tv_pregnant_info;
        public static final int tv_target = R.id.tv_target;
        public static final int tv_text = R.id.tv_text;
    }

    /**
     * Three layout ids kept apart from LayoutRes. None of these names occurs there.
     */
    public static final class layout {
        private layout() {
        }

        public static final int time_home_header_born = R.layout.time_home_header_born;
        public static final int time_publish_moment_reward = R.layout.time_publish_moment_reward;
        public static final int time_publish_reward_button = R.layout.time_publish_reward_button;
    }

    /**
     * Three string ids kept apart from StringRes, with no shared names. They are resolved through
     * getString like the others.
     */
    public static final class string {
        private string() {
        }

        public static final int baby_be_to_bron = R.string.baby_be_to_bron;
        public static final int baby_is_bron = R.string.baby_is_bron;
        public static final int baby_not_bron = R.string.baby_not_bron;
    }

    /**
     * Attribute array and indices for stl_SmartTabLayout. Every index below is a slot in that
     * array and is valid only with a TypedArray obtained from it.
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * As with TimeHomeMomentItemView above, the array is the same object R holds, not a copy.
         */
        public static final int[] stl_SmartTabLayout = R.styleable.stl_SmartTabLayout;
        public static final int stl_SmartTabLayout_stl_dividerColor = R.styleable.stl_SmartTabLayout_stl_dividerColor;
        /**
         * stl_dividerColor and stl_dividerColors are two attributes with separate indices, as are
         * stl_indicatorColor and stl_indicatorColors.
         */
        public static final int stl_SmartTabLayout_stl_dividerColors = R.styleable.stl_SmartTabLayout_stl_dividerColors;
        public static final int stl_SmartTabLayout_stl_dividerThickness = R.styleable.stl_SmartTabLayout_stl_dividerThickness;
        public static final int stl_SmartTabLayout_stl_drawDecorationAfterTab = R.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab;
        public static final int stl_SmartTabLayout_stl_indicatorAlwaysInCenter = R.styleable.stl_SmartTabLayout_stl_indicatorAlwaysInCenter;
        public static final int stl_SmartTabLayout_stl_indicatorColor = R.styleable.stl_SmartTabLayout_stl_indicatorColor;
        public static final int stl_SmartTabLayout_stl_indicatorColors = R.styleable.stl_SmartTabLayout_stl_indicatorColors;
        public static final int stl_SmartTabLayout_stl_indicatorCornerRadius = R.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius;
        public static final int stl_SmartTabLayout_stl_indicatorGravity = R.styleable.stl_SmartTabLayout_stl_indicatorGravity;
        public static final int stl_SmartTabLayout_stl_indicatorInFront = R.styleable.stl_SmartTabLayout_stl_indicatorInFront;
        public static final int stl_SmartTabLayout_stl_indicatorInterpolation = R.styleable.stl_SmartTabLayout_stl_indicatorInterpolation;
        public static final int stl_SmartTabLayout_stl_indicatorThickness = R.styleable.stl_SmartTabLayout_stl_indicatorThickness;
        public static final int stl_SmartTabLayout_stl_indicatorWidth = R.styleable.stl_SmartTabLayout_stl_indicatorWidth;
        public static final int stl_SmartTabLayout_stl_indicatorWithoutPadding = R.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding;
        public static final int stl_SmartTabLayout_stl_overlineColor = R.styleable.stl_SmartTabLayout_stl_overlineColor;
        public static final int stl_SmartTabLayout_stl_overlineThickness = R.styleable.stl_SmartTabLayout_stl_overlineThickness;
        public static final int stl_SmartTabLayout_stl_underlineColor = R.styleable.stl_SmartTabLayout_stl_underlineColor;
        public static final int stl_SmartTabLayout_stl_underlineThickness = R.styleable.stl_SmartTabLayout_stl_underlineThickness;
    }

    /**
     * Holds only color_ff4965, which the color holder also holds. The class sits after the
     * lowercase holders and does not follow the name order the others are in.
     */
    public static final class ToolColorRes {
        private ToolColorRes() {
        }

        /**
         * Both this field and color.color_ff4965 read R.color.color_ff4965, so they are always
         * equal, and a change to the color resource reaches both.
         */
        public static final int color_ff4965 = R.color.color_ff4965;
    }
}
