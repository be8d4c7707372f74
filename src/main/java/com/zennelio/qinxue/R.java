package com.zennelio.qinxue;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
        public static final int float_left_in = 2130968578;
        public static final int left_in = 2130968579;
        public static final int left_out = 2130968580;
        public static final int right_in = 2130968581;
        public static final int right_out = 2130968582;
    }

    public static final class attr {
        public static final int borderRadius = 2130771970;
        public static final int cols = 2130771973;
        public static final int metaButtonBarButtonStyle = 2130771969;
        public static final int metaButtonBarStyle = 2130771968;
        public static final int src = 2130771972;
        public static final int type = 2130771971;
    }

    public static final class color {
        public static final int black = 2131165189;
        public static final int blue = 2131165187;
        public static final int brown = 2131165193;
        public static final int chapter_intro = 2131165206;
        public static final int green = 2131165188;
        public static final int main_user_bg = 2131165203;
        public static final int old_entrance_bg = 2131165194;
        public static final int old_entrance_font = 2131165195;
        public static final int orange = 2131165192;
        public static final int question_btn_layout_bg = 2131165185;
        public static final int question_item_color = 2131165184;
        public static final int red = 2131165186;
        public static final int t_level_name = 2131165205;
        public static final int tblack = 2131165199;
        public static final int tblue = 2131165197;
        public static final int tbrown = 2131165202;
        public static final int teacher_name = 2131165204;
        public static final int tgreen = 2131165198;
        public static final int torange = 2131165201;
        public static final int tred = 2131165196;
        public static final int tyellow = 2131165200;
        public static final int white = 2131165190;
        public static final int yellow = 2131165191;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_padding = 2131230722;
        public static final int activity_vertical_margin = 2131230721;
        public static final int chatper_padding = 2131230725;
        public static final int chatper_padding_right = 2131230727;
        public static final int chatper_player_icon_height = 2131230729;
        public static final int chatper_player_icon_width = 2131230728;
        public static final int chatper_title_height = 2131230724;
        public static final int chatper_title_margin_bottom = 2131230726;
        public static final int face_height = 2131230732;
        public static final int face_width = 2131230731;
        public static final int login_text_padding = 2131230723;
        public static final int question_btn_layout_height = 2131230735;
        public static final int question_radio_text_size = 2131230734;
        public static final int question_title_text_size = 2131230733;
        public static final int tutorial_conver_height = 2131230730;
        public static final int valicode_item_margin_right = 2131230736;
    }

    public static final class drawable {
        public static final int b1 = 2130837504;
        public static final int b2 = 2130837505;
        public static final int b3 = 2130837506;
        public static final int b4 = 2130837507;
        public static final int b5 = 2130837508;
        public static final int bg_bottom = 2130837509;
        public static final int bg_no_pressed = 2130837510;
        public static final int bg_pressed = 2130837511;
        public static final int border = 2130837512;
        public static final int btn = 2130837513;
        public static final int btn_bg_bottom = 2130837514;
        public static final int btn_text_color = 2130837515;
        public static final int copyright = 2130837516;
        public static final int ic_launcher = 2130837517;
        public static final int ic_logo = 2130837518;
        public static final int ic_password = 2130837519;
        public static final int ic_play = 2130837520;
        public static final int ic_quit = 2130837521;
        public static final int ic_return = 2130837522;
        public static final int ic_user = 2130837523;
        public static final int jx = 2130837524;
        public static final int line = 2130837525;
        public static final int login_bj = 2130837526;
        public static final int login_logo = 2130837527;
        public static final int login_submit = 2130837528;
        public static final int logo = 2130837529;
        public static final int mediacontroller_bg = 2130837530;
        public static final int mediacontroller_channel_button = 2130837531;
        public static final int mediacontroller_pause01 = 2130837532;
        public static final int mediacontroller_pause02 = 2130837533;
        public static final int mediacontroller_pause_button = 2130837534;
        public static final int mediacontroller_play01 = 2130837535;
        public static final int mediacontroller_play02 = 2130837536;
        public static final int mediacontroller_play_button = 2130837537;
        public static final int mediacontroller_return01 = 2130837538;
        public static final int mediacontroller_return02 = 2130837539;
        public static final int mediacontroller_return_button = 2130837540;
        public static final int mediacontroller_seekbar01 = 2130837541;
        public static final int mediacontroller_seekbar02 = 2130837542;
        public static final int menu_btn = 2130837543;
        public static final int pm = 2130837544;
        public static final int remind_arr = 2130837545;
        public static final int scrubber_control_disabled_holo = 2130837546;
        public static final int scrubber_control_focused_holo = 2130837547;
        public static final int scrubber_control_normal_holo = 2130837548;
        public static final int scrubber_control_pressed_holo = 2130837549;
        public static final int scrubber_control_selector_holo = 2130837550;
        public static final int scrubber_primary_holo = 2130837551;
        public static final int scrubber_progress_horizontal_holo_dark = 2130837552;
        public static final int scrubber_secondary_holo = 2130837553;
        public static final int scrubber_track_holo_dark = 2130837554;
        public static final int sn = 2130837555;
        public static final int top_bj = 2130837556;
        public static final int tu_big = 2130837557;
        public static final int welcome = 2130837558;
        public static final int xl = 2130837559;
        public static final int yl = 2130837560;
        public static final int ys = 2130837561;
    }

    public static final class id {
        public static final int buffering_indicator = 2131427346;
        public static final int buffering_msg = 2131427347;
        public static final int buffering_progress = 2131427348;
        public static final int channel_1 = 2131427361;
        public static final int channel_2 = 2131427362;
        public static final int channel_3 = 2131427363;
        public static final int channel_items = 2131427360;
        public static final int channel_notice = 2131427364;
        public static final int channel_title = 2131427359;
        public static final int chapter_list = 2131427367;
        public static final int chatper_detail = 2131427370;
        public static final int chatper_time = 2131427369;
        public static final int chatper_title = 2131427368;
        public static final int circle = 2131427328;
        public static final int close_btn = 2131427365;
        public static final int linear1 = 2131427330;
        public static final int linear2 = 2131427339;
        public static final int linear3 = 2131427351;
        public static final int login_submit = 2131427333;
        public static final int mediacontroller_file_name = 2131427378;
        public static final int mediacontroller_play_channel = 2131427373;
        public static final int mediacontroller_play_pause = 2131427374;
        public static final int mediacontroller_play_return = 2131427372;
        public static final int mediacontroller_seekbar = 2131427377;
        public static final int mediacontroller_time_current = 2131427375;
        public static final int mediacontroller_time_total = 2131427376;
        public static final int menu_logout = 2131427392;
        public static final int notice_content = 2131427344;
        public static final int notice_date = 2131427343;
        public static final int notice_list = 2131427341;
        public static final int notice_title = 2131427342;
        public static final int old_entrance_ico = 2131427353;
        public static final int old_entrance_notice = 2131427352;
        public static final int old_entrance_text = 2131427354;
        public static final int password = 2131427332;
        public static final int question_items = 2131427380;
        public static final int question_submit = 2131427381;
        public static final int question_title = 2131427379;
        public static final int register_link = 2131427335;
        public static final int round = 2131427329;
        public static final int school_icon = 2131427382;
        public static final int school_layout = 2131427340;
        public static final int school_title = 2131427371;
        public static final int scorllView = 2131427366;
        public static final int scroll = 2131427349;
        public static final int system_menu = 2131427391;
        public static final int t_summary = 2131427383;
        public static final int tutorial_chatper = 2131427356;
        public static final int tutorial_conver = 2131427387;
        public static final int tutorial_detail = 2131427357;
        public static final int tutorial_intro = 2131427355;
        public static final int tutorial_level = 2131427390;
        public static final int tutorial_list = 2131427350;
        public static final int tutorial_teacher = 2131427389;
        public static final int tutorial_title = 2131427388;
        public static final int user_face = 2131427337;
        public static final int user_info = 2131427336;
        public static final int user_name = 2131427338;
        public static final int username = 2131427331;
        public static final int valicode_explain = 2131427385;
        public static final int valicode_items = 2131427386;
        public static final int valicode_parent_view = 2131427384;
        public static final int version_name = 2131427334;
        public static final int videoView1 = 2131427345;
        public static final int welcome = 2131427358;
    }

    public static final class integer {
        public static final int valicode_item_height = 2131296257;
        public static final int valicode_item_width = 2131296256;
    }

    public static final class layout {
        public static final int activity_login = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int activity_notice = 2130903042;
        public static final int activity_player = 2130903043;
        public static final int activity_school = 2130903044;
        public static final int activity_tutorial = 2130903045;
        public static final int activity_welcome = 2130903046;
        public static final int channel = 2130903047;
        public static final int chatper_fragment = 2130903048;
        public static final int chatper_item = 2130903049;
        public static final int chatper_title = 2130903050;
        public static final int custom_actionbar = 2130903051;
        public static final int footer = 2130903052;
        public static final int mediacontroller = 2130903053;
        public static final int notice_item = 2130903054;
        public static final int question = 2130903055;
        public static final int school_item = 2130903056;
        public static final int small_button = 2130903057;
        public static final int summary_fragment = 2130903058;
        public static final int test = 2130903059;
        public static final int tutorial_item = 2130903060;
        public static final int valicode = 2130903061;
    }

    public static final class menu {
        public static final int menu_main = 2131361792;
    }

    public static final class string {
        public static final int action_settings = 2131034121;
        public static final int app_name = 2131034119;
        public static final int channel_1 = 2131034156;
        public static final int channel_2 = 2131034157;
        public static final int channel_3 = 2131034158;
        public static final int channel_changed = 2131034160;
        public static final int channel_changing = 2131034159;
        public static final int channel_title = 2131034155;
        public static final int close = 2131034151;
        public static final int confirm = 2131034150;
        public static final int contact = 2131034126;
        public static final int copyright = 2131034127;
        public static final int data_loading = 2131034153;
        public static final int empty_string = 2131034124;
        public static final int hello_blank_fragment = 2131034161;
        public static final int hello_world = 2131034120;
        public static final int hour = 2131034149;
        public static final int jx = 2131034141;
        public static final int login_fail = 2131034133;
        public static final int login_password = 2131034129;
        public static final int login_submit = 2131034130;
        public static final int login_success = 2131034132;
        public static final int login_username = 2131034128;
        public static final int loging = 2131034131;
        public static final int logout = 2131034134;
        public static final int mediacontroller_channel = 2131034118;
        public static final int mediacontroller_play_pause = 2131034116;
        public static final int mediacontroller_return = 2131034117;
        public static final int my_buyed_tutorials = 2131034137;
        public static final int my_tutorials = 2131034136;
        public static final int notice = 2131034138;
        public static final int pm = 2131034139;
        public static final int question = 2131034152;
        public static final int register_hint = 2131034154;
        public static final int sn = 2131034140;
        public static final int system_menu = 2131034135;
        public static final int title_activity_login = 2131034123;
        public static final int title_activity_welcome = 2131034122;
        public static final int tutorial_chatper = 2131034145;
        public static final int tutorial_intro = 2131034144;
        public static final int tutorial_level = 2131034146;
        public static final int tutorial_teacher = 2131034148;
        public static final int tutorial_time = 2131034147;
        public static final int user_login = 2131034125;
        public static final int vitamio_videoview_error_button = 2131034115;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 2131034113;
        public static final int vitamio_videoview_error_text_unknown = 2131034114;
        public static final int vitamio_videoview_error_title = 2131034112;
        public static final int yl = 2131034142;
        public static final int ys = 2131034143;
    }

    public static final class style {
        public static final int ActionBarStyle = 2131099653;
        public static final int ActionBarTitleStyle = 2131099654;
        public static final int AppBaseTheme = 2131099650;
        public static final int AppTheme = 2131099651;
        public static final int Copyright = 2131099669;
        public static final int MediaController_SeekBar = 2131099648;
        public static final int MediaController_Text = 2131099649;
        public static final int NavTitle = 2131099656;
        public static final int NewsTitle = 2131099657;
        public static final int NoticeList = 2131099658;
        public static final int QinxueTheme = 2131099652;
        public static final int SmallBtn = 2131099659;
        public static final int TranslucentNoTitle = 2131099655;
        public static final int btn_activity = 2131099662;
        public static final int chatper_body = 2131099664;
        public static final int chatper_detail = 2131099666;
        public static final int chatper_time = 2131099665;
        public static final int chatper_title = 2131099663;
        public static final int old_entrace_text = 2131099660;
        public static final int question = 2131099667;
        public static final int question_btn_layout = 2131099670;
        public static final int tutorial_title_button = 2131099661;
        public static final int valicode_window = 2131099668;
    }

    public static final class styleable {
        public static final int AutoGridLayout_cols = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int CustomImageView_borderRadius = 0;
        public static final int CustomImageView_src = 2;
        public static final int CustomImageView_type = 1;
        public static final int RoundImageView_borderRadius = 0;
        public static final int RoundImageView_type = 1;
        public static final int[] AutoGridLayout = {R.attr.cols};
        public static final int[] ButtonBarContainerTheme = {R.attr.metaButtonBarStyle, R.attr.metaButtonBarButtonStyle};
        public static final int[] CustomImageView = {R.attr.borderRadius, R.attr.type, R.attr.src};
        public static final int[] RoundImageView = {R.attr.borderRadius, R.attr.type};
    }
}
