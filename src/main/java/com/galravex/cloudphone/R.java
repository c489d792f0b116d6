package com.galravex.cloudphone;

public final class R {
    private R() {
    }

    public static final class anim {

        public static final int cp_sdk_dialog_enter = 2130771992;

        public static final int cp_sdk_dialog_exit = 2130771993;

        public static final int cp_sdk_loading = 2130771994;

        public static final int cp_sdk_push_bottom_in = 2130771995;

        public static final int cp_sdk_push_bottom_out = 2130771996;

        public static final int cp_sdk_push_left_in = 2130771997;

        public static final int cp_sdk_push_left_out = 2130771998;

        public static final int cp_sdk_push_up_in = 2130771999;

        public static final int cp_sdk_push_up_out = 2130772000;

        public static final int streamsdk_fade_in = 2130772033;

        public static final int streamsdk_fade_out = 2130772034;

        private anim() {
        }
    }

    public static final class array {

        public static final int access_spare_domains_local = 2130903040;

        public static final int access_spare_domains_pro_cluster = 2130903041;

        public static final int profiles = 2130903042;

        public static final int streamsdk_profile = 2130903045;

        public static final int testActions = 2130903046;

        private array() {
        }
    }

    public static final class attr {

        public static final int angle = 2130968619;

        public static final int clip_background = 2130968737;

        public static final int dragHandler = 2130968852;

        public static final int gif = 2130968951;

        public static final int gifViewStyle = 2130968952;

        public static final int paused = 2130969217;

        public static final int round_as_circle = 2130969255;

        public static final int round_corner = 2130969256;

        public static final int round_corner_bottom_left = 2130969257;

        public static final int round_corner_bottom_right = 2130969258;

        public static final int round_corner_top_left = 2130969259;

        public static final int round_corner_top_right = 2130969260;

        public static final int stroke_color = 2130969319;

        public static final int stroke_width = 2130969320;

        private attr() {
        }
    }

    public static final class color {

        public static final int cp_color_1E1E1E = 2131099755;

        public static final int cp_color_232323 = 2131099756;

        public static final int cp_color_333333 = 2131099757;

        public static final int cp_color_616161 = 2131099758;


        public static final int cp_color_71717a = 2131099759;

        public static final int cp_color_800f0f0f = 2131099760;

        public static final int cp_color_999999 = 2131099761;

        public static final int cp_color_CC000000 = 2131099762;

        public static final int cp_color_E6E6E6 = 2131099763;

        public static final int cp_color_E9C491 = 2131099764;

        public static final int cp_color_b3b3bd = 2131099765;

        public static final int cp_color_black = 2131099766;

        public static final int cp_color_ff5a19 = 2131099767;

        public static final int cp_color_fff9f9 = 2131099768;

        public static final int cp_color_transparent = 2131099769;

        public static final int cp_color_white = 2131099770;


        public static final int holo_blue = 2131099834;

        public static final int holo_orange = 2131099835;

        public static final int streamsdk_anchor_color = 2131099987;

        public static final int streamsdk_audience_color = 2131099988;

        public static final int streamsdk_auth_color = 2131099989;

        public static final int streamsdk_black_bg = 2131099990;

        public static final int streamsdk_black_overlay = 2131099991;

        public static final int streamsdk_colorAccent = 2131099992;

        public static final int streamsdk_colorPrimary = 2131099993;

        public static final int streamsdk_colorPrimaryDark = 2131099994;

        public static final int streamsdk_color_blue_primary = 2131099995;

        public static final int streamsdk_gs_bg = 2131099996;

        public static final int streamsdk_layout_selected_bg = 2131099997;

        public static final int streamsdk_master_color = 2131099998;

        public static final int streamsdk_menu_btn_selected_bg = 2131099999;

        public static final int streamsdk_player_identity_color_anchor = 2131100000;

        public static final int streamsdk_player_identity_color_audience = 2131100001;

        public static final int streamsdk_player_identity_color_relay_anchor = 2131100002;

        public static final int streamsdk_player_identity_color_teammate_anchor = 2131100003;

        public static final int streamsdk_profile_tint = 2131100004;

        public static final int streamsdk_transparent = 2131100005;

        public static final int streamsdk_un_auth_color = 2131100006;

        public static final int unisdk_activity_cloud_live_player = 2131100032;

        public static final int unisdk_auth_color = 2131100033;

        public static final int unisdk_cloud_player_control_bar = 2131100034;

        public static final int unisdk_cloud_player_profile_info = 2131100035;

        public static final int unisdk_cloud_player_profile_info_text = 2131100036;

        public static final int unisdk_cloud_player_root = 2131100037;

        public static final int unisdk_cloud_player_space_view = 2131100038;

        public static final int unisdk_cloud_player_time_countdown = 2131100039;

        public static final int unisdk_cloudplay_change_device_loading_background = 2131100040;

        public static final int unisdk_cloudplay_change_device_loading_text = 2131100041;

        public static final int unisdk_cloudplay_ctr_device_list_tittle = 2131100042;

        public static final int unisdk_cloudplay_ctr_dialog_rs_btn_text = 2131100043;

        public static final int unisdk_cloudplay_ctr_dialog_rs_btn_text_selected = 2131100044;

        public static final int unisdk_cloudplay_ctr_dialog_rs_btn_text_selector = 2131100045;

        public static final int unisdk_cloudplay_ctr_hook_menu_text_def = 2131100046;

        public static final int unisdk_cloudplay_ctr_hook_menu_text_def_selected = 2131100047;

        public static final int unisdk_cloudplay_ctr_hook_menu_text_def_selector = 2131100048;

        public static final int unisdk_cloudplay_ctr_menu_divider = 2131100049;

        public static final int unisdk_cloudplay_ctr_menu_text = 2131100050;

        public static final int unisdk_cloudplay_ctr_menu_text_def = 2131100051;

        public static final int unisdk_cloudplay_ctr_menu_text_def_selected = 2131100052;

        public static final int unisdk_cloudplay_ctr_menu_text_def_selector = 2131100053;

        public static final int unisdk_cloudplay_ctr_menu_text_selected = 2131100054;

        public static final int unisdk_cloudplay_ctr_menu_text_selector_sec = 2131100055;

        public static final int unisdk_cloudplay_ctrl_hook_panel_txt_title = 2131100056;

        public static final int unisdk_cloudplay_ctrl_panel_btn_changecloudphone = 2131100057;

        public static final int unisdk_cloudplay_ctrl_panel_btn_exit = 2131100058;

        public static final int unisdk_cloudplay_ctrl_panel_btn_mute = 2131100059;

        public static final int unisdk_cloudplay_ctrl_panel_btn_picture_in_picture = 2131100060;

        public static final int unisdk_cloudplay_ctrl_panel_btn_quality = 2131100061;

        public static final int unisdk_cloudplay_ctrl_panel_btn_screenshot = 2131100062;

        public static final int unisdk_cloudplay_ctrl_panel_btn_showrtt = 2131100063;

        public static final int unisdk_cloudplay_ctrl_panel_btn_upload = 2131100064;

        public static final int unisdk_cloudplay_ctrl_panel_component = 2131100065;

        public static final int unisdk_cloudplay_ctrl_panel_device_list_item_name = 2131100066;

        public static final int unisdk_cloudplay_ctrl_panel_divider = 2131100067;

        public static final int unisdk_cloudplay_ctrl_panel_float = 2131100068;

        public static final int unisdk_cloudplay_ctrl_panel_hook_device_list_item_name = 2131100069;

        public static final int unisdk_cloudplay_ctrl_panel_sec_profile_auto = 2131100070;

        public static final int unisdk_cloudplay_ctrl_panel_sec_profile_high = 2131100071;

        public static final int unisdk_cloudplay_ctrl_panel_sec_profile_normal = 2131100072;

        public static final int unisdk_cloudplay_ctrl_panel_sec_profile_speed = 2131100073;

        public static final int unisdk_cloudplay_ctrl_panel_txt_hook_mute = 2131100074;

        public static final int unisdk_cloudplay_ctrl_panel_txt_hook_quality = 2131100075;

        public static final int unisdk_cloudplay_ctrl_panel_txt_quality = 2131100076;

        public static final int unisdk_cloudplay_ctrl_panel_txt_quality_selected = 2131100077;

        public static final int unisdk_cloudplay_ctrl_panel_txt_rtt = 2131100078;

        public static final int unisdk_cloudplay_ctrl_panel_txt_settings = 2131100079;

        public static final int unisdk_cloudplay_ctrl_panel_txt_settings_selected = 2131100080;

        public static final int unisdk_cloudplay_ctrl_panel_txt_time = 2131100081;

        public static final int unisdk_cloudplay_ctrl_panel_txt_title = 2131100082;

        public static final int unisdk_cloudplay_msg_dialog_cancel = 2131100083;

        public static final int unisdk_cloudplay_msg_dialog_confirm = 2131100084;

        public static final int unisdk_cloudplay_msg_dialog_content = 2131100085;

        public static final int unisdk_cloudplay_msg_dialog_content_down = 2131100086;

        public static final int unisdk_cloudplay_msg_dialog_title = 2131100087;

        public static final int unisdk_cloudplay_phone_menu_quality_text = 2131100088;

        public static final int unisdk_cloudplay_simple_loading_dialog = 2131100089;

        public static final int unisdk_cloudplay_simple_loading_dialog_ll = 2131100090;

        public static final int unisdk_cloudplay_simple_loading_dialog_msg = 2131100091;

        public static final int unisdk_cloudplay_simple_loading_dialog_pb = 2131100092;

        public static final int unisdk_cloudplayer_loading_view_loading_progress_text = 2131100093;

        public static final int unisdk_cloudplayer_loading_view_tips = 2131100094;

        public static final int unisdk_color_dialog_cancel_text = 2131100095;

        public static final int unisdk_color_dialog_confirm_text = 2131100096;

        public static final int unisdk_color_dialog_content_down_text = 2131100097;

        public static final int unisdk_color_dialog_content_text = 2131100098;

        public static final int unisdk_color_dialog_ok_text = 2131100099;

        public static final int unisdk_color_dialog_select_cancel_text = 2131100100;

        public static final int unisdk_color_dialog_select_confirm_text = 2131100101;

        public static final int unisdk_color_dialog_tip_cancel_text = 2131100102;

        public static final int unisdk_color_dialog_tip_confirm_text = 2131100103;

        public static final int unisdk_color_dialog_tip_content_down_text = 2131100104;

        public static final int unisdk_color_dialog_tip_content_text = 2131100105;

        public static final int unisdk_color_dialog_tip_content_text_disabled = 2131100106;

        public static final int unisdk_color_dialog_tip_ok_text = 2131100107;

        public static final int unisdk_color_dialog_tip_title_text = 2131100108;

        public static final int unisdk_color_dialog_title_text = 2131100109;

        public static final int unisdk_dialog_confirm = 2131100110;

        public static final int unisdk_dialog_content = 2131100111;

        public static final int unisdk_dialog_divider = 2131100112;

        public static final int unisdk_dialog_divider_80c = 2131100113;

        public static final int unisdk_dialog_select_default_title = 2131100114;

        public static final int unisdk_dialog_select_radio_group = 2131100115;

        public static final int unisdk_dialog_select_title = 2131100116;

        public static final int unisdk_dialog_title = 2131100117;

        public static final int unisdk_float_keeping_streaming = 2131100118;

        public static final int unisdk_float_profile = 2131100119;

        public static final int unisdk_float_quit = 2131100120;

        public static final int unisdk_float_rtt = 2131100121;

        public static final int unisdk_ic_device_list_item_bg_tint = 2131100122;

        public static final int unisdk_ic_device_list_item_bg_tint_selected = 2131100123;

        public static final int unisdk_ic_device_list_item_tint = 2131100124;

        public static final int unisdk_ic_device_list_item_tint_selected = 2131100125;

        public static final int unisdk_im_message = 2131100126;

        public static final int unisdk_im_uid = 2131100127;

        public static final int unisdk_layout_cloudplay_ctr_main = 2131100128;

        public static final int unisdk_layout_cloudplay_ctr_profile_list_bg = 2131100129;

        public static final int unisdk_layout_cloudplay_ctr_profile_list_bg_selected = 2131100130;

        public static final int unisdk_layout_cloudplay_phone_menu_container_bg = 2131100131;

        public static final int unisdk_layout_cloudplay_phone_menu_container_text = 2131100132;

        public static final int unisdk_layout_cloudplay_phone_menu_mute_text = 2131100133;

        public static final int unisdk_layout_cloudplay_phone_menu_showrtt_text = 2131100134;

        public static final int unisdk_layout_cloudplay_phone_upload_text_1 = 2131100135;

        public static final int unisdk_layout_cloudplay_phone_upload_text_2 = 2131100136;

        public static final int unisdk_live_im_input_text = 2131100137;

        public static final int unisdk_live_im_input_text_fullscreen = 2131100138;

        public static final int unisdk_live_im_input_text_fullscreen_hint = 2131100139;

        public static final int unisdk_live_im_master_focus = 2131100140;

        public static final int unisdk_live_im_master_invest = 2131100141;

        public static final int unisdk_live_im_master_nick = 2131100142;

        public static final int unisdk_live_im_message_list = 2131100143;

        public static final int unisdk_live_im_message_list_fullscreen = 2131100144;

        public static final int unisdk_live_im_msg_switch_fullscreen = 2131100145;

        public static final int unisdk_loading_progress_text_container = 2131100146;

        public static final int unisdk_master_color = 2131100147;

        public static final int unisdk_player_identity_color_anchor = 2131100148;

        public static final int unisdk_player_identity_color_teammate_anchor = 2131100149;

        public static final int unisdk_player_identity_color_user_name = 2131100150;

        public static final int unisdk_profile_tint = 2131100151;

        public static final int unisdk_profile_tint_default = 2131100152;

        public static final int unisdk_profile_tint_selected = 2131100153;

        public static final int unisdk_un_auth_color = 2131100154;

        public static final int unisdk_view_cloudplayer_loading_view_loading_progress_text = 2131100155;

        public static final int unisdk_view_cloudplayer_loading_view_tips = 2131100156;

        public static final int unisdk_view_live_im = 2131100157;

        public static final int unisdk_view_live_im_divider = 2131100158;

        public static final int unisdk_view_live_im_fullscreen = 2131100159;

        public static final int unisdk_view_loading_progress_text_container = 2131100160;

