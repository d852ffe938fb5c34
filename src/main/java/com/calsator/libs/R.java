package com.calsator.libs;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int srb_backgroundColor = 2130903364;
        public static final int srb_borderColor = 2130903365;
        public static final int srb_drawBorderEnabled = 2130903366;
        public static final int srb_fillColor = 2130903367;
        public static final int srb_gravity = 2130903368;
        public static final int srb_isIndicator = 2130903369;
        public static final int srb_maxStarSize = 2130903370;
        public static final int srb_numberOfStars = 2130903371;
        public static final int srb_pressedBackgroundColor = 2130903372;
        public static final int srb_pressedBorderColor = 2130903373;
        public static final int srb_pressedFillColor = 2130903374;
        public static final int srb_pressedStarBackgroundColor = 2130903375;
        public static final int srb_rating = 2130903376;
        public static final int srb_starBackgroundColor = 2130903377;
        public static final int srb_starBorderWidth = 2130903378;
        public static final int srb_starCornerRadius = 2130903379;
        public static final int srb_starSize = 2130903380;
        public static final int srb_starsSeparation = 2130903381;
        public static final int srb_stepSize = 2130903382;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131034143;
        public static final int qys_grey = 2131034242;
        public static final int qys_progress_bg = 2131034243;
        public static final int qys_srb_golden_stars = 2131034244;
        public static final int qys_yellow = 2131034245;
        public static final int white = 2131034336;

        private color() {
        }
    }

    public static final class dimen {
        public static final int qys_jz_start_button_w_h_normal = 2131099801;
        public static final int qys_round_border_padding = 2131099802;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int qys_advert_bn_bg = 2131165691;
        public static final int qys_bn_normal = 2131165692;
        public static final int qys_close_ad = 2131165693;
        public static final int qys_close_bg = 2131165694;
        public static final int qys_close_layer = 2131165695;
        public static final int qys_ic_ad_logo = 2131165696;
        public static final int qys_ic_ad_logo_alpha = 2131165697;
        public static final int qys_ic_close = 2131165698;
        public static final int qys_ic_close_normal = 2131165699;
        public static final int qys_ic_close_pressed = 2131165700;
        public static final int qys_ic_download = 2131165701;
        public static final int qys_ic_loading_fail = 2131165702;
        public static final int qys_ic_mute = 2131165703;
        public static final int qys_ic_native_close = 2131165704;
        public static final int qys_ic_pause = 2131165705;
        public static final int qys_ic_play = 2131165706;
        public static final int qys_ic_skip = 2131165707;
        public static final int qys_ic_unmute = 2131165708;
        public static final int qys_icon_close = 2131165709;
        public static final int qys_jz_click_pause_selector = 2131165710;
        public static final int qys_jz_click_play_selector = 2131165711;
        public static final int qys_jz_click_replay_selector = 2131165712;
        public static final int qys_jz_loading = 2131165713;
        public static final int qys_jz_loading_bg = 2131165714;
        public static final int qys_jz_pause_normal = 2131165715;
        public static final int qys_jz_pause_pressed = 2131165716;
        public static final int qys_jz_play_normal = 2131165717;
        public static final int qys_jz_play_pressed = 2131165718;
        public static final int qys_jz_restart_normal = 2131165719;
        public static final int qys_jz_restart_pressed = 2131165720;
        public static final int qys_logo = 2131165721;
        public static final int qys_logo_bg = 2131165722;
        public static final int qys_mgc_shape_rectangle_bg = 2131165723;
        public static final int qys_plugin_selector_alert_dialog_btn1 = 2131165724;
        public static final int qys_plugin_selector_alert_dialog_btn2 = 2131165725;
        public static final int qys_plugin_shape_rectangle_btn1bg = 2131165726;
        public static final int qys_plugin_shape_rectangle_btn2bg = 2131165727;
        public static final int qys_reward_bottom_bg = 2131165728;
        public static final int qys_round_border = 2131165729;
        public static final int qys_selector_ic_close = 2131165730;
        public static final int qys_shape_loadingpage = 2131165731;
        public static final int qys_skip_bg = 2131165732;
        public static final int qys_video_bn = 2131165733;
        public static final int qys_wifi = 2131165734;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_btn1_tv = 2131230748;
        public static final int ad_btn2_tv = 2131230749;
        public static final int ad_btn_ll = 2131230750;
        public static final int ad_iv_fl = 2131230761;
        public static final int ad_line_v = 2131230762;
        public static final int ad_msg_tv = 2131230763;
        public static final int ad_title_tv = 2131230765;
        public static final int back_tv = 2131230774;
        public static final int bn_close = 2131230779;
        public static final int bn_detail = 2131230780;
        public static final int bn_end_close = 2131230781;
        public static final int bn_end_skip = 2131230782;
        public static final int bn_left = 2131230783;
        public static final int bn_right = 2131230784;
        public static final int bn_sound = 2131230785;
        public static final int bn_start = 2131230786;
        public static final int btn_app_click = 2131230790;
        public static final int btn_download_loadingpage = 2131230793;
        public static final int close_btn = 2131230821;
        public static final int dialog_video = 2131230882;
        public static final int fl_root_dialog = 2131230905;
        public static final int flash_video = 2131230906;
        public static final int iv_ad_logo = 2131230991;
        public static final int iv_app_icon = 2131230992;
        public static final int iv_app_img = 2131230993;
        public static final int iv_banner = 2131230994;
        public static final int iv_close = 2131230995;
        public static final int iv_conver = 2131230996;
        public static final int iv_end_pic = 2131230998;
        public static final int iv_flash = 2131230999;
        public static final int iv_icon = 2131231000;
        public static final int iv_icon_loadingpage = 2131231001;
        public static final int iv_icons = 2131231002;
        public static final int iv_logo = 2131231010;
        public static final int iv_logos = 2131231011;
        public static final int iv_pic = 2131231012;
        public static final int iv_pic1 = 2131231013;
        public static final int iv_pic2 = 2131231014;
        public static final int iv_pic3 = 2131231015;
        public static final int layout_bottom = 2131231593;
        public static final int layout_main = 2131231596;
        public static final int layout_video_end = 2131231598;
        public static final int layout_video_end_new_fl = 2131231599;
        public static final int layout_video_end_new_ll = 2131231600;
        public static final int left = 2131231601;
        public static final int native_end = 2131231623;
        public static final int qys_glide_custom_view_target_tag = 2131231661;
        public static final int right = 2131231669;
        public static final int rl_ad_container = 2131231674;
        public static final int skip_ll = 2131231714;
        public static final int top_layout = 2131231755;
        public static final int tv_advert = 2131231988;
        public static final int tv_app_desc = 2131231990;
        public static final int tv_app_score = 2131231995;
        public static final int tv_app_title = 2131231996;
        public static final int tv_desc = 2131232000;
        public static final int tv_desc_loadingpage = 2131232001;
        public static final int tv_end_desc = 2131232004;
        public static final int tv_end_title = 2131232005;
        public static final int tv_label = 2131232007;
        public static final int tv_time = 2131232015;
        public static final int tv_title = 2131232016;
        public static final int tv_title_loadingpage = 2131232017;
        public static final int v_progress = 2131232021;
        public static final int video_container = 2131232024;
        public static final int video_view = 2131232026;
        public static final int view_video = 2131232027;
        public static final int web_view = 2131232033;
        public static final int web_vodeo_end = 2131232034;
        public static final int web_vodeo_end_new = 2131232035;

        private id() {
        }
    }

    public static final class layout {
        public static final int qys_activity_dialog_advert = 2131362069;
        public static final int qys_activity_media_video = 2131362070;
        public static final int qys_activity_video = 2131362071;
        public static final int qys_banner_view = 2131362072;
        public static final int qys_dialog_advert_normal = 2131362073;
        public static final int qys_dialog_plugin = 2131362074;
        public static final int qys_dynamic_webview = 2131362075;
        public static final int qys_item_native_array_pic = 2131362076;
        public static final int qys_item_native_big_pic = 2131362077;
        public static final int qys_item_native_own_array_pic = 2131362078;
        public static final int qys_item_native_own_big_pic = 2131362079;
        public static final int qys_item_native_small_pic = 2131362080;
        public static final int qys_item_native_video = 2131362081;
        public static final int qys_item_native_video_old = 2131362082;
        public static final int qys_jy_native_ad = 2131362083;
        public static final int qys_my_video_view = 2131362084;
        public static final int qys_splash_view = 2131362085;

        private layout() {
        }
    }

    public static final class string {
        public static final int qys_advert = 2131624383;
        public static final int qys_back = 2131624384;
        public static final int qys_close = 2131624385;
        public static final int qys_close_ad = 2131624386;
        public static final int qys_dialog_video = 2131624387;
        public static final int qys_download_app = 2131624388;
        public static final int qys_look_detail = 2131624389;
        public static final int qys_look_text = 2131624390;
        public static final int qys_no_url = 2131624391;
        public static final int qys_plugin_dialog_network_btn1 = 2131624392;
        public static final int qys_plugin_dialog_network_btn2 = 2131624393;
        public static final int qys_plugin_dialog_no_wifi_msg = 2131624394;
        public static final int qys_plugin_dialog_no_wifi_title = 2131624395;
        public static final int qys_replay = 2131624396;
        public static final int qys_skip = 2131624397;
        public static final int qys_skip_second = 2131624398;

        private string() {
        }
    }

    public static final class style {
        public static final int qys_activity = 2131689872;
        public static final int qys_logo_pic = 2131689873;
        public static final int qys_logo_test = 2131689874;
        public static final int qys_theme = 2131689875;
        public static final int qys_transparent_style = 2131689876;
        public static final int qys_transparent_style_dialog = 2131689877;

        private style() {
        }
    }

    public static final class styleable {
        public static final int Qys_SimpleRatingBar_srb_backgroundColor = 0;
        public static final int Qys_SimpleRatingBar_srb_borderColor = 1;
        public static final int Qys_SimpleRatingBar_srb_drawBorderEnabled = 2;
        public static final int Qys_SimpleRatingBar_srb_fillColor = 3;
        public static final int Qys_SimpleRatingBar_srb_gravity = 4;
        public static final int Qys_SimpleRatingBar_srb_isIndicator = 5;
        public static final int Qys_SimpleRatingBar_srb_maxStarSize = 6;
        public static final int Qys_SimpleRatingBar_srb_numberOfStars = 7;
        public static final int Qys_SimpleRatingBar_srb_pressedBackgroundColor = 8;
        public static final int Qys_SimpleRatingBar_srb_pressedBorderColor = 9;
        public static final int Qys_SimpleRatingBar_srb_pressedFillColor = 10;
        public static final int Qys_SimpleRatingBar_srb_pressedStarBackgroundColor = 11;
        public static final int Qys_SimpleRatingBar_srb_rating = 12;
        public static final int Qys_SimpleRatingBar_srb_starBackgroundColor = 13;
        public static final int Qys_SimpleRatingBar_srb_starBorderWidth = 14;
        public static final int Qys_SimpleRatingBar_srb_starCornerRadius = 15;
        public static final int Qys_SimpleRatingBar_srb_starSize = 16;
        public static final int Qys_SimpleRatingBar_srb_starsSeparation = 17;
        public static final int Qys_SimpleRatingBar_srb_stepSize = 18;
        public static final int[] Qys_SimpleRatingBar = new int[]{R.attr.srb_backgroundColor, R.attr.srb_borderColor, R.attr.srb_drawBorderEnabled,
                R.attr.srb_fillColor, R.attr.srb_gravity, R.attr.srb_isIndicator, R.attr.srb_maxStarSize,
                R.attr.srb_numberOfStars, R.attr.srb_pressedBackgroundColor, R.attr.srb_pressedBorderColor,
                R.attr.srb_pressedFillColor, R.attr.srb_pressedStarBackgroundColor, R.attr.srb_rating,
                R.attr.srb_starBackgroundColor, R.attr.srb_starBorderWidth, R.attr.srb_starCornerRadius,
                R.attr.srb_starSize, R.attr.srb_starsSeparation, R.attr.srb_stepSize};

        private styleable() {
        }
    }
}