        public static final int unisdk_view_sys_nav_bar = 2131100161;

        private color() {
        }
    }

    public static final class dimen {

        public static final int dp_12 = 2131165352;

        public static final int dp_24 = 2131165418;

        public static final int dp_275 = 2131165428;

        public static final int dp_40 = 2131165461;

        public static final int dp_6 = 2131165489;

        public static final int dp_8 = 2131165509;

        public static final int unisdk_dp_0 = 2131165868;

        public static final int unisdk_dp_0_1 = 2131165869;

        public static final int unisdk_dp_0_5 = 2131165870;

        public static final int unisdk_dp_1 = 2131165871;

        public static final int unisdk_dp_10 = 2131165872;

        public static final int unisdk_dp_100 = 2131165873;

        public static final int unisdk_dp_101 = 2131165874;

        public static final int unisdk_dp_102 = 2131165875;

        public static final int unisdk_dp_103 = 2131165876;

        public static final int unisdk_dp_104 = 2131165877;

        public static final int unisdk_dp_105 = 2131165878;

        public static final int unisdk_dp_106 = 2131165879;

        public static final int unisdk_dp_107 = 2131165880;

        public static final int unisdk_dp_108 = 2131165881;

        public static final int unisdk_dp_109 = 2131165882;

        public static final int unisdk_dp_11 = 2131165883;

        public static final int unisdk_dp_110 = 2131165884;

        public static final int unisdk_dp_111 = 2131165885;

        public static final int unisdk_dp_112 = 2131165886;

        public static final int unisdk_dp_113 = 2131165887;

        public static final int unisdk_dp_114 = 2131165888;

        public static final int unisdk_dp_115 = 2131165889;

        public static final int unisdk_dp_116 = 2131165890;

        public static final int unisdk_dp_117 = 2131165891;

        public static final int unisdk_dp_118 = 2131165892;

        public static final int unisdk_dp_119 = 2131165893;

        public static final int unisdk_dp_12 = 2131165894;

        public static final int unisdk_dp_120 = 2131165895;

        public static final int unisdk_dp_121 = 2131165896;

        public static final int unisdk_dp_122 = 2131165897;

        public static final int unisdk_dp_123 = 2131165898;

        public static final int unisdk_dp_124 = 2131165899;

        public static final int unisdk_dp_125 = 2131165900;

        public static final int unisdk_dp_126 = 2131165901;

        public static final int unisdk_dp_127 = 2131165902;

        public static final int unisdk_dp_128 = 2131165903;

        public static final int unisdk_dp_129 = 2131165904;

        public static final int unisdk_dp_13 = 2131165905;

        public static final int unisdk_dp_130 = 2131165906;

        public static final int unisdk_dp_131 = 2131165907;

        public static final int unisdk_dp_132 = 2131165908;

        public static final int unisdk_dp_133 = 2131165909;

        public static final int unisdk_dp_134 = 2131165910;

        public static final int unisdk_dp_135 = 2131165911;

        public static final int unisdk_dp_136 = 2131165912;

        public static final int unisdk_dp_137 = 2131165913;

        public static final int unisdk_dp_138 = 2131165914;

        public static final int unisdk_dp_139 = 2131165915;

        public static final int unisdk_dp_14 = 2131165916;

        public static final int unisdk_dp_140 = 2131165917;

        public static final int unisdk_dp_141 = 2131165918;

        public static final int unisdk_dp_142 = 2131165919;

        public static final int unisdk_dp_143 = 2131165920;

        public static final int unisdk_dp_144 = 2131165921;

        public static final int unisdk_dp_145 = 2131165922;

        public static final int unisdk_dp_146 = 2131165923;

        public static final int unisdk_dp_147 = 2131165924;

        public static final int unisdk_dp_148 = 2131165925;

        public static final int unisdk_dp_149 = 2131165926;

        public static final int unisdk_dp_15 = 2131165927;

        public static final int unisdk_dp_150 = 2131165928;

        public static final int unisdk_dp_151 = 2131165929;

        public static final int unisdk_dp_152 = 2131165930;

        public static final int unisdk_dp_153 = 2131165931;

        public static final int unisdk_dp_154 = 2131165932;

        public static final int unisdk_dp_155 = 2131165933;

        public static final int unisdk_dp_156 = 2131165934;

        public static final int unisdk_dp_157 = 2131165935;

        public static final int unisdk_dp_158 = 2131165936;

        public static final int unisdk_dp_159 = 2131165937;

        public static final int unisdk_dp_16 = 2131165938;

        public static final int unisdk_dp_160 = 2131165939;

        public static final int unisdk_dp_161 = 2131165940;

        public static final int unisdk_dp_162 = 2131165941;

        public static final int unisdk_dp_163 = 2131165942;

        public static final int unisdk_dp_164 = 2131165943;

        public static final int unisdk_dp_165 = 2131165944;

        public static final int unisdk_dp_166 = 2131165945;

        public static final int unisdk_dp_167 = 2131165946;

        public static final int unisdk_dp_168 = 2131165947;

        public static final int unisdk_dp_169 = 2131165948;

        public static final int unisdk_dp_17 = 2131165949;

        public static final int unisdk_dp_170 = 2131165950;

        public static final int unisdk_dp_171 = 2131165951;

        public static final int unisdk_dp_172 = 2131165952;

        public static final int unisdk_dp_173 = 2131165953;

        public static final int unisdk_dp_174 = 2131165954;

        public static final int unisdk_dp_175 = 2131165955;

        public static final int unisdk_dp_176 = 2131165956;

        public static final int unisdk_dp_177 = 2131165957;

        public static final int unisdk_dp_178 = 2131165958;

        public static final int unisdk_dp_179 = 2131165959;

        public static final int unisdk_dp_18 = 2131165960;

        public static final int unisdk_dp_180 = 2131165961;

        public static final int unisdk_dp_181 = 2131165962;

        public static final int unisdk_dp_182 = 2131165963;

        public static final int unisdk_dp_183 = 2131165964;

        public static final int unisdk_dp_184 = 2131165965;

        public static final int unisdk_dp_185 = 2131165966;

        public static final int unisdk_dp_186 = 2131165967;

        public static final int unisdk_dp_187 = 2131165968;

        public static final int unisdk_dp_188 = 2131165969;

        public static final int unisdk_dp_189 = 2131165970;

        public static final int unisdk_dp_19 = 2131165971;

        public static final int unisdk_dp_190 = 2131165972;

        public static final int unisdk_dp_191 = 2131165973;

        public static final int unisdk_dp_192 = 2131165974;

        public static final int unisdk_dp_193 = 2131165975;

        public static final int unisdk_dp_194 = 2131165976;

        public static final int unisdk_dp_195 = 2131165977;

        public static final int unisdk_dp_196 = 2131165978;

        public static final int unisdk_dp_197 = 2131165979;

        public static final int unisdk_dp_198 = 2131165980;

        public static final int unisdk_dp_199 = 2131165981;

        public static final int unisdk_dp_1_5 = 2131165982;

        public static final int unisdk_dp_2 = 2131165983;

        public static final int unisdk_dp_20 = 2131165984;

        public static final int unisdk_dp_200 = 2131165985;

        public static final int unisdk_dp_201 = 2131165986;

        public static final int unisdk_dp_202 = 2131165987;

        public static final int unisdk_dp_203 = 2131165988;

        public static final int unisdk_dp_204 = 2131165989;

        public static final int unisdk_dp_205 = 2131165990;

        public static final int unisdk_dp_206 = 2131165991;

        public static final int unisdk_dp_207 = 2131165992;

        public static final int unisdk_dp_208 = 2131165993;

        public static final int unisdk_dp_209 = 2131165994;

        public static final int unisdk_dp_21 = 2131165995;

        public static final int unisdk_dp_210 = 2131165996;

        public static final int unisdk_dp_211 = 2131165997;

        public static final int unisdk_dp_212 = 2131165998;

        public static final int unisdk_dp_213 = 2131165999;

        public static final int unisdk_dp_214 = 2131166000;

        public static final int unisdk_dp_215 = 2131166001;

        public static final int unisdk_dp_216 = 2131166002;

        public static final int unisdk_dp_217 = 2131166003;

        public static final int unisdk_dp_218 = 2131166004;

        public static final int unisdk_dp_219 = 2131166005;

        public static final int unisdk_dp_22 = 2131166006;

        public static final int unisdk_dp_220 = 2131166007;

        public static final int unisdk_dp_221 = 2131166008;

        public static final int unisdk_dp_222 = 2131166009;

        public static final int unisdk_dp_223 = 2131166010;

        public static final int unisdk_dp_224 = 2131166011;

        public static final int unisdk_dp_225 = 2131166012;

        public static final int unisdk_dp_226 = 2131166013;

        public static final int unisdk_dp_227 = 2131166014;

        public static final int unisdk_dp_228 = 2131166015;

        public static final int unisdk_dp_229 = 2131166016;

        public static final int unisdk_dp_23 = 2131166017;

        public static final int unisdk_dp_230 = 2131166018;

        public static final int unisdk_dp_231 = 2131166019;

        public static final int unisdk_dp_232 = 2131166020;

        public static final int unisdk_dp_233 = 2131166021;

        public static final int unisdk_dp_234 = 2131166022;

        public static final int unisdk_dp_235 = 2131166023;

        public static final int unisdk_dp_236 = 2131166024;

        public static final int unisdk_dp_237 = 2131166025;

        public static final int unisdk_dp_238 = 2131166026;

        public static final int unisdk_dp_239 = 2131166027;

        public static final int unisdk_dp_24 = 2131166028;

        public static final int unisdk_dp_240 = 2131166029;

        public static final int unisdk_dp_241 = 2131166030;

        public static final int unisdk_dp_242 = 2131166031;

        public static final int unisdk_dp_243 = 2131166032;

        public static final int unisdk_dp_244 = 2131166033;

        public static final int unisdk_dp_245 = 2131166034;

        public static final int unisdk_dp_246 = 2131166035;

        public static final int unisdk_dp_247 = 2131166036;

        public static final int unisdk_dp_248 = 2131166037;

        public static final int unisdk_dp_249 = 2131166038;

        public static final int unisdk_dp_25 = 2131166039;

        public static final int unisdk_dp_250 = 2131166040;

        public static final int unisdk_dp_251 = 2131166041;

        public static final int unisdk_dp_252 = 2131166042;

        public static final int unisdk_dp_253 = 2131166043;

        public static final int unisdk_dp_254 = 2131166044;

        public static final int unisdk_dp_255 = 2131166045;

        public static final int unisdk_dp_256 = 2131166046;

        public static final int unisdk_dp_257 = 2131166047;

        public static final int unisdk_dp_258 = 2131166048;

        public static final int unisdk_dp_259 = 2131166049;

        public static final int unisdk_dp_26 = 2131166050;

        public static final int unisdk_dp_260 = 2131166051;

        public static final int unisdk_dp_261 = 2131166052;

        public static final int unisdk_dp_262 = 2131166053;

        public static final int unisdk_dp_263 = 2131166054;

        public static final int unisdk_dp_264 = 2131166055;

        public static final int unisdk_dp_265 = 2131166056;

        public static final int unisdk_dp_266 = 2131166057;

        public static final int unisdk_dp_267 = 2131166058;

        public static final int unisdk_dp_268 = 2131166059;

        public static final int unisdk_dp_269 = 2131166060;

        public static final int unisdk_dp_27 = 2131166061;

        public static final int unisdk_dp_270 = 2131166062;

        public static final int unisdk_dp_271 = 2131166063;

        public static final int unisdk_dp_272 = 2131166064;

        public static final int unisdk_dp_273 = 2131166065;

        public static final int unisdk_dp_274 = 2131166066;

        public static final int unisdk_dp_275 = 2131166067;

        public static final int unisdk_dp_276 = 2131166068;

        public static final int unisdk_dp_277 = 2131166069;

        public static final int unisdk_dp_278 = 2131166070;

        public static final int unisdk_dp_279 = 2131166071;

        public static final int unisdk_dp_28 = 2131166072;

        public static final int unisdk_dp_280 = 2131166073;

        public static final int unisdk_dp_281 = 2131166074;

        public static final int unisdk_dp_282 = 2131166075;

        public static final int unisdk_dp_283 = 2131166076;

        public static final int unisdk_dp_284 = 2131166077;

        public static final int unisdk_dp_285 = 2131166078;

        public static final int unisdk_dp_286 = 2131166079;

        public static final int unisdk_dp_287 = 2131166080;

        public static final int unisdk_dp_288 = 2131166081;

        public static final int unisdk_dp_289 = 2131166082;

        public static final int unisdk_dp_29 = 2131166083;

        public static final int unisdk_dp_290 = 2131166084;

        public static final int unisdk_dp_291 = 2131166085;

        public static final int unisdk_dp_292 = 2131166086;

        public static final int unisdk_dp_293 = 2131166087;

        public static final int unisdk_dp_294 = 2131166088;

        public static final int unisdk_dp_295 = 2131166089;

        public static final int unisdk_dp_296 = 2131166090;

        public static final int unisdk_dp_297 = 2131166091;

        public static final int unisdk_dp_298 = 2131166092;

        public static final int unisdk_dp_299 = 2131166093;

        public static final int unisdk_dp_2_5 = 2131166094;

        public static final int unisdk_dp_3 = 2131166095;

        public static final int unisdk_dp_30 = 2131166096;

        public static final int unisdk_dp_300 = 2131166097;

        public static final int unisdk_dp_301 = 2131166098;

        public static final int unisdk_dp_302 = 2131166099;

        public static final int unisdk_dp_303 = 2131166100;

        public static final int unisdk_dp_304 = 2131166101;

        public static final int unisdk_dp_305 = 2131166102;

        public static final int unisdk_dp_306 = 2131166103;

        public static final int unisdk_dp_307 = 2131166104;

        public static final int unisdk_dp_308 = 2131166105;

        public static final int unisdk_dp_309 = 2131166106;

        public static final int unisdk_dp_31 = 2131166107;

        public static final int unisdk_dp_310 = 2131166108;

        public static final int unisdk_dp_311 = 2131166109;

        public static final int unisdk_dp_312 = 2131166110;

        public static final int unisdk_dp_313 = 2131166111;

        public static final int unisdk_dp_314 = 2131166112;

        public static final int unisdk_dp_315 = 2131166113;

        public static final int unisdk_dp_316 = 2131166114;

        public static final int unisdk_dp_317 = 2131166115;

        public static final int unisdk_dp_318 = 2131166116;

        public static final int unisdk_dp_319 = 2131166117;

        public static final int unisdk_dp_32 = 2131166118;

        public static final int unisdk_dp_320 = 2131166119;

        public static final int unisdk_dp_321 = 2131166120;

        public static final int unisdk_dp_322 = 2131166121;

        public static final int unisdk_dp_323 = 2131166122;

        public static final int unisdk_dp_324 = 2131166123;

        public static final int unisdk_dp_325 = 2131166124;

        public static final int unisdk_dp_326 = 2131166125;

        public static final int unisdk_dp_327 = 2131166126;

        public static final int unisdk_dp_328 = 2131166127;

        public static final int unisdk_dp_329 = 2131166128;

        public static final int unisdk_dp_33 = 2131166129;

        public static final int unisdk_dp_330 = 2131166130;

        public static final int unisdk_dp_331 = 2131166131;

        public static final int unisdk_dp_332 = 2131166132;

        public static final int unisdk_dp_333 = 2131166133;

        public static final int unisdk_dp_334 = 2131166134;

        public static final int unisdk_dp_335 = 2131166135;

        public static final int unisdk_dp_336 = 2131166136;

        public static final int unisdk_dp_337 = 2131166137;

        public static final int unisdk_dp_338 = 2131166138;

        public static final int unisdk_dp_339 = 2131166139;

        public static final int unisdk_dp_34 = 2131166140;

        public static final int unisdk_dp_340 = 2131166141;

        public static final int unisdk_dp_341 = 2131166142;

        public static final int unisdk_dp_342 = 2131166143;

        public static final int unisdk_dp_343 = 2131166144;

        public static final int unisdk_dp_344 = 2131166145;

        public static final int unisdk_dp_345 = 2131166146;

        public static final int unisdk_dp_346 = 2131166147;

        public static final int unisdk_dp_347 = 2131166148;

        public static final int unisdk_dp_348 = 2131166149;

        public static final int unisdk_dp_349 = 2131166150;

        public static final int unisdk_dp_35 = 2131166151;

        public static final int unisdk_dp_350 = 2131166152;

        public static final int unisdk_dp_351 = 2131166153;

        public static final int unisdk_dp_352 = 2131166154;

        public static final int unisdk_dp_353 = 2131166155;

        public static final int unisdk_dp_354 = 2131166156;

        public static final int unisdk_dp_355 = 2131166157;

        public static final int unisdk_dp_356 = 2131166158;

        public static final int unisdk_dp_357 = 2131166159;

        public static final int unisdk_dp_358 = 2131166160;

        public static final int unisdk_dp_359 = 2131166161;

        public static final int unisdk_dp_36 = 2131166162;

        public static final int unisdk_dp_360 = 2131166163;

        public static final int unisdk_dp_365 = 2131166164;

        public static final int unisdk_dp_37 = 2131166165;

        public static final int unisdk_dp_370 = 2131166166;

        public static final int unisdk_dp_38 = 2131166167;

        public static final int unisdk_dp_39 = 2131166168;

        public static final int unisdk_dp_3_5 = 2131166169;

        public static final int unisdk_dp_4 = 2131166170;

        public static final int unisdk_dp_40 = 2131166171;

        public static final int unisdk_dp_400 = 2131166172;

        public static final int unisdk_dp_41 = 2131166173;

        public static final int unisdk_dp_410 = 2131166174;

        public static final int unisdk_dp_42 = 2131166175;

        public static final int unisdk_dp_422 = 2131166176;

        public static final int unisdk_dp_43 = 2131166177;

        public static final int unisdk_dp_44 = 2131166178;

        public static final int unisdk_dp_45 = 2131166179;

        public static final int unisdk_dp_46 = 2131166180;

        public static final int unisdk_dp_47 = 2131166181;

        public static final int unisdk_dp_472 = 2131166182;

        public static final int unisdk_dp_48 = 2131166183;

        public static final int unisdk_dp_49 = 2131166184;

        public static final int unisdk_dp_4_5 = 2131166185;

        public static final int unisdk_dp_5 = 2131166186;

        public static final int unisdk_dp_50 = 2131166187;

        public static final int unisdk_dp_500 = 2131166188;

        public static final int unisdk_dp_51 = 2131166189;

        public static final int unisdk_dp_52 = 2131166190;

        public static final int unisdk_dp_53 = 2131166191;

        public static final int unisdk_dp_54 = 2131166192;

        public static final int unisdk_dp_55 = 2131166193;

        public static final int unisdk_dp_56 = 2131166194;

        public static final int unisdk_dp_57 = 2131166195;

        public static final int unisdk_dp_58 = 2131166196;

        public static final int unisdk_dp_59 = 2131166197;

        public static final int unisdk_dp_6 = 2131166198;

        public static final int unisdk_dp_60 = 2131166199;

        public static final int unisdk_dp_600 = 2131166200;

        public static final int unisdk_dp_61 = 2131166201;

        public static final int unisdk_dp_62 = 2131166202;

        public static final int unisdk_dp_63 = 2131166203;

        public static final int unisdk_dp_64 = 2131166204;

        public static final int unisdk_dp_640 = 2131166205;

        public static final int unisdk_dp_65 = 2131166206;

        public static final int unisdk_dp_66 = 2131166207;

        public static final int unisdk_dp_67 = 2131166208;

        public static final int unisdk_dp_68 = 2131166209;

        public static final int unisdk_dp_69 = 2131166210;

        public static final int unisdk_dp_7 = 2131166211;

        public static final int unisdk_dp_70 = 2131166212;

        public static final int unisdk_dp_71 = 2131166213;

        public static final int unisdk_dp_72 = 2131166214;

        public static final int unisdk_dp_720 = 2131166215;

        public static final int unisdk_dp_73 = 2131166216;

        public static final int unisdk_dp_74 = 2131166217;

        public static final int unisdk_dp_75 = 2131166218;

        public static final int unisdk_dp_76 = 2131166219;

        public static final int unisdk_dp_77 = 2131166220;

        public static final int unisdk_dp_78 = 2131166221;

        public static final int unisdk_dp_79 = 2131166222;

        public static final int unisdk_dp_8 = 2131166223;

        public static final int unisdk_dp_80 = 2131166224;

        public static final int unisdk_dp_81 = 2131166225;

        public static final int unisdk_dp_82 = 2131166226;

        public static final int unisdk_dp_83 = 2131166227;

        public static final int unisdk_dp_84 = 2131166228;

        public static final int unisdk_dp_85 = 2131166229;

        public static final int unisdk_dp_86 = 2131166230;

        public static final int unisdk_dp_87 = 2131166231;

        public static final int unisdk_dp_88 = 2131166232;

        public static final int unisdk_dp_89 = 2131166233;

        public static final int unisdk_dp_9 = 2131166234;

        public static final int unisdk_dp_90 = 2131166235;

        public static final int unisdk_dp_91 = 2131166236;

        public static final int unisdk_dp_92 = 2131166237;

        public static final int unisdk_dp_93 = 2131166238;

        public static final int unisdk_dp_94 = 2131166239;

        public static final int unisdk_dp_95 = 2131166240;

        public static final int unisdk_dp_96 = 2131166241;

        public static final int unisdk_dp_97 = 2131166242;

        public static final int unisdk_dp_98 = 2131166243;

        public static final int unisdk_dp_99 = 2131166244;

        public static final int unisdk_dp_m_1 = 2131166245;

        public static final int unisdk_dp_m_10 = 2131166246;

        public static final int unisdk_dp_m_12 = 2131166247;

        public static final int unisdk_dp_m_2 = 2131166248;

        public static final int unisdk_dp_m_20 = 2131166249;

        public static final int unisdk_dp_m_30 = 2131166250;

        public static final int unisdk_dp_m_5 = 2131166251;

        public static final int unisdk_dp_m_60 = 2131166252;

        public static final int unisdk_dp_m_8 = 2131166253;

        public static final int unisdk_nav_bar_height = 2131166254;

        public static final int unisdk_sp_10 = 2131166255;

        public static final int unisdk_sp_11 = 2131166256;

        public static final int unisdk_sp_12 = 2131166257;

        public static final int unisdk_sp_13 = 2131166258;

        public static final int unisdk_sp_14 = 2131166259;

        public static final int unisdk_sp_15 = 2131166260;

        public static final int unisdk_sp_16 = 2131166261;

        public static final int unisdk_sp_17 = 2131166262;

        public static final int unisdk_sp_18 = 2131166263;

        public static final int unisdk_sp_19 = 2131166264;

        public static final int unisdk_sp_20 = 2131166265;

        public static final int unisdk_sp_21 = 2131166266;

        public static final int unisdk_sp_22 = 2131166267;

        public static final int unisdk_sp_23 = 2131166268;

        public static final int unisdk_sp_24 = 2131166269;

        public static final int unisdk_sp_25 = 2131166270;

        public static final int unisdk_sp_28 = 2131166271;

        public static final int unisdk_sp_30 = 2131166272;

        public static final int unisdk_sp_32 = 2131166273;

        public static final int unisdk_sp_34 = 2131166274;

        public static final int unisdk_sp_36 = 2131166275;

        public static final int unisdk_sp_38 = 2131166276;

        public static final int unisdk_sp_40 = 2131166277;

        public static final int unisdk_sp_42 = 2131166278;

        public static final int unisdk_sp_48 = 2131166279;

        public static final int unisdk_sp_6 = 2131166280;

        public static final int unisdk_sp_7 = 2131166281;

        public static final int unisdk_sp_8 = 2131166282;

        public static final int unisdk_sp_9 = 2131166283;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int bg_free_3days = 2131230817;

        public static final int bg_tip_bubble = 2131230818;

        public static final int cp_bg_12 = 2131230836;

        public static final int cp_bg_28_white = 2131230837;

        public static final int cp_bg_40_gray = 2131230838;

        public static final int cp_bg_40_red = 2131230839;

        public static final int cp_bg_6 = 2131230840;

        public static final int cp_check_state = 2131230841;

        public static final int cp_cloud_loading = 2131230842;

        public static final int cp_dialog_btn_left = 2131230843;

        public static final int cp_dialog_btn_right = 2131230844;

        public static final int cp_loading_text_partition = 2131230845;

        public static final int cp_shape_bg_0f0f0f = 2131230846;

        public static final int cp_shape_bg_1e1e1e = 2131230847;

        public static final int cp_shape_bg_menu_live = 2131230848;

        public static final int cp_shape_bg_red_circle = 2131230849;

        public static final int cp_shape_bg_white_corners12 = 2131230850;

        public static final int cp_shape_bg_white_top_corners10 = 2131230851;

        public static final int img_info = 2131230872;

        public static final int streamsdk_bg_dlg_button_round_corner_3dp = 2131230941;

        public static final int streamsdk_bg_dlg_content = 2131230942;

        public static final int streamsdk_bg_float_control = 2131230943;

        public static final int streamsdk_bg_grey_corner_30dp = 2131230944;

        public static final int streamsdk_bg_grey_round_corner_bottom_left_8dp = 2131230945;

        public static final int streamsdk_bg_primary_round_corner_bottom_8dp = 2131230946;

        public static final int streamsdk_bg_primary_round_corner_bottom_right_8dp = 2131230947;

        public static final int streamsdk_bg_queue_dialog = 2131230948;

        public static final int streamsdk_bg_rect_round_corner_30dp = 2131230949;

        public static final int streamsdk_bg_rect_round_corner_3dp = 2131230950;

        public static final int streamsdk_bg_round_corner_30dp = 2131230951;

        public static final int streamsdk_bg_white_round_corner_3dp = 2131230952;

        public static final int streamsdk_bg_white_round_corner_8dp = 2131230953;

        public static final int streamsdk_bg_white_round_corner_8dp_a80 = 2131230954;

        public static final int streamsdk_divider_transparent_16dp = 2131230955;

        public static final int streamsdk_divider_white_0_5dp = 2131230956;

        public static final int streamsdk_float_menu_control = 2131230957;

        public static final int streamsdk_ic_bell_white = 2131230958;

        public static final int streamsdk_ic_circle_primary = 2131230959;

        public static final int streamsdk_ic_circle_solid = 2131230960;

        public static final int streamsdk_ic_circle_white = 2131230961;

        public static final int streamsdk_ic_close_grey = 2131230962;

        public static final int streamsdk_ic_default_upload = 2131230963;

        public static final int streamsdk_ic_float_circle = 2131230964;

        public static final int streamsdk_ic_float_close = 2131230965;

        public static final int streamsdk_ic_float_menu = 2131230966;

        public static final int streamsdk_ic_float_profile = 2131230967;

        public static final int streamsdk_ic_float_quit = 2131230968;

        public static final int streamsdk_ic_float_rtt = 2131230969;

        public static final int streamsdk_ic_float_share = 2131230970;

        public static final int streamsdk_ic_loading_circle = 2131230971;

        public static final int streamsdk_ic_menu_apply = 2131230972;

        public static final int streamsdk_ic_menu_cancel = 2131230973;

        public static final int streamsdk_ic_menu_cancel_control = 2131230974;

        public static final int streamsdk_ic_menu_give = 2131230975;

        public static final int streamsdk_ic_menu_hang_up = 2131230976;

        public static final int streamsdk_ic_menu_share = 2131230977;

        public static final int streamsdk_ic_menu_teammate = 2131230978;

        public static final int streamsdk_ic_menu_watch = 2131230979;

        public static final int streamsdk_ic_queuing_loading = 2131230980;

        public static final int streamsdk_ic_selected = 2131230981;

        public static final int streamsdk_layout_background = 2131230982;

        public static final int streamsdk_layout_sysmenu_bg = 2131230983;

        public static final int streamsdk_loading_animation_lightning = 2131230984;

        public static final int streamsdk_loading_background = 2131230985;

        public static final int streamsdk_loading_cloud = 2131230986;

        public static final int streamsdk_loading_progress_background = 2131230987;

        public static final int streamsdk_loading_progress_bg = 2131230988;

        public static final int streamsdk_loading_progress_drawable = 2131230989;

        public static final int streamsdk_loading_text_partition = 2131230990;

        public static final int streamsdk_loading_thumb_rockets = 2131230991;

        public static final int streamsdk_pm_layout_profile_background = 2131230992;

        public static final int streamsdk_shape_btn_normal = 2131230993;

        public static final int streamsdk_shape_btn_selected = 2131230994;

        public static final int streamsdk_shape_btn_white = 2131230995;

        public static final int streamsdk_shape_round_corner_30_dp = 2131230996;

        public static final int streamsdk_tphd_audience_lock_avatar = 2131230997;

        public static final int streamsdk_user_default_avatar = 2131230998;

        public static final int unisdk_arrow_down = 2131231021;

        public static final int unisdk_background_grey_corner_30dp = 2131231022;

        public static final int unisdk_background_round_corner_30dp = 2131231023;

        public static final int unisdk_background_white_round_corner_8dp = 2131231024;

        public static final int unisdk_background_white_round_corner_8dp_a80 = 2131231025;

        public static final int unisdk_bg_round_corner_white_8dp = 2131231026;

        public static final int unisdk_cloudplay_ctr_device_list_bg_default = 2131231027;

        public static final int unisdk_cloudplay_ctr_menu_bg_default = 2131231028;

        public static final int unisdk_cloudplay_ctrl_panel_device_list_item_name_bg = 2131231029;

        public static final int unisdk_cloudplay_ctrl_panel_hook_device_list_item_name_bg = 2131231030;

        public static final int unisdk_cloudplay_hook_menu_bg = 2131231031;

        public static final int unisdk_cloudplay_hook_menu_change_phone = 2131231032;

        public static final int unisdk_cloudplay_hook_menu_container_bg = 2131231033;

        public static final int unisdk_cloudplay_hook_menu_device_bg = 2131231034;

        public static final int unisdk_cloudplay_hook_menu_quality = 2131231035;

        public static final int unisdk_cloudplay_hook_menu_quality_bg = 2131231036;

        public static final int unisdk_cloudplay_hook_menu_quality_text = 2131231037;

        public static final int unisdk_cloudplay_hook_menu_settings = 2131231038;

        public static final int unisdk_cloudplay_hook_menu_settings_bg = 2131231039;

        public static final int unisdk_cloudplay_hook_menu_settings_text = 2131231040;

        public static final int unisdk_cloudplay_hook_menu_switch = 2131231041;

        public static final int unisdk_cloudplay_hook_menu_sys_nav_bar = 2131231042;

        public static final int unisdk_cloudplay_phone_menu_bg = 2131231043;

        public static final int unisdk_cloudplay_phone_menu_camera = 2131231044;

        public static final int unisdk_cloudplay_phone_menu_cloud_phone_mode = 2131231045;

        public static final int unisdk_cloudplay_phone_menu_group_ctrl = 2131231046;

        public static final int unisdk_cloudplay_phone_menu_mic = 2131231047;

        public static final int unisdk_cloudplay_phone_menu_mute = 2131231048;

        public static final int unisdk_cloudplay_phone_menu_mute_bg = 2131231049;

        public static final int unisdk_cloudplay_phone_menu_quality_text = 2131231050;

        public static final int unisdk_cloudplay_phone_menu_shake = 2131231051;

        public static final int unisdk_custom_loading_progress_drawable = 2131231052;

        public static final int unisdk_custom_view_dialog_tip_ok_bg = 2131231053;

        public static final int unisdk_dialog_select_radio_button_bg = 2131231054;

        public static final int unisdk_dialog_tip_default_bg = 2131231055;

        public static final int unisdk_dialog_tip_default_cancel_bg = 2131231056;

        public static final int unisdk_dialog_tip_default_confirm_bg = 2131231057;

        public static final int unisdk_divider_transparent_16dp = 2131231058;

        public static final int unisdk_divider_white_0_5dp = 2131231059;

        public static final int unisdk_float_ic_mute_state = 2131231060;

        public static final int unisdk_float_ic_systemkey_state = 2131231061;

        public static final int unisdk_float_menu_control = 2131231062;

        public static final int unisdk_ic_bell_white = 2131231063;

        public static final int unisdk_ic_device_list_item_bg_tint = 2131231064;

        public static final int unisdk_ic_device_list_item_tint = 2131231065;

        public static final int unisdk_ic_float_close = 2131231066;

        public static final int unisdk_ic_phone_cloudplay_sys_nav_bar = 2131231067;

        public static final int unisdk_item_cloudplay_ctr_device_list_bg = 2131231068;

        public static final int unisdk_layout_cloudplay_ctr_profile_list_bg = 2131231069;

        public static final int unisdk_live_im_input_bar_bg = 2131231070;

        public static final int unisdk_live_im_input_bar_bg_fullscreen = 2131231071;

        public static final int unisdk_live_im_input_box_bg = 2131231072;

        public static final int unisdk_live_im_input_box_bg_fullscreen = 2131231073;

        public static final int unisdk_live_im_message_item_bg = 2131231074;

        public static final int unisdk_live_im_user_bar_bg = 2131231075;

        public static final int unisdk_live_im_user_focus_btn_bg = 2131231076;

        public static final int unisdk_live_im_user_invest_btn_bg = 2131231077;

        public static final int unisdk_loading_progress_drawable = 2131231078;

        public static final int unisdk_phone_cloudplay_container_bg = 2131231079;

        public static final int unisdk_phone_cloudplay_quality_bg = 2131231080;

        public static final int unisdk_qrcode_share_bg_white = 2131231081;

        public static final int unisdk_selector_cloudphone_float_btn_bg = 2131231082;

        public static final int unisdk_selector_cloudphone_float_rs_btn_bg = 2131231083;

        public static final int unisdk_shape_circle_blue = 2131231084;

        public static final int unisdk_shape_circle_red = 2131231085;

        public static final int unisdk_shape_circle_white = 2131231086;

        public static final int unisdk_shape_cloudplay_float_btn_border_white_bg = 2131231087;

        public static final int unisdk_shape_cloudplay_float_menu_bg = 2131231088;

        public static final int unisdk_shape_round_corner_30_dp = 2131231089;

        public static final int unisdk_shape_tphd_avatar_bg = 2131231090;

        private drawable() {
        }
    }

    public static final class id {

        public static final int activity_base_root = 2131296332;

        public static final int anchor_chat = 2131296340;

        public static final int anchor_container = 2131296341;

        public static final int anchor_exit = 2131296342;

        public static final int anchor_setting = 2131296343;

        public static final int anchor_share = 2131296344;

        public static final int audience_apply = 2131296353;

        public static final int audience_container = 2131296354;

        public static final int audience_exit = 2131296355;

        public static final int audience_share = 2131296356;

        public static final int audience_watch = 2131296357;

        public static final int auth_close = 2131296358;

        public static final int auth_user = 2131296359;

        public static final int backGameLayout = 2131296365;

        public static final int backLoadingIv = 2131296367;

        public static final int bgView = 2131296373;

        public static final int btnBack = 2131296383;

        public static final int btnFrameAspect = 2131296384;

        public static final int btnHome = 2131296385;

        public static final int btnMultiTask = 2131296386;

        public static final int btnReboot = 2131296387;

        public static final int btnTest = 2131296388;

        public static final int cancelTv = 2131296403;

        public static final int close = 2131296434;

        public static final int closeTipIv = 2131296436;

        public static final int cloud_game_control_bar_mini = 2131296438;

        public static final int cloud_player_blur_view = 2131296439;

        public static final int cloud_player_control_bar = 2131296440;

        public static final int cloud_player_fragment_player = 2131296441;

        public static final int cloud_player_live_container = 2131296442;

        public static final int cloud_player_loading_container = 2131296443;

        public static final int cloud_player_nav_widget = 2131296444;

        public static final int cloud_player_profile_info = 2131296445;

        public static final int cloud_player_root = 2131296446;

        public static final int cloud_player_rotation_widget = 2131296447;

        public static final int cloud_player_space_view = 2131296448;

        public static final int cloud_player_time_countdown = 2131296449;

        public static final int cloud_player_tphd_ctrl_bar = 2131296450;

        public static final int contentLayout = 2131296471;

        public static final int contentTv = 2131296473;

        public static final int cpCloudIc = 2131296480;

        public static final int cpCopyIc = 2131296481;

        public static final int dialog_cancel = 2131296505;

        public static final int dialog_confirm = 2131296506;

        public static final int dialog_content = 2131296507;

        public static final int dialog_icon = 2131296508;

        public static final int dialog_title = 2131296509;

        public static final int dismissLayout = 2131296516;

        public static final int dm_navigation_container = 2131296517;

        public static final int err_msg = 2131296541;

        public static final int errorMsgTv = 2131296542;

        public static final int floatIconLayout = 2131296562;

        public static final int floatIv = 2131296563;

        public static final int float_capture = 2131296564;

        public static final int float_holdstreaming = 2131296565;

        public static final int float_keeping_streaming = 2131296566;

        public static final int float_menu = 2131296567;

        public static final int float_menu_container = 2131296568;

        public static final int float_nav = 2131296569;

        public static final int float_profile = 2131296570;

        public static final int float_quit = 2131296571;

        public static final int float_root = 2131296572;

        public static final int float_rtt = 2131296573;

        public static final int float_share = 2131296574;

        public static final int frag_container = 2131296577;

        public static final int frag_container_root = 2131296578;

        public static final int fragment_player = 2131296579;

        public static final int fragment_settings = 2131296580;

        public static final int gameWebFailed = 2131296581;

        public static final int glide_custom_view_target_tag = 2131296586;

        public static final int ivInfo = 2131296629;

        public static final int iv_gift = 2131296633;

        public static final int key_animation = 2131296645;

        public static final int layout_debug_panel = 2131296651;

        public static final int layout_progbar = 2131296652;

        public static final int layout_settings_panel = 2131296653;

        public static final int layout_virkey = 2131296654;

        public static final int ll_afk = 2131296664;

        public static final int ll_welfare = 2131296668;

        public static final int loadingBgIv = 2131296669;

        public static final int loadingIcon = 2131296670;

        public static final int loadingIv = 2131296671;

        public static final int loadingRelative = 2131296672;

        public static final int loading_animation = 2131296673;

        public static final int loading_container = 2131296674;

        public static final int loading_image = 2131296675;

        public static final int loading_progress = 2131296676;

        public static final int loading_progress_text = 2131296677;

        public static final int loading_progress_text_container = 2131296678;

        public static final int loading_text = 2131296679;

        public static final int loading_thumb = 2131296680;

        public static final int menu_control = 2131296714;

        public static final int menu_control_container = 2131296715;

        public static final int msgSizeTv = 2131296729;

        public static final int okTv = 2131296773;

        public static final int parent = 2131296779;

        public static final int popRootLayout = 2131296796;

        public static final int portraitFullWeb = 2131296799;

        public static final int profile_auto = 2131296806;

        public static final int profile_high = 2131296807;

        public static final int profile_info = 2131296808;

        public static final int profile_normal = 2131296809;

        public static final int profile_speed = 2131296810;

        public static final int promptCheck = 2131296816;

        public static final int queue_background = 2131296818;

        public static final int queue_container = 2131296819;

        public static final int queue_index = 2131296820;

        public static final int queue_label = 2131296821;

        public static final int queue_loading = 2131296822;

        public static final int queue_space = 2131296823;

        public static final int relay_anchor_cancel_control = 2131296829;

        public static final int relay_anchor_container = 2131296830;

        public static final int relay_anchor_share = 2131296831;

        public static final int restartLayout = 2131296833;

        public static final int rl_button = 2131296839;

        public static final int rl_experienced = 2131296840;

        public static final int rl_menu_live_root = 2131296842;

        public static final int rootLayout = 2131296844;

        public static final int screen_thumb = 2131296857;

        public static final int softInputView = 2131296888;

        public static final int space_view = 2131296889;

        public static final int spinnerProfiles = 2131296891;

        public static final int spinnerTest = 2131296892;

        public static final int sq_cloudplay_change_device_loading_background = 2131296897;

        public static final int sq_cloudplay_change_device_loading_icon = 2131296898;

        public static final int sq_cloudplay_change_device_loading_text = 2131296899;

        public static final int sq_cloudplay_ctrl_dialog_rs_cancel = 2131296900;

        public static final int sq_cloudplay_ctrl_dialog_rs_confirm = 2131296901;

        public static final int sq_cloudplay_ctrl_dialog_rs_type = 2131296902;

        public static final int sq_cloudplay_ctrl_dialog_rs_type_720 = 2131296903;

        public static final int sq_cloudplay_ctrl_dialog_rs_type_full = 2131296904;

        public static final int sq_cloudplay_ctrl_float_dialog_area_list = 2131296905;

        public static final int sq_cloudplay_ctrl_float_menu_container_1 = 2131296906;

        public static final int sq_cloudplay_ctrl_float_menu_container_2 = 2131296907;

        public static final int sq_cloudplay_ctrl_panel_btn_address_book_upload = 2131296908;

        public static final int sq_cloudplay_ctrl_panel_btn_camera = 2131296909;

        public static final int sq_cloudplay_ctrl_panel_btn_changecloudphone = 2131296910;

        public static final int sq_cloudplay_ctrl_panel_btn_desktop = 2131296911;

        public static final int sq_cloudplay_ctrl_panel_btn_exit = 2131296912;

        public static final int sq_cloudplay_ctrl_panel_btn_group_ctrl = 2131296913;

        public static final int sq_cloudplay_ctrl_panel_btn_holdstreaming = 2131296914;

        public static final int sq_cloudplay_ctrl_panel_btn_location = 2131296915;

        public static final int sq_cloudplay_ctrl_panel_btn_mic = 2131296916;

        public static final int sq_cloudplay_ctrl_panel_btn_modify_area = 2131296917;

        public static final int sq_cloudplay_ctrl_panel_btn_modify_area_tag = 2131296918;

        public static final int sq_cloudplay_ctrl_panel_btn_modifydevicename = 2131296919;

        public static final int sq_cloudplay_ctrl_panel_btn_multi_screen = 2131296920;

        public static final int sq_cloudplay_ctrl_panel_btn_mute = 2131296921;

        public static final int sq_cloudplay_ctrl_panel_btn_picture_in_picture = 2131296922;

        public static final int sq_cloudplay_ctrl_panel_btn_quality = 2131296923;

        public static final int sq_cloudplay_ctrl_panel_btn_reboot = 2131296924;

        public static final int sq_cloudplay_ctrl_panel_btn_resolution = 2131296925;

        public static final int sq_cloudplay_ctrl_panel_btn_samescreen = 2131296926;

        public static final int sq_cloudplay_ctrl_panel_btn_screenshot = 2131296927;

        public static final int sq_cloudplay_ctrl_panel_btn_shake = 2131296928;

        public static final int sq_cloudplay_ctrl_panel_btn_share = 2131296929;

        public static final int sq_cloudplay_ctrl_panel_btn_showrtt = 2131296930;

        public static final int sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify = 2131296931;

        public static final int sq_cloudplay_ctrl_panel_btn_sys_nav_bar = 2131296932;

        public static final int sq_cloudplay_ctrl_panel_btn_sys_root = 2131296933;

        public static final int sq_cloudplay_ctrl_panel_btn_upload = 2131296934;

        public static final int sq_cloudplay_ctrl_panel_component = 2131296935;

        public static final int sq_cloudplay_ctrl_panel_device_list_item_divider = 2131296936;

        public static final int sq_cloudplay_ctrl_panel_device_list_item_name = 2131296937;

        public static final int sq_cloudplay_ctrl_panel_device_list_item_selected = 2131296938;

        public static final int sq_cloudplay_ctrl_panel_float = 2131296939;

        public static final int sq_cloudplay_ctrl_panel_layout_menu_root = 2131296940;

        public static final int sq_cloudplay_ctrl_panel_location_area_item = 2131296941;

        public static final int sq_cloudplay_ctrl_panel_recyclerview_areas = 2131296942;

        public static final int sq_cloudplay_ctrl_panel_recyclerview_device_list = 2131296943;

        public static final int sq_cloudplay_ctrl_panel_recyclerview_device_list_tittle = 2131296944;

        public static final int sq_cloudplay_ctrl_panel_sec_profile_auto = 2131296945;

        public static final int sq_cloudplay_ctrl_panel_sec_profile_high = 2131296946;

        public static final int sq_cloudplay_ctrl_panel_sec_profile_normal = 2131296947;

        public static final int sq_cloudplay_ctrl_panel_sec_profile_speed = 2131296948;

        public static final int sq_cloudplay_ctrl_panel_settings = 2131296949;

        public static final int sq_cloudplay_ctrl_panel_settings_layout = 2131296950;

        public static final int sq_cloudplay_ctrl_panel_txt_cloud_time = 2131296951;

        public static final int sq_cloudplay_ctrl_panel_txt_title = 2131296952;

        public static final int sq_cloudplay_ctrl_switch_device_clicked = 2131296953;

        public static final int sq_cloudplay_ctrl_sys_nav_bar_back = 2131296954;

        public static final int sq_cloudplay_ctrl_sys_nav_bar_home = 2131296955;

        public static final int sq_cloudplay_ctrl_sys_nav_bar_tasks = 2131296956;

        public static final int sq_cloudplay_hook_menu_container_3 = 2131296957;

        public static final int sq_cloudplay_live_fullscreen = 2131296958;

        public static final int sq_cloudplay_live_halfscreen = 2131296959;

        public static final int sq_cloudplay_msg_dialog_cancel = 2131296960;

        public static final int sq_cloudplay_msg_dialog_confirm = 2131296961;

        public static final int sq_cloudplay_msg_dialog_content = 2131296962;

        public static final int sq_cloudplay_msg_dialog_count_down = 2131296963;

        public static final int sq_cloudplay_msg_dialog_ok = 2131296964;

        public static final int sq_cloudplay_msg_dialog_root = 2131296965;

        public static final int sq_cloudplay_msg_dialog_title = 2131296966;

        public static final int sq_cloudplay_msg_dialog_two_button = 2131296967;

        public static final int sq_cloudplay_phone_menu_container = 2131296968;

        public static final int sq_cloudplay_simple_loading_dialog_msg = 2131296969;

        public static final int sq_cloudplay_video_container = 2131296970;

        public static final int sq_cloudplayer_loading_view_bottom_bg = 2131296971;

        public static final int sq_cloudplayer_loading_view_gif_icon = 2131296972;

        public static final int sq_cloudplayer_loading_view_loading_progress_text = 2131296973;

        public static final int sq_cloudplayer_loading_view_png_icon = 2131296974;

        public static final int sq_cloudplayer_loading_view_progress_gif_thumb = 2131296975;

        public static final int sq_cloudplayer_loading_view_progress_png_thumb = 2131296976;

        public static final int sq_cloudplayer_loading_view_progressbar = 2131296977;

        public static final int sq_cloudplayer_loading_view_tips = 2131296978;

        public static final int sq_copy_address = 2131296979;

        public static final int sq_im_img = 2131296980;

        public static final int sq_im_message = 2131296981;

        public static final int sq_im_msg_container_bg = 2131296982;

        public static final int sq_im_uid = 2131296983;

        public static final int sq_live_im_bottom_bar_fullscreen = 2131296984;

        public static final int sq_live_im_consumer_avatar_list = 2131296985;

        public static final int sq_live_im_expend_btn = 2131296986;

        public static final int sq_live_im_expend_btn_fullscreen = 2131296987;

        public static final int sq_live_im_input_text = 2131296988;

        public static final int sq_live_im_input_text_fullscreen = 2131296989;

        public static final int sq_live_im_master_focus = 2131296990;

        public static final int sq_live_im_master_ic = 2131296991;

        public static final int sq_live_im_master_invest = 2131296992;

        public static final int sq_live_im_master_nick = 2131296993;

        public static final int sq_live_im_message_danmaku_view = 2131296994;

        public static final int sq_live_im_message_list = 2131296995;

        public static final int sq_live_im_message_list_container_fullscreen = 2131296996;

        public static final int sq_live_im_message_list_fullscreen = 2131296997;

        public static final int sq_live_im_msg_switch_fullscreen = 2131296998;

        public static final int sq_multitask_cloud_phone_screen_shot = 2131296999;

        public static final int sq_qr_code = 2131297000;

        public static final int statusBarPlaceholder = 2131297013;

        public static final int surfaceView = 2131297030;

        public static final int swAudio = 2131297031;

        public static final int swCameraId = 2131297032;

        public static final int swCodec = 2131297033;

        public static final int swVideo = 2131297034;

        public static final int teammate_anchor_cancel_control = 2131297044;

        public static final int teammate_anchor_container = 2131297045;

        public static final int teammate_anchor_share = 2131297046;

        public static final int textureView = 2131297071;

        public static final int textview_city = 2131297072;

        public static final int textview_district = 2131297073;

        public static final int textview_province = 2131297074;

        public static final int time_countdown = 2131297078;

        public static final int tipLayout = 2131297079;

        public static final int tipText = 2131297080;

        public static final int tipsImage = 2131297081;

        public static final int tipsLayout = 2131297082;

        public static final int tipsTv = 2131297083;

        public static final int titleLayout = 2131297087;

        public static final int titleTv = 2131297088;

        public static final int tvDetail = 2131297106;

        public static final int tvLoading = 2131297107;

        public static final int tvNetwork = 2131297108;

        public static final int tvProfile = 2131297109;

        public static final int tvTitle = 2131297110;

        public static final int tv_afk = 2131297115;

        public static final int tv_cancel_area_modify = 2131297117;

        public static final int tv_experienced = 2131297127;

        public static final int tv_free = 2131297129;

        public static final int tv_game_failed_reason = 2131297130;

        public static final int tv_know = 2131297135;

        public static final int tv_not_yet_experienced = 2131297141;

        public static final int tv_title = 2131297170;

        public static final int tv_welfare = 2131297174;

        public static final int un_auth_user = 2131297176;

        public static final int userCenterWeb = 2131297191;

        public static final int userCloudGuideWeb = 2131297192;

        public static final int userCloudPhoneWeb = 2131297193;

        public static final int userCustomerWeb = 2131297194;

        public static final int user_container = 2131297196;

        public static final int user_list = 2131297197;

        public static final int user_list_portrait = 2131297198;

        public static final int user_name = 2131297199;

        public static final int user_photo = 2131297200;

        public static final int user_status = 2131297201;

        public static final int videoView = 2131297204;

        public static final int webBackIv = 2131297214;

        public static final int webTitleTv = 2131297216;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_base_ui = 2131492896;

        public static final int activity_fragment_container = 2131492909;

        public static final int activity_simple_player = 2131492929;

        public static final int cp_dialog_default_sdk = 2131492941;

        public static final int cp_dialog_loading = 2131492942;

        public static final int cp_dialog_restart_device = 2131492943;

        public static final int cp_dialog_stop_cloudphone = 2131492944;

        public static final int cp_layout_loading = 2131492945;

        public static final int cp_menu_live = 2131492946;

        public static final int cp_menu_live_new = 2131492947;

        public static final int cp_pop_game_failed = 2131492948;

        public static final int cp_pop_game_failed_configuration = 2131492949;

        public static final int cp_pop_game_failed_web_configuration = 2131492950;

        public static final int cp_pop_portrait_full = 2131492951;

        public static final int cp_pop_sdk_float = 2131492952;

        public static final int cp_pop_user_center = 2131492953;

        public static final int cp_pop_user_cloud_phone = 2131492954;

        public static final int cp_pop_user_customer = 2131492955;

        public static final int cp_pop_user_guide = 2131492956;

        public static final int fragment_player = 2131492979;

        public static final int fragment_settings = 2131492980;

        public static final int layout_rtmpplayer = 2131492992;

        public static final int streamsdk_activity_acsplayer = 2131493059;

        public static final int streamsdk_blur_view_loading = 2131493060;

        public static final int streamsdk_layout_profile_list = 2131493061;

        public static final int streamsdk_simple_view_loading = 2131493062;

        public static final int streamsdk_view_anchor = 2131493063;

        public static final int streamsdk_view_audience = 2131493064;

        public static final int streamsdk_view_auth = 2131493065;

        public static final int streamsdk_view_circle_item_user = 2131493066;

        public static final int streamsdk_view_control = 2131493067;

        public static final int streamsdk_view_dialog_queue = 2131493068;

        public static final int streamsdk_view_dialog_tip_single_button = 2131493069;

        public static final int streamsdk_view_dialog_tip_two_button = 2131493070;

        public static final int streamsdk_view_horizontain_control = 2131493071;

        public static final int streamsdk_view_item_user = 2131493072;

        public static final int streamsdk_view_loading = 2131493073;

        public static final int streamsdk_view_relay_anchor = 2131493074;

        public static final int streamsdk_view_teammate_anchor = 2131493075;

        public static final int streamsdk_view_user_list = 2131493076;

        public static final int tip_bubble_layout = 2131493092;

        public static final int tip_image_layout = 2131493093;

        public static final int unisdk_activity_cloud_live_player = 2131493096;

        public static final int unisdk_activity_cloud_player = 2131493097;

        public static final int unisdk_activity_multitask = 2131493098;

        public static final int unisdk_cloudplay_ctr_device_list = 2131493099;

        public static final int unisdk_cloudplay_ctr_menu_mini = 2131493100;

        public static final int unisdk_custom_view_dialog_tip_reboot_ok_button = 2131493101;

        public static final int unisdk_custom_view_dialog_tip_single_button = 2131493102;

        public static final int unisdk_custom_view_dialog_tip_two_button = 2131493103;

        public static final int unisdk_custom_view_loading = 2131493104;

        public static final int unisdk_customize_menu_live = 2131493105;

        public static final int unisdk_dialog_modify_device_area = 2131493106;

        public static final int unisdk_dialog_select = 2131493107;

        public static final int unisdk_dialog_select_default = 2131493108;

        public static final int unisdk_dialog_tip_default = 2131493109;

        public static final int unisdk_item_cloudplay_ctr_device_list_name = 2131493110;

        public static final int unisdk_item_cloudplay_ctr_hook_device_list_name = 2131493111;

        public static final int unisdk_item_cloudplay_float_location_area = 2131493112;

        public static final int unisdk_item_live_im_avatar = 2131493113;

        public static final int unisdk_item_live_im_message = 2131493114;

        public static final int unisdk_layout_cloudplay_ctr_main = 2131493115;

        public static final int unisdk_layout_cloudplay_ctr_menu_default = 2131493116;

        public static final int unisdk_layout_cloudplay_ctr_profile_list_default = 2131493117;

        public static final int unisdk_layout_cloudplay_float_location_areas = 2131493118;

        public static final int unisdk_layout_cloudplay_float_menu_center = 2131493119;

        public static final int unisdk_layout_cloudplay_game_menu_default = 2131493120;

        public static final int unisdk_layout_cloudplay_hook_menu_default = 2131493121;

        public static final int unisdk_layout_cloudplay_phone_menu_default = 2131493122;

        public static final int unisdk_layout_cloudplay_switch_device_loading = 2131493123;

        public static final int unisdk_view_circle_item_user = 2131493124;

        public static final int unisdk_view_cloudplay_loading = 2131493125;

        public static final int unisdk_view_item_user = 2131493126;

        public static final int unisdk_view_live_im = 2131493127;

        public static final int unisdk_view_live_im_fullscreen = 2131493128;

        public static final int unisdk_view_qrcode = 2131493129;

        public static final int unisdk_view_simple_loading_dialog = 2131493130;

        public static final int unisdk_view_sys_nav_bar = 2131493131;

        private layout() {
        }
    }

    public static final class mipmap {

        public static final int cp_arrow_up = 2131558400;

        public static final int cp_back = 2131558401;

        public static final int cp_back_game_ic = 2131558402;

        public static final int cp_black_back = 2131558403;

        public static final int cp_checked = 2131558404;

        public static final int cp_cloud_afk = 2131558405;

        public static final int cp_cloud_failed_bg = 2131558406;

        public static final int cp_cloud_frame = 2131558407;

        public static final int cp_cloud_ic = 2131558408;

        public static final int cp_cloud_rocket = 2131558409;

        public static final int cp_cloud_top_bg = 2131558410;

        public static final int cp_float_back = 2131558411;

        public static final int cp_float_customer = 2131558412;

        public static final int cp_float_personal = 2131558413;

        public static final int cp_float_phone = 2131558414;

        public static final int cp_loading_bg = 2131558415;

        public static final int cp_loading_end_ic = 2131558416;

        public static final int cp_loading_ic = 2131558417;

        public static final int cp_loading_icon = 2131558418;

        public static final int cp_loading_rocket = 2131558419;

        public static final int cp_name_copy = 2131558420;

        public static final int cp_net_blue = 2131558421;

        public static final int cp_net_red = 2131558422;

        public static final int cp_net_yellow = 2131558423;

        public static final int cp_restart_device_ic = 2131558424;

        public static final int cp_sdk_logo = 2131558425;

        public static final int cp_sdk_menu_ic = 2131558426;

        public static final int cp_sdk_tips_bg = 2131558427;

        public static final int cp_uncheck = 2131558428;

        public static final int unisdk_cloud_phone_bg = 2131558444;

        public static final int unisdk_dialog_select_radio_button = 2131558445;

        public static final int unisdk_dialog_select_radio_button_unchecked = 2131558446;

        public static final int unisdk_float_ic_change_area = 2131558447;

        public static final int unisdk_float_ic_exchange = 2131558448;

        public static final int unisdk_float_ic_exit = 2131558449;

        public static final int unisdk_float_ic_muliscreen = 2131558450;

        public static final int unisdk_float_ic_mute = 2131558451;

        public static final int unisdk_float_ic_mute_open = 2131558452;

        public static final int unisdk_float_ic_reboot = 2131558453;

        public static final int unisdk_float_ic_shot = 2131558454;

        public static final int unisdk_float_ic_systemkey = 2131558455;

        public static final int unisdk_float_ic_systemkey_close = 2131558456;

        public static final int unisdk_float_ic_tp = 2131558457;

        public static final int unisdk_float_ic_tphd = 2131558458;

        public static final int unisdk_float_ic_upload = 2131558459;

        public static final int unisdk_float_menu_control = 2131558460;

        public static final int unisdk_hook_signal_btn_bad = 2131558461;

        public static final int unisdk_hook_signal_btn_nice = 2131558462;

        public static final int unisdk_hook_signal_btn_slow = 2131558463;

        public static final int unisdk_ic_cloudplay_back = 2131558464;

        public static final int unisdk_ic_cloudplay_back_desktop = 2131558465;

        public static final int unisdk_ic_cloudplay_changephone = 2131558466;

        public static final int unisdk_ic_cloudplay_dialog_exchange = 2131558467;

        public static final int unisdk_ic_cloudplay_dialog_exit = 2131558468;

        public static final int unisdk_ic_cloudplay_dialog_reboot = 2131558469;

        public static final int unisdk_ic_cloudplay_exit = 2131558470;

        public static final int unisdk_ic_cloudplay_give = 2131558471;

        public static final int unisdk_ic_cloudplay_holdstream = 2131558472;

        public static final int unisdk_ic_cloudplay_home = 2131558473;

        public static final int unisdk_ic_cloudplay_menu_back = 2131558474;

        public static final int unisdk_ic_cloudplay_quality = 2131558475;

        public static final int unisdk_ic_cloudplay_reboot = 2131558476;

        public static final int unisdk_ic_cloudplay_resolution = 2131558477;

        public static final int unisdk_ic_cloudplay_rtt = 2131558478;

        public static final int unisdk_ic_cloudplay_tasks = 2131558479;

        public static final int unisdk_ic_cloudplay_upload = 2131558480;

        public static final int unisdk_ic_damu_msg_disable = 2131558481;

        public static final int unisdk_ic_device_list_item_bg = 2131558482;

        public static final int unisdk_ic_device_list_item_selected = 2131558483;

        public static final int unisdk_ic_device_list_item_selscted = 2131558484;

        public static final int unisdk_ic_float_close = 2131558485;

        public static final int unisdk_ic_float_profile = 2131558486;

        public static final int unisdk_ic_float_quit = 2131558487;

        public static final int unisdk_ic_float_rtt = 2131558488;

        public static final int unisdk_ic_float_share = 2131558489;

        public static final int unisdk_ic_hook_cloudplay_back_desktop = 2131558490;

        public static final int unisdk_ic_hook_cloudplay_changephone = 2131558491;

        public static final int unisdk_ic_hook_cloudplay_changephone_selected = 2131558492;

        public static final int unisdk_ic_hook_cloudplay_cloud_time = 2131558493;

        public static final int unisdk_ic_hook_cloudplay_holdstream = 2131558494;

        public static final int unisdk_ic_hook_cloudplay_quality_selected = 2131558495;

        public static final int unisdk_ic_hook_cloudplay_reboot = 2131558496;

        public static final int unisdk_ic_hook_cloudplay_resolution = 2131558497;

        public static final int unisdk_ic_hook_cloudplay_rtt = 2131558498;

        public static final int unisdk_ic_hook_cloudplay_screenshot = 2131558499;

        public static final int unisdk_ic_hook_cloudplay_settings = 2131558500;

        public static final int unisdk_ic_hook_cloudplay_settings_selected = 2131558501;

        public static final int unisdk_ic_hook_cloudplay_switch_off = 2131558502;

        public static final int unisdk_ic_hook_cloudplay_switch_on = 2131558503;

        public static final int unisdk_ic_hook_cloudplay_sys_nav_bar = 2131558504;

        public static final int unisdk_ic_hook_cloudplay_sys_nav_bar_selected = 2131558505;

        public static final int unisdk_ic_hook_cloudplay_upload = 2131558506;

        public static final int unisdk_ic_hook_device_list_item_selected = 2131558507;

        public static final int unisdk_ic_input_close_dark = 2131558508;

        public static final int unisdk_ic_input_close_white = 2131558509;

        public static final int unisdk_ic_input_send = 2131558510;

        public static final int unisdk_ic_live_gift = 2131558511;

        public static final int unisdk_ic_live_heart = 2131558512;

        public static final int unisdk_ic_live_msg = 2131558513;

        public static final int unisdk_ic_loading_circle = 2131558514;

        public static final int unisdk_ic_phone_cloudplay_address_book_upload = 2131558515;

        public static final int unisdk_ic_phone_cloudplay_back_desktop = 2131558516;

        public static final int unisdk_ic_phone_cloudplay_camera = 2131558517;

        public static final int unisdk_ic_phone_cloudplay_changephone = 2131558518;

        public static final int unisdk_ic_phone_cloudplay_group_ctrl = 2131558519;

        public static final int unisdk_ic_phone_cloudplay_group_ctrl_selected = 2131558520;

        public static final int unisdk_ic_phone_cloudplay_location = 2131558521;

        public static final int unisdk_ic_phone_cloudplay_mic = 2131558522;

        public static final int unisdk_ic_phone_cloudplay_mobile = 2131558523;

        public static final int unisdk_ic_phone_cloudplay_modify_device_name = 2131558524;

        public static final int unisdk_ic_phone_cloudplay_multi_screen = 2131558525;

        public static final int unisdk_ic_phone_cloudplay_no_camera = 2131558526;

        public static final int unisdk_ic_phone_cloudplay_no_mic = 2131558527;

        public static final int unisdk_ic_phone_cloudplay_picture_in_picture = 2131558528;

        public static final int unisdk_ic_phone_cloudplay_quality = 2131558529;

        public static final int unisdk_ic_phone_cloudplay_reboot = 2131558530;

        public static final int unisdk_ic_phone_cloudplay_same_screen = 2131558531;

        public static final int unisdk_ic_phone_cloudplay_screenshot = 2131558532;

        public static final int unisdk_ic_phone_cloudplay_shake = 2131558533;

        public static final int unisdk_ic_phone_cloudplay_shake_selected = 2131558534;

        public static final int unisdk_ic_phone_cloudplay_share = 2131558535;

        public static final int unisdk_ic_phone_cloudplay_sys_nav_bar = 2131558536;

        public static final int unisdk_ic_phone_cloudplay_sys_nav_bar_selected = 2131558537;

        public static final int unisdk_ic_phone_cloudplay_sys_root = 2131558538;

        public static final int unisdk_ic_phone_cloudplay_tablet = 2131558539;

        public static final int unisdk_ic_phone_mute = 2131558540;

        public static final int unisdk_ic_phone_no_mute = 2131558541;

        public static final int unisdk_ic_phone_quality = 2131558542;

        public static final int unisdk_ic_phone_upload = 2131558543;

        public static final int unisdk_ic_rocket = 2131558544;

        public static final int unisdk_ic_selected = 2131558545;

        public static final int unisdk_ic_user_add = 2131558546;

        public static final int unisdk_ic_video_expend = 2131558547;

        public static final int unisdk_ic_video_half = 2131558548;

        public static final int unisdk_live_user_default_avatar = 2131558549;

        public static final int unisdk_loading_animation_lightning = 2131558550;

        public static final int unisdk_loading_progress_background = 2131558551;

        public static final int unisdk_loading_text_partition = 2131558552;

        public static final int unisdk_loading_thumb_rockets = 2131558553;

        public static final int unisdk_msgicon_1 = 2131558554;

        public static final int unisdk_msgicon_2 = 2131558555;

        public static final int unisdk_msgicon_3 = 2131558556;

        public static final int unisdk_phone_signal_btn_bad = 2131558557;

        public static final int unisdk_phone_signal_btn_nice = 2131558558;

        public static final int unisdk_phone_signal_btn_slow = 2131558559;

        public static final int unisdk_qrcode_share_banner = 2131558560;

        public static final int unisdk_signal_btn_bad = 2131558561;

        public static final int unisdk_signal_btn_good = 2131558562;

        public static final int unisdk_tphd_audience_avatar = 2131558563;

        public static final int unisdk_tphd_audience_lock_avatar = 2131558564;

        public static final int unisdk_tphd_user_avatar = 2131558565;

        private mipmap() {
        }
    }

    public static final class string {

        public static final int access_app_for_sqc = 2131689500;

        public static final int access_app_for_test = 2131689501;

        public static final int access_app_gray = 2131689502;

        public static final int access_app_local = 2131689503;

        public static final int access_app_pool_for_sqc = 2131689504;

        public static final int access_app_pool_for_test = 2131689505;

        public static final int access_app_pool_local = 2131689506;

        public static final int access_app_pool_pro = 2131689507;

        public static final int access_app_pool_pro_cluster = 2131689508;

        public static final int access_app_pro = 2131689509;

        public static final int access_app_pro_cluster = 2131689510;

        public static final int access_app_sc = 2131689511;

        public static final int access_url_extra_service_for_sqc = 2131689512;

        public static final int access_url_extra_service_for_test = 2131689513;

        public static final int access_url_extra_service_local = 2131689514;

        public static final int access_url_extra_service_pro = 2131689515;

        public static final int access_url_extra_service_pro_cluster = 2131689516;

        public static final int access_url_extra_service_sqc = 2131689517;

        public static final int access_url_for_sqc = 2131689518;

        public static final int access_url_for_test = 2131689519;

        public static final int access_url_local = 2131689520;

        public static final int access_url_pro = 2131689521;

        public static final int access_url_pro_cluster = 2131689522;

        public static final int api_acquire_ctr = 2131689536;

        public static final int api_auth_token = 2131689537;

        public static final int api_batchStorage = 2131689538;

        public static final int api_capture_screenshot = 2131689539;

        public static final int api_check_token_reconnect = 2131689540;

        public static final int api_client_acquire_ctr = 2131689541;

        public static final int api_client_countermand_ctrl = 2131689542;

        public static final int api_client_ctrl_audit = 2131689543;

        public static final int api_client_get_log_upload_url = 2131689544;

        public static final int api_client_grant_ctrl = 2131689545;

        public static final int api_client_kick_all_users = 2131689546;

        public static final int api_client_kick_user = 2131689547;

        public static final int api_client_report_obs_save_log_record = 2131689548;

        public static final int api_client_sdk_config_init = 2131689549;

        public static final int api_client_token_batchStorage = 2131689550;

        public static final int api_client_token_device_check_support_dec_optimization = 2131689551;

        public static final int api_client_token_device_get_asyn_autostream = 2131689552;

        public static final int api_client_token_device_set_afk_time = 2131689553;

        public static final int api_client_token_download_backup_files = 2131689554;

        public static final int api_client_token_get_osb_tmp_url = 2131689555;

        public static final int api_client_token_get_profile = 2131689556;

        public static final int api_client_token_get_token = 2131689557;

        public static final int api_client_token_install_apk = 2131689558;

        public static final int api_client_token_join = 2131689559;

        public static final int api_client_token_last_profile_codec = 2131689560;

        public static final int api_client_token_open_streaming = 2131689561;

        public static final int api_client_token_reboot = 2131689562;

        public static final int api_client_token_record_codec = 2131689563;

        public static final int api_client_token_renewal_token = 2131689564;

        public static final int api_client_token_restart = 2131689565;

        public static final int api_client_token_root = 2131689566;

        public static final int api_client_token_rtsa_batchStorage = 2131689567;

        public static final int api_client_token_rtsa_device_check_support_dec_optimization = 2131689568;

        public static final int api_client_token_rtsa_device_get_asyn_autostream = 2131689569;

        public static final int api_client_token_rtsa_device_set_afk_time = 2131689570;

        public static final int api_client_token_rtsa_download_backup_files = 2131689571;

        public static final int api_client_token_rtsa_get_osb_tmp_url = 2131689572;

        public static final int api_client_token_rtsa_get_profile = 2131689573;

        public static final int api_client_token_rtsa_install_apk = 2131689574;

        public static final int api_client_token_rtsa_join = 2131689575;

        public static final int api_client_token_rtsa_last_profile_codec = 2131689576;

        public static final int api_client_token_rtsa_open_streaming = 2131689577;

        public static final int api_client_token_rtsa_reboot = 2131689578;

        public static final int api_client_token_rtsa_record_codec = 2131689579;

        public static final int api_client_token_rtsa_screenshot = 2131689580;

        public static final int api_client_token_rtsa_start = 2131689581;

        public static final int api_client_token_rtsa_state_query = 2131689582;

        public static final int api_client_token_screenshot = 2131689583;

        public static final int api_client_token_start = 2131689584;

        public static final int api_client_token_state_query = 2131689585;

        public static final int api_countermand_ctrl = 2131689586;

        public static final int api_create_share = 2131689587;

        public static final int api_ctrl_audit = 2131689588;

        public static final int api_device_check_support_dec_optimization = 2131689589;

        public static final int api_device_distribute = 2131689590;

        public static final int api_device_freeze = 2131689591;

        public static final int api_device_get_asyn_autostream = 2131689592;

        public static final int api_device_list = 2131689593;

        public static final int api_device_recycle = 2131689594;

        public static final int api_device_renewal = 2131689595;

        public static final int api_device_set_afk_time = 2131689596;

        public static final int api_download_backup_files = 2131689597;

        public static final int api_finish_share = 2131689598;

        public static final int api_get_alert_message = 2131689599;

        public static final int api_get_available_devices = 2131689600;

        public static final int api_get_devices_sharing_list = 2131689601;

        public static final int api_get_install_black_list = 2131689602;

        public static final int api_get_osb_tmp_url = 2131689603;

        public static final int api_get_profile = 2131689604;

        public static final int api_get_room_screenshot_url = 2131689605;

        public static final int api_get_sharing_devices = 2131689606;

        public static final int api_get_sharing_list = 2131689607;

        public static final int api_get_sheared_devices = 2131689608;

        public static final int api_get_switch = 2131689609;

        public static final int api_get_token = 2131689610;

        public static final int api_get_user_phone_ip = 2131689611;

        public static final int api_grant_ctrl = 2131689612;

        public static final int api_init = 2131689613;

        public static final int api_install_apk = 2131689614;

        public static final int api_join = 2131689615;

        public static final int api_join_queue = 2131689616;

        public static final int api_kick_all_users = 2131689617;

        public static final int api_kick_user = 2131689618;

        public static final int api_last_profile_codec = 2131689619;

        public static final int api_obs_upload = 2131689620;

        public static final int api_open_streaming = 2131689621;

        public static final int api_profile_trace_upload = 2131689622;

        public static final int api_query_config_info = 2131689623;

        public static final int api_queue_get = 2131689624;

        public static final int api_queue_list_get = 2131689625;

        public static final int api_queue_quit = 2131689626;

        public static final int api_queue_refuse = 2131689627;

        public static final int api_queue_token_check = 2131689628;

        public static final int api_reboot = 2131689629;

        public static final int api_record_codec = 2131689630;

        public static final int api_room_right_grant = 2131689631;

        public static final int api_room_right_refresh = 2131689632;

        public static final int api_rtsa_batchStorage = 2131689633;

        public static final int api_rtsa_check_token_reconnect = 2131689634;

        public static final int api_rtsa_device_check_support_dec_optimization = 2131689635;

        public static final int api_rtsa_device_get_asyn_autostream = 2131689636;

        public static final int api_rtsa_device_set_afk_time = 2131689637;

        public static final int api_rtsa_download_backup_files = 2131689638;

        public static final int api_rtsa_get_osb_tmp_url = 2131689639;

        public static final int api_rtsa_get_profile = 2131689640;

        public static final int api_rtsa_install_apk = 2131689641;

        public static final int api_rtsa_join = 2131689642;

        public static final int api_rtsa_last_profile_codec = 2131689643;

        public static final int api_rtsa_open_streaming = 2131689644;

        public static final int api_rtsa_reboot = 2131689645;

        public static final int api_rtsa_record_codec = 2131689646;

        public static final int api_rtsa_screenshot = 2131689647;

        public static final int api_rtsa_start = 2131689648;

        public static final int api_rtsa_state_query = 2131689649;

        public static final int api_screenshot = 2131689650;

        public static final int api_share_devices_check_reconnect = 2131689651;

        public static final int api_sheared_device_openstream = 2131689652;

        public static final int api_start = 2131689653;

        public static final int api_state_query = 2131689654;

        public static final int api_status_trace_upload = 2131689655;

        public static final int api_trace_behavior_info = 2131689656;

        public static final int api_trace_sudun_info = 2131689657;

        public static final int api_trace_upload = 2131689658;

        public static final int app_qcom = 2131689662;

        public static final int background_timeout = 2131689664;

        public static final int businessChannelCode = 2131690676;

        public static final int cancel = 2131689675;

        public static final int cloudGameSdkStatisticsKey = 2131690677;

        public static final int cloudGameSdkStatisticsKeyId = 2131690678;

        public static final int cloud_go_to_app = 2131689691;

        public static final int cloud_kind_reminder = 2131689692;

        public static final int cloud_know = 2131689693;

        public static final int cloud_not_yet_experienced = 2131689694;

        public static final int cloud_operating_environment = 2131689695;

        public static final int cloud_operating_environment_reminder = 2131689696;

        public static final int cloud_start_failed = 2131689697;

        public static final int config_i18n_cn = 2131689706;

        public static final int config_i18n_en = 2131689707;

        public static final int connecting = 2131689721;

        public static final int devType = 2131689732;

        public static final int double_click2exit = 2131689737;

        public static final int info = 2131689783;

        public static final int invalid_params = 2131689794;

        public static final int loading = 2131689803;

        public static final int ok = 2131689895;

        public static final int poor_network = 2131689980;

        public static final int reboot_or_not = 2131690216;

        public static final int reject_permission = 2131690218;

        public static final int rtsa_error = 2131690224;

        public static final int streamsdk_auth_label = 2131690269;

        public static final int streamsdk_auth_label_audience = 2131690270;

        public static final int streamsdk_dialog_api_msg_connect_failed = 2131690271;

        public static final int streamsdk_dialog_api_msg_err_userphoneid_not_exist = 2131690272;

        public static final int streamsdk_dialog_api_msg_getphoneinfo_failed = 2131690273;

        public static final int streamsdk_dialog_api_msg_openstreaming_failed = 2131690274;

        public static final int streamsdk_dialog_api_msg_phone_apply_failed = 2131690275;

        public static final int streamsdk_dialog_api_msg_phone_status_error = 2131690276;

        public static final int streamsdk_dialog_app_not_found = 2131690277;

        public static final int streamsdk_dialog_auth = 2131690278;

        public static final int streamsdk_dialog_cancel = 2131690279;

        public static final int streamsdk_dialog_confirm = 2131690280;

        public static final int streamsdk_dialog_conn_heartbeat_timeout = 2131690281;

        public static final int streamsdk_dialog_core_fatal = 2131690282;

        public static final int streamsdk_dialog_empty_audiences = 2131690283;

        public static final int streamsdk_dialog_empty_content = 2131690284;

        public static final int streamsdk_dialog_empty_restore_path = 2131690285;

        public static final int streamsdk_dialog_exit_tip = 2131690286;

        public static final int streamsdk_dialog_invalid_connection = 2131690287;

        public static final int streamsdk_dialog_invalid_request = 2131690288;

        public static final int streamsdk_dialog_invalid_resource_file = 2131690289;

        public static final int streamsdk_dialog_invalid_token_401 = 2131690290;

        public static final int streamsdk_dialog_know = 2131690291;

        public static final int streamsdk_dialog_lose_params = 2131690292;

        public static final int streamsdk_dialog_msg_api_close_root_failed = 2131690293;

        public static final int streamsdk_dialog_msg_api_root_failed = 2131690294;

        public static final int streamsdk_dialog_msg_api_switch_cloud_phone_classify_failed = 2131690295;

        public static final int streamsdk_dialog_msg_auth_failed = 2131690296;

        public static final int streamsdk_dialog_msg_error_without_deviceid = 2131690297;

        public static final int streamsdk_dialog_msg_find_finger_failed = 2131690298;

        public static final int streamsdk_dialog_msg_not_userid = 2131690299;

        public static final int streamsdk_dialog_msg_params_loss = 2131690300;

        public static final int streamsdk_dialog_msg_speedshield_api_check_failed = 2131690301;

        public static final int streamsdk_dialog_msg_update_top_domain_name_failed = 2131690302;

        public static final int streamsdk_dialog_queue_know = 2131690303;

        public static final int streamsdk_dialog_queuing_tip = 2131690304;

        public static final int streamsdk_dialog_reboot_confirm = 2131690305;

        public static final int streamsdk_dialog_response_empty_data = 2131690306;

        public static final int streamsdk_dialog_title = 2131690307;

        public static final int streamsdk_dialog_un_auth = 2131690308;

        public static final int streamsdk_dialog_un_auth_label = 2131690309;

        public static final int streamsdk_dialog_un_auth_label_audience = 2131690310;

        public static final int streamsdk_network_unavailable = 2131690311;

        public static final int streamsdk_toast_queue_ready_opt_tip = 2131690312;

        public static final int streamsdk_toast_queue_ready_tip = 2131690313;

        public static final int streamsdk_ui_afk_finish = 2131690314;

        public static final int streamsdk_ui_append_status_code = 2131690315;

        public static final int streamsdk_ui_auth_user = 2131690316;

        public static final int streamsdk_ui_auto = 2131690317;

        public static final int streamsdk_ui_btn_root = 2131690318;

        public static final int streamsdk_ui_btn_system_bar = 2131690319;

        public static final int streamsdk_ui_cancel = 2131690320;

        public static final int streamsdk_ui_chat = 2131690321;

        public static final int streamsdk_ui_connect_error = 2131690322;

        public static final int streamsdk_ui_connect_fail = 2131690323;

        public static final int streamsdk_ui_connect_limiting = 2131690324;

        public static final int streamsdk_ui_connected = 2131690325;

        public static final int streamsdk_ui_dialog_duplicated_user = 2131690326;

        public static final int streamsdk_ui_dialog_start_game_failed = 2131690327;

        public static final int streamsdk_ui_disconnected = 2131690328;

        public static final int streamsdk_ui_enter_game = 2131690329;

        public static final int streamsdk_ui_enter_maintenance = 2131690330;

        public static final int streamsdk_ui_err_msg_file_not_found = 2131690331;

        public static final int streamsdk_ui_err_msg_get_cp_log_stats = 2131690332;

        public static final int streamsdk_ui_exit = 2131690333;

        public static final int streamsdk_ui_expired_end = 2131690334;

        public static final int streamsdk_ui_expired_time_text = 2131690335;

        public static final int streamsdk_ui_game_inn_maintenance = 2131690336;

        public static final int streamsdk_ui_game_take_down = 2131690337;

        public static final int streamsdk_ui_high = 2131690338;

        public static final int streamsdk_ui_holdstreaming = 2131690339;

        public static final int streamsdk_ui_http_swap_machine_failed = 2131690340;

        public static final int streamsdk_ui_in_queuing = 2131690341;

        public static final int streamsdk_ui_install_app_fail = 2131690342;

        public static final int streamsdk_ui_install_app_failed = 2131690343;

        public static final int streamsdk_ui_install_app_failed_space_not_enough = 2131690344;

        public static final int streamsdk_ui_label_day = 2131690345;

        public static final int streamsdk_ui_loading = 2131690346;

        public static final int streamsdk_ui_loading_connecting = 2131690347;

        public static final int streamsdk_ui_loading_init = 2131690348;

        public static final int streamsdk_ui_loading_load_res = 2131690349;

        public static final int streamsdk_ui_loading_starting = 2131690350;

        public static final int streamsdk_ui_loading_text = 2131690351;

        public static final int streamsdk_ui_loading_tips = 2131690352;

        public static final int streamsdk_ui_network_not_available = 2131690353;

        public static final int streamsdk_ui_network_so_bad = 2131690354;

        public static final int streamsdk_ui_network_so_poor = 2131690355;

        public static final int streamsdk_ui_no_play_time = 2131690356;

        public static final int streamsdk_ui_normal = 2131690357;

        public static final int streamsdk_ui_not_start_phone = 2131690358;

        public static final int streamsdk_ui_ok = 2131690359;

        public static final int streamsdk_ui_prepar_reboot = 2131690360;

        public static final int streamsdk_ui_probe_fail = 2131690361;

        public static final int streamsdk_ui_queue_cancel = 2131690362;

        public static final int streamsdk_ui_queue_exception = 2131690363;

        public static final int streamsdk_ui_queuing = 2131690364;

        public static final int streamsdk_ui_quit_queue = 2131690365;

        public static final int streamsdk_ui_reboot_complete = 2131690366;

        public static final int streamsdk_ui_reboot_failed = 2131690367;

        public static final int streamsdk_ui_rebooting = 2131690368;

        public static final int streamsdk_ui_screenshot = 2131690369;

        public static final int streamsdk_ui_setting = 2131690370;

        public static final int streamsdk_ui_share = 2131690371;

        public static final int streamsdk_ui_speed = 2131690372;

        public static final int streamsdk_ui_stop_streaming = 2131690373;

        public static final int streamsdk_ui_switch_queue = 2131690374;

        public static final int streamsdk_ui_switch_queue_tip = 2131690375;

        public static final int streamsdk_ui_terminate_session = 2131690376;

        public static final int streamsdk_ui_title_info = 2131690377;

        public static final int streamsdk_ui_title_reboot = 2131690378;

        public static final int streamsdk_ui_unauth_user = 2131690379;

        public static final int streamsdk_ui_upload_app_failed = 2131690380;

        public static final int streamsdk_ui_upload_black_error = 2131690381;

        public static final int streamsdk_ui_upload_cancel = 2131690382;

        public static final int streamsdk_ui_upload_max_error = 2131690383;

        public static final int streamsdk_ui_upload_null_path_error = 2131690384;

        public static final int streamsdk_ui_upload_space_not_enough = 2131690385;

        public static final int streamsdk_ui_upload_unsupport_folder_error = 2131690386;

        public static final int streamsdk_ui_upload_ws_port_config_err = 2131690387;

        public static final int streamsdk_ui_user_anchor_text = 2131690388;

        public static final int streamsdk_ui_user_audience_text = 2131690389;

        public static final int streamsdk_ui_user_authorized_text = 2131690390;

        public static final int streamsdk_ui_user_name_text = 2131690391;

        public static final int streamsdk_ui_waiting_again = 2131690392;

        public static final int unisdk_cloudplay_ctrl_panel_modify_area_doing = 2131690480;

        public static final int unisdk_cloudplay_ctrl_panel_modify_area_success = 2131690481;

        public static final int unisdk_dialog_apply_auth_confirm = 2131690482;

        public static final int unisdk_dialog_audience_redaimed_self_permission = 2131690483;

        public static final int unisdk_dialog_auth = 2131690484;

        public static final int unisdk_dialog_auth_label_audience = 2131690485;

        public static final int unisdk_dialog_auth_not = 2131690486;

        public static final int unisdk_dialog_auth_user = 2131690487;

        public static final int unisdk_dialog_cloudplay_back = 2131690488;

        public static final int unisdk_dialog_cloudplay_background_idle_msg = 2131690489;

        public static final int unisdk_dialog_cloudplay_bad_net = 2131690490;

        public static final int unisdk_dialog_cloudplay_cancel = 2131690491;

        public static final int unisdk_dialog_cloudplay_confirm = 2131690492;

        public static final int unisdk_dialog_cloudplay_continue_play = 2131690493;

        public static final int unisdk_dialog_cloudplay_dialog_control_root = 2131690494;

        public static final int unisdk_dialog_cloudplay_dialog_control_switch_phone_mode = 2131690495;

        public static final int unisdk_dialog_cloudplay_got_it = 2131690496;

        public static final int unisdk_dialog_cloudplay_idle_dialog_tips = 2131690497;

        public static final int unisdk_dialog_cloudplay_ok = 2131690498;

        public static final int unisdk_dialog_cloudplay_reopen = 2131690499;

        public static final int unisdk_dialog_cloudplay_sure_exit = 2131690500;

        public static final int unisdk_dialog_cloudplay_sure_reboot = 2131690501;

        public static final int unisdk_dialog_full_screen = 2131690502;

        public static final int unisdk_dialog_holdstreaming_exit_tips = 2131690503;

        public static final int unisdk_dialog_know = 2131690504;

        public static final int unisdk_dialog_modify_area_any_value = 2131690505;

        public static final int unisdk_dialog_modify_area_cancel_region_change = 2131690506;

        public static final int unisdk_dialog_modify_area_confirm_change = 2131690507;

        public static final int unisdk_dialog_modify_area_confirm_restore = 2131690508;

        public static final int unisdk_dialog_modify_area_current_region_china = 2131690509;

        public static final int unisdk_dialog_modify_area_please_select = 2131690510;

        public static final int unisdk_dialog_modify_area_region_change_warning = 2131690511;

        public static final int unisdk_dialog_msg_manual_shortcut_permission = 2131690512;

        public static final int unisdk_dialog_msg_resolution_changed = 2131690513;

        public static final int unisdk_dialog_msg_skip_shortcut_permission = 2131690514;

        public static final int unisdk_dialog_resolution_1280_720 = 2131690515;

        public static final int unisdk_dialog_resolution_setting = 2131690516;

        public static final int unisdk_dialog_service_busy = 2131690517;

        public static final int unisdk_dialog_streamer_not_online = 2131690518;

        public static final int unisdk_dialog_tips_title = 2131690519;

        public static final int unisdk_dialog_un_auth = 2131690520;

        public static final int unisdk_dialog_un_auth_label_audience = 2131690521;

        public static final int unisdk_dialog_un_auth_user = 2131690522;

        public static final int unisdk_dialog_un_install_rejected_apps = 2131690523;

        public static final int unisdk_dialog_user_apply_auth_msg = 2131690524;

        public static final int unisdk_menu_address_book_upload = 2131690525;

        public static final int unisdk_menu_auto = 2131690526;

        public static final int unisdk_menu_camera = 2131690527;

        public static final int unisdk_menu_cloudplay_back_desktop = 2131690528;

        public static final int unisdk_menu_cloudplay_changephone = 2131690529;

        public static final int unisdk_menu_cloudplay_exit = 2131690530;

        public static final int unisdk_menu_cloudplay_holdstream = 2131690531;

        public static final int unisdk_menu_cloudplay_phone_exit = 2131690532;

        public static final int unisdk_menu_cloudplay_phone_group_ctrl = 2131690533;

        public static final int unisdk_menu_cloudplay_phone_shake = 2131690534;

        public static final int unisdk_menu_cloudplay_phone_switch_mobile = 2131690535;

        public static final int unisdk_menu_cloudplay_phone_switch_tablet = 2131690536;

        public static final int unisdk_menu_cloudplay_resolution = 2131690537;

        public static final int unisdk_menu_cloudplay_sys_bar = 2131690538;

        public static final int unisdk_menu_exit = 2131690539;

        public static final int unisdk_menu_float_cloud_phone_mute = 2131690540;

        public static final int unisdk_menu_float_cloud_phone_shot = 2131690541;

        public static final int unisdk_menu_float_ic_tphd = 2131690542;

        public static final int unisdk_menu_float_one_key_change_area = 2131690543;

        public static final int unisdk_menu_fluency = 2131690544;

        public static final int unisdk_menu_hd = 2131690545;

        public static final int unisdk_menu_hook_auto = 2131690546;

        public static final int unisdk_menu_hook_cloud_mute = 2131690547;

        public static final int unisdk_menu_hook_cloud_time_tittle = 2131690548;

        public static final int unisdk_menu_hook_cloudplay_holdstream = 2131690549;

        public static final int unisdk_menu_hook_fluency = 2131690550;

        public static final int unisdk_menu_hook_hd = 2131690551;

        public static final int unisdk_menu_hook_sd = 2131690552;

        public static final int unisdk_menu_hook_settings = 2131690553;

        public static final int unisdk_menu_leave = 2131690554;

        public static final int unisdk_menu_location = 2131690555;

        public static final int unisdk_menu_mic = 2131690556;

        public static final int unisdk_menu_multiscreen_display = 2131690557;

        public static final int unisdk_menu_mute = 2131690558;

        public static final int unisdk_menu_phone_auto = 2131690559;

        public static final int unisdk_menu_phone_fluency = 2131690560;

        public static final int unisdk_menu_phone_hd = 2131690561;

        public static final int unisdk_menu_phone_sd = 2131690562;

        public static final int unisdk_menu_pip = 2131690563;

        public static final int unisdk_menu_quality = 2131690564;

        public static final int unisdk_menu_same_screen = 2131690565;

        public static final int unisdk_menu_sd = 2131690566;

        public static final int unisdk_menu_share = 2131690567;

        public static final int unisdk_menu_sys_root = 2131690568;

        public static final int unisdk_menu_upload_1 = 2131690569;

        public static final int unisdk_menu_upload_2 = 2131690570;

        public static final int unisdk_menu_upload_application = 2131690571;

        public static final int unisdk_msg_cloudplay_reboot_failed = 2131690572;

        public static final int unisdk_msg_cloudplay_success = 2131690573;

        public static final int unisdk_msg_invalid_params = 2131690574;

        public static final int unisdk_msg_transfer_phone_failed = 2131690575;

        public static final int unisdk_toast_apply_auth_fail_tip = 2131690576;

        public static final int unisdk_toast_apply_auth_success_tip = 2131690577;

        public static final int unisdk_toast_cloudplay_get_device_location_areas_fail = 2131690578;

        public static final int unisdk_toast_cloudplay_install_complete = 2131690579;

        public static final int unisdk_toast_cloudplay_install_failed = 2131690580;

        public static final int unisdk_toast_cloudplay_not_exist_app_list = 2131690581;

        public static final int unisdk_toast_cloudplay_packagename = 2131690582;

        public static final int unisdk_toast_cloudplay_pip_failed = 2131690583;

        public static final int unisdk_toast_cloudplay_pip_failed_not_started_success = 2131690584;

        public static final int unisdk_toast_cloudplay_root_failed = 2131690585;

        public static final int unisdk_toast_cloudplay_root_success = 2131690586;

        public static final int unisdk_toast_cloudplay_share_link_copied = 2131690587;

        public static final int unisdk_toast_cloudplay_switch_cloud_phone_classify_fail = 2131690588;

        public static final int unisdk_toast_cloudplay_upload_app_begin = 2131690589;

        public static final int unisdk_toast_fetch_file_fail_can_not_start_downloader = 2131690590;

        public static final int unisdk_toast_fetch_file_please_wait = 2131690591;

        public static final int unisdk_toast_fetch_same_file_exists = 2131690592;

        public static final int unisdk_toast_modify_area_city_not_found = 2131690593;

        public static final int unisdk_toast_modify_area_create_dialog_failed = 2131690594;

        public static final int unisdk_toast_modify_area_data_exception = 2131690595;

        public static final int unisdk_toast_modify_area_district_not_found = 2131690596;

        public static final int unisdk_toast_modify_area_get_area_data_failed = 2131690597;

        public static final int unisdk_toast_modify_area_get_country_data_failed = 2131690598;

        public static final int unisdk_toast_modify_area_get_info_failed = 2131690599;

        public static final int unisdk_toast_modify_area_init_failed = 2131690600;

        public static final int unisdk_toast_modify_area_modify_fail = 2131690601;

        public static final int unisdk_toast_modify_area_no_province_data = 2131690602;

        public static final int unisdk_toast_modify_area_please_select_city_first = 2131690603;

        public static final int unisdk_toast_modify_area_please_select_province_first = 2131690604;

        public static final int unisdk_toast_modify_area_province_not_found = 2131690605;

        public static final int unisdk_toast_operate_fail = 2131690606;

        public static final int unisdk_toast_operate_success = 2131690607;

        public static final int unisdk_toast_rebooting = 2131690608;

        public static final int unisdk_toast_review_auth_fail = 2131690609;

        public static final int unisdk_toast_sdk_check_config_failed = 2131690610;

        public static final int unisdk_toast_sdk_check_hot_fix_sign_failed = 2131690611;

        public static final int unisdk_toast_sdk_hot_fix_text = 2131690612;

        public static final int unisdk_toast_sdk_init_failed = 2131690613;

        public static final int unisdk_toast_share_mode_can_change_resolution = 2131690614;

        public static final int unisdk_toast_slide_again_exit = 2131690615;

        public static final int unisdk_ui_already_close_danmu = 2131690616;

        public static final int unisdk_ui_already_close_mute = 2131690617;

        public static final int unisdk_ui_already_close_nav_bar = 2131690618;

        public static final int unisdk_ui_already_open_danmu = 2131690619;

        public static final int unisdk_ui_already_open_mute = 2131690620;

        public static final int unisdk_ui_already_open_nav_bar = 2131690621;

        public static final int unisdk_ui_attention = 2131690622;

        public static final int unisdk_ui_auth_user = 2131690623;

        public static final int unisdk_ui_cloudplay_auto = 2131690624;

        public static final int unisdk_ui_cloudplay_change_phone_alert = 2131690625;

        public static final int unisdk_ui_cloudplay_copy_link = 2131690626;

        public static final int unisdk_ui_cloudplay_double_clicked = 2131690627;

        public static final int unisdk_ui_cloudplay_high = 2131690628;

        public static final int unisdk_ui_cloudplay_my_device = 2131690629;

        public static final int unisdk_ui_cloudplay_normal = 2131690630;

        public static final int unisdk_ui_cloudplay_reboot = 2131690631;

        public static final int unisdk_ui_cloudplay_reload = 2131690632;

        public static final int unisdk_ui_cloudplay_reopen_cloudphone = 2131690633;

        public static final int unisdk_ui_cloudplay_share_link = 2131690634;

        public static final int unisdk_ui_cloudplay_speed = 2131690635;

        public static final int unisdk_ui_cloudplay_ui_close = 2131690636;

        public static final int unisdk_ui_cloudplay_ui_mobile = 2131690637;

        public static final int unisdk_ui_cloudplay_ui_open = 2131690638;

        public static final int unisdk_ui_cloudplay_ui_tablet = 2131690639;

        public static final int unisdk_ui_connect_to_server = 2131690640;

        public static final int unisdk_ui_device_name = 2131690641;

        public static final int unisdk_ui_fetch_file_downloading_tip = 2131690642;

        public static final int unisdk_ui_float_danmaku = 2131690643;

        public static final int unisdk_ui_init_invalid_params = 2131690644;

        public static final int unisdk_ui_initialize = 2131690645;

        public static final int unisdk_ui_invite = 2131690646;

        public static final int unisdk_ui_live_im_bullet_screen = 2131690647;

        public static final int unisdk_ui_live_im_message = 2131690648;

        public static final int unisdk_ui_live_im_uid = 2131690649;

        public static final int unisdk_ui_loading_application_resources = 2131690650;

        public static final int unisdk_ui_loading_text = 2131690651;

        public static final int unisdk_ui_starting = 2131690652;

        public static final int unisdk_ui_unauth_user = 2131690653;

        public static final int unisdk_ui_user_anchor_text = 2131690654;

        public static final int unisdk_ui_user_audience_text = 2131690655;

        public static final int unisdk_ui_user_authorized_text = 2131690656;

        public static final int unisdk_ui_user_name_text = 2131690657;

        public static final int xqhy_cp_name = 2131690675;

        private string() {
        }
    }

    public static final class style {

        public static final int AcsDialog = 2131755008;

        public static final int GrantorNoDisplay = 2131755251;

        public static final int Widget_GifView = 2131755645;

        public static final int cpBasicDialogAnim = 2131755764;

        public static final int cpSDKCustomDialog = 2131755765;

        public static final int loading_progress = 2131755773;

        public static final int menu_btn_text = 2131755774;

        public static final int menu_text_label = 2131755775;

        public static final int popCPBottomStyle = 2131755777;

        public static final int popCPLeftStyle = 2131755778;

        public static final int popCPUpStyle = 2131755779;

        private style() {
        }

    }

    public static final class styleable {

        public static final int CustomTheme_gifViewStyle = 0;

        public static final int[] CustomTheme = {
                2130968952
        };

        public static final int DragLayout_dragHandler = 0;

        public static final int[] DragLayout = {
                2130968852
        };

        public static final int GifView_gif = 0;

        public static final int GifView_paused = 1;

        public static final int[] GifView = {
                2130968951, 2130969217
        };

        public static final int RCAttrs_clip_background = 0;

        public static final int RCAttrs_round_as_circle = 1;

        public static final int RCAttrs_round_corner = 2;

        public static final int RCAttrs_round_corner_bottom_left = 3;

        public static final int RCAttrs_round_corner_bottom_right = 4;

        public static final int RCAttrs_round_corner_top_left = 5;

        public static final int RCAttrs_round_corner_top_right = 6;

        public static final int RCAttrs_stroke_color = 7;

        public static final int RCAttrs_stroke_width = 8;

        public static final int[] RCAttrs = {
                2130968737, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969319, 2130969320
        };

        public static final int RCImageView_clip_background = 0;

        public static final int RCImageView_round_as_circle = 1;

        public static final int RCImageView_round_corner = 2;

        public static final int RCImageView_round_corner_bottom_left = 3;

        public static final int RCImageView_round_corner_bottom_right = 4;

        public static final int RCImageView_round_corner_top_left = 5;

        public static final int RCImageView_round_corner_top_right = 6;

        public static final int RCImageView_stroke_color = 7;

        public static final int RCImageView_stroke_width = 8;

        public static final int[] RCImageView = {
                2130968737, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969319, 2130969320
        };

        public static final int RotationWidget_angle = 0;

        public static final int[] RotationWidget = {
                2130968619
        };

        private styleable() {
        }
    }
}
