package com.nortatec.cargard;

public final class R {

	public static final class anim {
		public static final int pb_sending = 2130968576;
	}

	public static final class array {

		public static final int auto_check_items = 2131034128;
		public static final int car_series = 2131034129;
		// 理赔服务数据
		public static final int claims_array = 2131034115;
		public static final int consult_array = 2131034118;

		// 应急避难数据
		public static final int emergencyrefuge_array = 2131034116;
		public static final int help_num_array = 2131034123;
		// 帮助服务数据
		public static final int help_phone_array = 2131034122;
		public static final int person_array = 2131034119;
		public static final int phone_array = 2131034112;
		// 理赔保险公司联系电话
		public static final int phone_call_array = 2131034113;
		public static final int privmsg_dlgselect = 2131034125;
		public static final int privmsg_dlgselect_image = 2131034126;
		public static final int privmsg_dlgselect_resend = 2131034127;
		public static final int rescue_name_array = 2131034121;

		// 施救服务数据
		public static final int rescue_phone_array = 2131034120;

		public static final int set_array = 2131034117;
		public static final int traffic_array = 2131034114;
		public static final int weather_icon_array = 2131034124;
	}

	public static final class attr {
	}

	public static final class color {

		public static final int LightSteelBlue = 2131099649;

		public static final int RoyalBlue = 2131099648;

		// 应用界面背景颜色
		public static final int app_background = 2131099662;

		public static final int black = 2131099659;

		public static final int blue = 2131099653;

		// 字体高亮显示颜色
		public static final int blue_dark_text_color = 2131099651;

		// 蓝色字体颜色
		public static final int blue_text_color = 2131099650;

		// 图表chart的文字颜色
		public static final int chart_text = 2131099672;

		public static final int cyan = 2131099666;

		// 提示字体颜色
		public static final int search_hint = 2131099652;

		public static final int skyblue = 2131099665;

		// widget背景色
		public static final int widgetBgColor = 2131099654;

		public static final int transparentdlg = 2131099664;
		public static final int white = 2131099661;
		// widget字体颜色
		public static final int widgetFontColor = 2131099655;

		// 环境温度字体颜色(摄氏度)
		public static final int zoneTempColor = 2131099657;
		
		public static final int whiteColor = 2131099658;
		public static final int green = 2131099660;
		public static final int grey = 2131099663;
		public static final int lightgray = 2131099668;
		public static final int red = 2131099667;
		public static final int tempCColor = 2131099656;
		public static final int line = 2131099670;
		public static final int rb_btn_text_select = 2131099676;

		public static final int linelight = 2131099669;
		public static final int point = 2131099671;
		public static final int blue_point = 2131099673;
		
	    public static final int  lightgreen = 2131099674;
	    //设置界面
	    public static final int set_text_color = 2131099675;
	}

	public static final class dimen {
		public final static int activity_horizontal_margin = 2131165184;
		public final static int activity_vertical_margin = 2131165185;
		public final static int title_height = 2131165186;
		public final static int little_title_size = 2131165187;
		public final static int ll_height = 2131165188;
		public final static int ll_margin = 2131165189;
		public final static int title_bar_height = 2131165190;
		public final static int title_text_size = 2131165191;
		public final static int tag_text_size = 2131165192;
		public final static int mini_text_size = 2131165193;
		public final static int edit_text_size = 2131165194;

		public final static int circle_width = 2131165195;
		public final static int circle_text_size = 2131165196;
		public final static int circle_ring_width = 2131165197;

		public static final int common_calendar_frame_height = 2131165198;
		public static final int big = 2131165200;
		public static final int nomal = 2131165199;
		public static final int small = 2131165201;
	}

	public static final class drawable {

		public static final int address = 0x7f020000;
		public static final int back_btn_selected = 0x7f020001;
		public static final int bg = 0x7f020002;

		public static final int bg1920x1080 = 0x7f020003;

		public static final int btn_address = 0x7f020004;

		public static final int btn_address_hover = 0x7f020005;
		public static final int btn_arrow = 0x7f020006;
		public static final int btn_arrow_up = 0x7f020007;
		public static final int btn_back_hover = 0x7f020008;
		public static final int btn_back_normal = 0x7f020009;
		public static final int btn_blue_hover1 = 0x7f02000a;
		public static final int btn_blue_hover_01 = 0x7f02000b;
		public static final int btn_blue_normal1 = 0x7f02000c;
		public static final int btn_blue_normal_01 = 0x7f02000d;
		public static final int btn_commit = 0x7f02000e;
		public static final int btn_common = 0x7f02000f;
		public static final int btn_commonly_hover = 0x7f020010;
		public static final int btn_commonly_normal = 0x7f020011;
		public static final int btn_gray = 0x7f020012;
		public static final int btn_hive_hover = 0x7f020013;
		public static final int btn_hive_normal = 0x7f020014;

		public static final int btn_login_selected = 0x7f020015;
		public static final int btn_nav_hover_01 = 0x7f020016;
		public static final int btn_nav_hover_02 = 0x7f020017;
		public static final int btn_nav_hover_04 = 0x7f020018;
		public static final int btn_nav_normal_01 = 0x7f020019;
		public static final int btn_nav_normal_02 = 0x7f02001a;
		public static final int btn_nav_normal_04 = 0x7f02001b;
		public static final int btn_save_hover = 0x7f02001c;
		public static final int btn_save_normal = 0x7f02001d;
		public static final int btn_send01_01 = 0x7f02001e;
		public static final int btn_shop = 0x7f02001f;
		public static final int btn_shop1_hover = 0x7f020020;
		public static final int btn_shop1_narmal = 0x7f020021;
		public static final int btn_shop_hover = 0x7f020022;
		public static final int btn_shop_selected = 0x7f020023;
		public static final int btn_start_check_selected = 0x7f020024;
		public static final int btn_table = 0x7f020025;
		public static final int btn_table_hover = 0x7f020026;
		public static final int btn_table_normal = 0x7f020027;
		public static final int btn_traffic_current = 0x7f020028;
		public static final int btn_user = 0x7f020029;

		public static final int btn_user1_hover = 0x7f02002a;
		public static final int btn_user1_normal = 0x7f02002b;
		public static final int btn_user1_selected = 0x7f02002c;
		public static final int btn_user2_hover = 0x7f02002d;
		public static final int btn_user2_normal = 0x7f02002e;
		public static final int btn_user2_selected = 0x7f02002f;
		public static final int btn_user_hover = 0x7f020030;
		public static final int btn_user_normal = 0x7f020031;
		public static final int car3d_1 = 0x7f020032;
		public static final int case_title_color_selector = 0x7f020033;
		public static final int cb_checked = 0x7f020034;
		public static final int cb_unchecked = 0x7f020035;
		public static final int chatto_bg_others = 0x7f020036;
		public static final int check_anima_right = 0x7f020037;
		public static final int check_fault_rating_bar_btn = 0x7f020038;
		public static final int circle_bg = 0x7f020039;
		public static final int frame_dialog_buyobd = 0x7f02003a;
		public static final int frame_set_about = 0x7f02003b;
		public static final int grid_bg_selected = 0x7f02003c;
		public static final int grid_btn_bg_01 = 0x7f02003d;
		public static final int grid_btn_bg_02 = 0x7f02003e;
		public static final int grid_btn_bg_03 = 0x7f02003f;
		public static final int grid_btn_bg_04 = 0x7f020040;
		public static final int grid_btn_bg_query = 0x7f020041;
		public static final int icon_arrow = 0x7f020042;
		public static final int icon_arrow_hover = 0x7f020043;
		public static final int icon_car = 0x7f020044;
		public static final int icon_car_normal = 0x7f020045;
		public static final int icon_comm_hover_01 = 0x7f020046;
		public static final int icon_comm_hover_02 = 0x7f020047;
		public static final int icon_comm_hover_03 = 0x7f020048;
		public static final int icon_comm_hover_04 = 0x7f020049;
		public static final int icon_comm_normal_01 = 0x7f02004a;
		public static final int icon_comm_normal_02 = 0x7f02004b;
		public static final int icon_comm_normal_03 = 0x7f02004c;
		public static final int icon_comm_normal_04 = 0x7f02004d;
		public static final int icon_hour = 0x7f02004e;
		public static final int icon_hour_normal = 0x7f02004f;
		public static final int icon_instrument = 0x7f020050;
		public static final int icon_instrument_normal = 0x7f020051;
		public static final int icon_mail = 0x7f020052;
		public static final int icon_mail_open = 0x7f020053;
		public static final int icon_marka = 0x7f020054;

		public static final int icon_note = 0x7f020055;
		public static final int icon_note_normal = 0x7f020056;
		public static final int icon_ratingbar_normal = 0x7f020057;
		public static final int icon_ratingbar_pressed = 0x7f020058;

		public static final int icon_report = 0x7f020059;
		public static final int icon_report_normal = 0x7f02005a;
		public static final int icon_right = 0x7f02005b;
		public static final int icon_road_hover = 0x7f02005c;
		public static final int icon_road_normal = 0x7f02005d;
		public static final int icon_search = 0x7f02005e;
		public static final int icon_search_hover = 0x7f02005f;
		public static final int icon_star_blue = 0x7f020060;
		public static final int icon_star_blue_check = 0x7f020061;
		public static final int icon_star_normal = 0x7f020062;
		public static final int icon_star_normal_check = 0x7f020063;
		public static final int list_item_selected = 0x7f020064;
		public static final int listitem_bg = 0x7f020065;
		public static final int listitem_p_bg = 0x7f020066;
		public static final int loadingsmall = 0x7f020067;
		public static final int login_logo = 0x7f020068;
		public static final int my_rating_bar = 0x7f020069;
		public static final int nav_turn_via_1 = 0x7f02006a;
		public static final int no_images_icon = 0x7f02006b;
		public static final int pic_1 = 0x7f02006c;
		public static final int pic_2 = 0x7f02006d;
		public static final int pic_20 = 0x7f02006e;
		public static final int pic_3 = 0x7f02006f;
		public static final int pic_40 = 0x7f020070;
		public static final int pic_60 = 0x7f020071;
		public static final int pic_80 = 0x7f020072;
		public static final int pic_appo_table = 0x7f020073;
		public static final int pic_appo_table_01 = 0x7f020074;
		public static final int pic_appo_table_02 = 0x7f020075;
		public static final int pic_bg = 0x7f020076;
		public static final int pic_bg_r = 0x7f020077;
		public static final int pic_bottom = 0x7f020078;

		public static final int pic_car_frame = 0x7f020079;
		public static final int pic_car_normal = 0x7f02007a;

		public static final int pic_clock = 0x7f02007b;
		public static final int pic_cloud = 0x7f02007c;
		public static final int pic_cloud01 = 0x7f02007d;
		public static final int pic_cloudy = 0x7f02007e;
		public static final int pic_coordinate = 0x7f02007f;

		public static final int pic_fix = 0x7f020080;
		public static final int pic_full = 0x7f020081;
		public static final int pic_gas = 0x7f020082;
		public static final int pic_input_01 = 0x7f020083;
		public static final int pic_inputbox = 0x7f020084;
		public static final int pic_light = 0x7f020085;
		public static final int pic_light_bg = 0x7f020086;
		public static final int pic_line01 = 0x7f020087;
		public static final int pic_line_20 = 0x7f020088;
		public static final int pic_line_40 = 0x7f020089;
		public static final int pic_line_60 = 0x7f02008a;
		public static final int pic_line_80 = 0x7f02008b;
		public static final int pic_line_full = 0x7f02008c;
		public static final int pic_location = 0x7f02008d;
		public static final int pic_login_input = 0x7f02008e;
		public static final int pic_logo = 0x7f02008f;
		public static final int pic_motor = 0x7f020090;
		public static final int pic_n = 0x7f020091;
		public static final int pic_oil = 0x7f020092;
		public static final int pic_oil_20 = 0x7f020093;
		public static final int pic_oil_40 = 0x7f020094;
		public static final int pic_oil_60 = 0x7f020095;
		public static final int pic_oil_80 = 0x7f020096;
		public static final int pic_oil_full = 0x7f020097;
		public static final int pic_paper01 = 0x7f020098;
		public static final int pic_paper_point = 0x7f020099;
		public static final int pic_photo = 0x7f02009a;
		public static final int pic_photogallery = 0x7f02009b;
		public static final int pic_pointer = 0x7f02009c;
		public static final int pic_rain = 0x7f02009d;
		public static final int pic_sever_bg1 = 0x7f02009e;
		public static final int pic_speed = 0x7f02009f;
		public static final int pic_sun = 0x7f0200a0;
		public static final int pic_table = 0x7f0200a1;
		public static final int pic_table_01 = 0x7f0200a2;
		public static final int pic_talk_03 = 0x7f0200a3;
		public static final int pic_talks_01 = 0x7f0200a4;
		public static final int pic_text_01_hover = 0x7f0200a5;
		public static final int pic_text_01_normal = 0x7f0200a6;
		public static final int pic_text_02_hover = 0x7f0200a7;
		public static final int pic_text_02_normal = 0x7f0200a8;
		public static final int pic_text_03_hover = 0x7f0200a9;
		public static final int pic_text_03_normal = 0x7f0200aa;
		public static final int pic_text_04_hover = 0x7f0200ab;
		public static final int pic_text_04_normal = 0x7f0200ac;
		public static final int pic_time_01 = 0x7f0200ad;
		public static final int pic_title = 0x7f0200ae;
		public static final int pic_weatherbadge = 0x7f0200af;
		public static final int pic_weatherbadge_inner = 0x7f0200b0;
		public static final int pic_wrong_table = 0x7f0200b1;
		public static final int pic_wrong_tables = 0x7f0200b2;
		public static final int popup_dialog_close_btn_bg_selector = 0x7f0200b3;
		public static final int popup_dialog_close_btn_normal = 0x7f0200b4;
		public static final int popup_dialog_close_btn_pressed = 0x7f0200b5;
		public static final int popup_down = 0x7f0200b6;
		public static final int popup_middle = 0x7f0200b7;
		public static final int popup_side = 0x7f0200b8;
		public static final int privmsg_senderr = 0x7f0200b9;
		public static final int push_notification_iocn = 0x7f0200ba;
		public static final int rating_bar_btn = 0x7f0200bb;
		public static final int rb_tab_selected = 0x7f0200bc;
		public static final int rescue_btn = 0x7f0200bd;
		public static final int rescue_btn_bg_01 = 0x7f0200be;
		public static final int rescue_btn_bg_02 = 0x7f0200bf;
		public static final int rescue_btn_bg_03 = 0x7f0200c0;
		public static final int schoolcity_bg1 = 0x7f0200c1;
		public static final int star_1 = 0x7f0200c2;
		public static final int star_2 = 0x7f0200c3;
		public static final int tab_item_bg_01 = 0x7f0200c4;
		public static final int tab_item_bg_02 = 0x7f0200c5;
		public static final int tab_item_bg_03 = 0x7f0200c6;
		public static final int titlebar_bg_nor = 0x7f0200c7;
		public static final int vip_friend_item_selector = 0x7f0200c8;

		public static final int z_arrow_down = 0x7f0200c9;
	}

	public static final class id {
		public final static int Bt_title_back = 2131427364;
		public final static int Bt_title_save = 2131427366;
		public static final int Iv_sendImage = 2131427542;
		public static final int Iv_send_location = 2131427536;
		public static final int Iv_sendimage = 2131427535;
		public static final int Ll_select_albums = 2131427481;
		public static final int Ll_select_camera = 2131427479;
		public final static int Rl_car_frame = 2131427677;
		public final static int Rl_car_models = 2131427518;
		public final static int Rl_car_series = 2131427684;
		public final static int Rl_engine_model = 2131427680;
		public final static int Rl_number_plate = 2131427674;
		public final static int Rl_phone_info = 2131427521;
		public final static int Rl_title_bar = 2131427528;
		public final static int Rl_user_base_info = 2131427514;
		public final static int Rl_userid_info = 2131427515;
		public final static int Tl_title = 2131427363;
		public final static int Tv_car_frame_info = 2131427678;
		public final static int Tv_car_models = 2131427520;
		public final static int Tv_car_models_info = 2131427519;
		public final static int Tv_car_series_info = 2131427685;
		public final static int Tv_engine_model_info = 2131427681;
		public final static int Tv_number_plate_info = 2131427675;
		public final static int Tv_phone = 2131427523;
		public final static int Tv_phone_info = 2131427522;
		public static final int Tv_select_albums = 2131427482;
		public static final int Tv_select_camera = 2131427480;
		public final static int Tv_title_text = 2131427365;
		public final static int Tv_userid = 2131427517;
		public final static int Tv_userid_info = 2131427516;
		public final static int action_settings = 2131427705;
		public static final int address_img = 2131427368;
		public final static int adviso_ll = 2131427378;

		public final static int appoint_titlelayout = 2131427357;
		public static final int appoint_tv = 2131427379;

		public final static int appoint_tv_center = 2131427688;
		public static final int appoint_tv_s = 2131427381;
		public static final int appoint_tv_ser = 2131427383;
		public static final int autoFocus = 2131427533;
		public final static int bb_autocheck_start_check = 2131427403;
		public final static int bg = 2131427343;

		public final static int bg1 = 2131427336;
		public static final int bmapView = 2131427355;

		public final static int bmapsView = 2131427367;
		public final static int btn_back = 2131427352;
		public final static int btn_carddetail = 2131427532;
		public final static int btn_dialog_call_counsellor = 2131427477;
		public final static int btn_dialog_call_phone = 2131427476;
		public final static int btn_dialog_isbuy = 2131427478;
		public final static int btn_get_code = 2131427704;
		public final static int btn_login = 2131427495;
		public final static int btn_register = 2131427496;
		public final static int btn_save = 2131427354;
		public final static int btn_send = 2131427538;
		public final static int button1 = 2131427356;
		public static final int button_scan = 2131427349;

		public final static int call_advisor = 2131427582;
		public final static int call_infrom = 2131427584;
		public final static int call_ll = 2131427382;
		public final static int call_shop = 2131427583;
		public final static int car_frame = 2131427603;
		public static final int car_list = 2131427377;
		public static final int car_num_id = 2131427570;
		public final static int car_number = 2131427599;
		public final static int car_type = 2131427597;

		public final static int carcheck_autoexam_carview = 2131427397;
		public final static int carcheck_autoexam_carview_cartoon = 2131427398;
		public final static int carcheck_autoexam_textview_3 = 2131427399;
		public final static int carcheck_faultlist = 2131427405;

		public final static int carcheck_meterdata_clock1 = 2131427414;
		public final static int carcheck_meterdata_clock2 = 2131427417;
		public final static int carcheck_meterdata_clock3 = 2131427420;
		public final static int carcheck_meterdata_pointer1 = 2131427415;
		public final static int carcheck_meterdata_pointer2 = 2131427418;
		public final static int carcheck_meterdata_pointer3 = 2131427421;
		public final static int carcheck_meterdata_text = 2131427413;
		public final static int cars_brand = 2131427624;
		public final static int cars_id = 2131427575;

		public static final int case_list_item_fen = 2131427491;
		public static final int case_list_item_time = 2131427490;

		public final static int center = 2131427639;

		public static final int chassis_num_id = 2131427572;
		public final static int check_anim_bottom_left = 2131427341;
		public final static int check_anim_bottom_right = 2131427342;
		public final static int check_anim_center_left = 2131427339;
		public final static int check_anim_center_right = 2131427340;

		public final static int check_anim_light = 2131427344;
		public final static int check_anim_status = 2131427345;
		public final static int check_anim_title = 2131427335;
		public final static int check_anim_top_left = 2131427337;
		public final static int check_anim_top_right = 2131427338;

		public final static int check_btn_arrow = 2131427438;
		public final static int check_layout_autoexam = 2131427396;

		public final static int check_layout_consumption = 2131427406;

		public final static int check_layout_inner = 2131427439;

		public final static int check_layout_meterdata = 2131427412;
		public final static int check_layout_realtime = 2131427423;
		public final static int check_time = 2131427654;
		public final static int city = 2131427595;
		public static final int city_id = 2131427571;
		public final static int claims_list_item_id = 2131427440;

		public static final int colorlayout = 2131427443;
		public final static int commm_list_item_id = 2131427483;
		public final static int common_text = 2131427455;
		public final static int con_wb = 2131427472;
		public final static int conf_newPWD_et = 2131427696;
		// 确认新密码
		public final static int conf_newPWD_id = 2131427360;
		public final static int consult_btn_back = 2131427458;
		public final static int consult_titlelayout = 2131427457;
		public final static int consult_tv_center = 2131427459;
		public final static int consultant_tx_name = 2131427463;
		public final static int consultant_tx_phone = 2131427465;
		public final static int consultant_tx_sex = 2131427464;
		public final static int consultant_tx_shop = 2131427461;
		public final static int popleft = 2131427466;
		public final static int popinfo = 2131427467;
		public final static int textcache = 2131427468;
		public final static int popdown = 2131427469;
		public final static int popright = 2131427470;

		public final static int scrollView = 2131427471;
		public final static int tv_dialog_title = 2131427474;
		public final static int tv_dialog_content = 2131427475;
		public final static int iv_dialog_close_btn = 2131427473;

		public static final int consumption_ADST = 2131427407;
		public final static int consumption_AVM = 2131427409;

		public final static int consumption_TFUE = 2131427408;
		public static final int consumption_btn_setprice = 2131427411;
		public final static int consumption_fee = 2131427410;
		// 消费输入油费
		public static final int consumption_input_price = 2131427651;

		public final static int lv_travel_record = 2131427435;

		public final static int dForecastImage = 2131427446;
		public final static int dGPSText = 2131427448;

		public final static int dateTv = 2131427449;

		public static final int dateTv_day = 2131427450;
		public static final int engine_num = 2131427601;

		public static final int engines_num_id = 2131427573;
		public final static int et_account = 2131427493;

		public static final int et_content = 2131427537;
		public final static int et_password = 2131427494;
		public final static int et_verify_code = 2131427703;
		public final static int evalut_list_view = 2131427489;
		public final static int evalut_tab_host = 2131427485;
		public final static int evalut_titlelayout = 2131427484;
		public static final int exit = 2131427649;
		public final static int frameLayout1 = 2131427640;
		public static final int home_tab_root = 2131427486;
		public static final int imageView1 = 2131427629;
		public final static int imagesLayout = 2131427445;
		public final static int indicator_area = 2131427544;
		public final static int indicator_arraw = 2131427548;
		public static final int indicator_text = 2131427545;

		public static final int inform_id = 2131427566;

		public static final int inform_list_id = 2131427576;
		public static final int item_faultCode = 2131427658;
		public static final int item_faultCode_content = 2131427659;
		public static final int item_faultContent = 2131427662;
		public static final int item_faultContent_content = 2131427663;
		public static final int item_faultDefine = 2131427660;
		public static final int item_faultDefine_content = 2131427661;
		public static final int item_faultDetail = 2131427664;
		public static final int item_faultDetail_content = 2131427665;
		public static final int item_faultID = 2131427657;
		public static final int iv_sendstatus = 2131427551;

		public static final int listView = 2131427441;
		public static final int listview = 2131427332;
		public static final int listview_series = 2131427334;
		public static final int ll_autocheck_oncheck = 2131427400;

		public static final int ll_input = 2131427549;

		public static final int ll_msg = 2131427541;
		public static final int location_ll = 2131427447;
		public static final int lv_appoint = 2131427501;
		public static final int lv_privmsg = 2131427539;
		public static final int maint_titlelayout = 2131427559;
		public static final int maint_btn_back = 2131427560;
		public static final int maint_tv_center = 2131427561;
		public static final int maint_save = 2131427562;
		public static final int maint_tv = 2131427563;
		public static final int maint_ratingbarId = 2131427564;
		public static final int maint_ratingbars_id = 2131427565;
		public static final int meterdata_tx_bat = 2131427416;
		public static final int meterdata_tx_ect = 2131427419;
		public static final int meterdata_tx_rpm = 2131427422;
		public static final int models_id = 2131427574;
		public static final int my_app_ll = 2131427502;
		public static final int my_appoint_date_id = 2131427504;
		public static final int my_appoint_id = 2131427503;
		public static final int my_appoint_time_id = 2131427505;
		public static final int my_appoint_type_id = 2131427506;

		public static final int name_id = 2131427567;
		public static final int newPWD_et = 2131427695;
		public static final int newPWD_id = 2131427694;
		public static final int new_devices = 2131427350;

		public static final int notify_inform_tv = 2131427508;

		public static final int notify_uilayout = 2131427507;
		public static final int notity_address_left = 2131427590;
		public static final int notity_date = 2131427511;
		public static final int notity_img_left = 2131427509;
		public static final int notity_list_item_id = 2131427512;
		public static final int notity_ll = 2131427586;
		public static final int notity_name_left = 2131427588;
		public static final int notity_num_left = 2131427589;
		public static final int notity_phone_left = 2131427587;
		public static final int notity_title = 2131427510;
		public static final int oldPWD = 2131427692;
		public static final int oldPWD_et = 2131427693;
		public static final int ownlist = 2131427333;
		public static final int pb_sending = 2131427552;

		public static final int per_set_list_item_id = 2131427513;
		public static final int personnalset_item_content = 2131427525;
		public static final int personnalset_item_title = 2131427524;

		public static final int phone_btn_back = 2131427700;
		public static final int phone_et = 2131427702;
		public static final int phone_id = 2131427569;
		public static final int phone_save_btn = 2131427701;
		public static final int phone_tv1 = 2131427526;
		public static final int phone_tv2 = 2131427527;
		public static final int photo = 2131427529;
		public final static int please_et = 2131427699;
		public final static int please_id = 2131427698;
		public static final int pop_loc = 2131427530;
		public static final int pro_con_id = 2131427580;
		public static final int pro_mon_id = 2131427579;
		public static final int pro_tech_id = 2131427578;
		public static final int pro_type_id = 2131427577;
		public static final int province = 2131427593;
		public static final int ratingbar_health = 2131427653;
		public static final int rbtn_mainten = 2131427488;
		public static final int rbtn_repair = 2131427487;
		public static final int realtime_LOD = 2131427427;
		public static final int realtime_MPG = 2131427431;
		public static final int realtime_TP = 2131427425;
		public static final int realtime_VSS = 2131427429;
		public static final int realtime_pic_LOD = 2131427426;
		public static final int realtime_pic_MPG = 2131427430;
		public static final int realtime_pic_TP = 2131427424;
		public static final int realtime_pic_VSS = 2131427428;

		public static final int recommend_btn_back = 2131427554;
		public static final int recommend_btn_sava = 2131427556;
		public static final int recommend_edit = 2131427558;
		public static final int recommend_titlelayout = 2131427553;
		public static final int recommend_tv = 2131427557;
		public static final int recommend_tv_center = 2131427555;
		public static final int refresh_time = 2131427546;
		public static final int refreshing_pb = 2131427547;
		public static final int reg_back = 2131427358;
		public static final int reg_btn_get_code = 2131427373;
		public static final int reg_car_series = 2131427375;
		public static final int reg_choose_4s = 2131427362;
		public static final int reg_choose_city = 2131427361;
		public static final int reg_confirm_pwd = 2131427371;
		public static final int reg_next_step = 2131427374;
		public static final int reg_phone_num = 2131427369;
		public static final int reg_pwd = 2131427370;
		public static final int reg_register = 2131427376;
		public static final int reg_verify_code = 2131427372;
		public static final int regist_num = 2131427605;
		public static final int rescue_img_right = 2131427585;
		public static final int rescue_tv = 2131427581;
		public static final int restrict_tv = 2131427454;
		public static final int rlSend = 2131427534;
		public static final int rl_body = 2131427329;
		public static final int rl_emergency_refuge = 2131427392;
		public static final int rl_layout = 2131427492;
		public static final int rl_status = 2131427550;
		public static final int rl_title = 2131427328;
		public static final int rl_traffic_map = 2131427391;
		public static final int rl_traffic_phone = 2131427393;
		public static final int rl_traffic_query = 2131427390;
		public static final int rotate_circle_view = 2131427437;
		public final static int rule_break_list = 2131427609;
		public final static int rule_break_list_area = 2131427617;

		public final static int rule_break_list_area_head = 2131427616;

		public final static int rule_break_list_content = 2131427619;
		public final static int rule_break_list_content_head = 2131427618;

		public final static int rule_break_list_date = 2131427610;
		public final static int rule_break_list_handled = 2131427611;

		public final static int rule_break_list_money = 2131427615;
		public final static int rule_break_list_money_head = 2131427614;

		public final static int rule_break_list_num = 2131427608;
		public final static int rule_break_list_num_total = 2131427607;

		public final static int rule_break_list_score = 2131427613;
		public final static int rule_break_list_score_head = 2131427612;
		public final static int rule_break_title = 2131427591;
		public static final int search = 2131427606;
		public static final int ser_adviso_btn = 2131427635;
		public static final int ser_adviso_tv = 2131427636;
		public static final int ser_car_notify_btn = 2131427633;
		public static final int ser_car_notify_tv = 2131427634;
		public static final int ser_evaluation_btn = 2131427630;
		public static final int ser_evaluation_tv = 2131427631;
		public static final int ser_key_help_btn = 2131427632;
		public static final int ser_key_reser_btn = 2131427628;
		public static final int ser_my_reser_btn = 2131427637;
		public static final int ser_my_reser_tv = 2131427638;
		public static final int service_contentlayout = 2131427627;
		public static final int service_titlelayout = 2131427626;
		public static final int set_btn_back = 2131427347;
		public static final int set_company_btn_back = 2131427642;
		public static final int set_company_btn_save = 2131427643;
		public static final int set_company_ev = 2131427645;
		public static final int set_company_phone_ev = 2131427647;
		public static final int set_company_phone_tv = 2131427646;
		public static final int set_company_titlelayout = 2131427641;
		public static final int set_company_tv = 2131427644;
		public static final int set_company_tv_center = 2131427353;
		public static final int set_list_item_id = 2131427648;
		public static final int set_titlelayout = 2131427346;
		public static final int set_tv_center = 2131427348;
		public static final int setprice_layout = 2131427650;
		public static final int sex_id = 2131427568;
		public static final int shop_ll = 2131427380;
		public static final int show_faultreport_date = 2131427652;
		public static final int show_faultreport_list = 2131427656;
		public static final int show_faultreport_num = 2131427655;
		public static final int subListView = 2131427442;
		public static final int subevaluate_ratingbar_level = 2131427623;
		public static final int subevaluate_ratingbar_quality = 2131427622;
		public static final int subevaluate_title = 2131427620;
		public final static int tab_check = 2131427497;
		public final static int tab_common = 2131427499;
		public final static int tab_icon = 2131427667;
		public final static int tab_item_01 = 2131427666;
		public final static int tab_item_02 = 2131427668;
		public final static int tab_item_03 = 2131427669;
		public final static int tab_item_04 = 2131427670;
		public final static int tab_item_tv = 2131427395;
		public final static int tab_serv = 2131427498;
		public final static int tab_setting = 2131427500;
		public static final int tab_top = 2131427394;
		public static final int temp_tv = 2131427452;
		public static final int textView1 = 2131427592;
		public static final int textView2 = 2131427594;
		public static final int textView3 = 2131427598;
		public static final int textView4 = 2131427600;
		public static final int textView5 = 2131427602;
		public static final int textView6 = 2131427604;
		public static final int textView7 = 2131427596;
		public static final int textview = 2131427444;
		public static final int textview1 = 2131427456;
		public static final int title_bar = 2131427351;
		public final static int traffic_list_item_city = 2131427672;
		public final static int traffic_list_item_plate = 2131427671;
		public static final int tv_about_version = 2131427330;
		public static final int tv_about_web = 2131427331;
		public static final int tv_autocheck_check_score = 2131427401;
		public static final int tv_autocheck_oncheck_days = 2131427402;
		public static final int tv_center = 2131427389;
		public static final int tv_check_travel_mileage_sum = 2131427433;
		public static final int tv_check_travel_oil_sum = 2131427434;
		public static final int tv_check_travel_time_sum = 2131427432;
		public static final int tv_consultant_tx_name = 2131427462;
		public static final int tv_consultant_tx_shop = 2131427460;
		public static final int tv_content = 2131427543;
		public static final int tv_fault_history_count = 2131427404;

		public static final int tv_name = 2131427531;

		public static final int tv_time = 2131427540;
		public static final int tv_travel_accelarate = 2131427683;
		public static final int tv_travel_consumption = 2131427682;
		public static final int tv_travel_date = 2131427673;
		public static final int tv_travel_decelerate = 2131427686;
		public static final int tv_travel_mileage = 2131427679;
		public static final int tv_travel_record_empty = 2131427436;
		public static final int tv_travel_time = 2131427676;

		public static final int universal_btn_back = 2131427388;
		public static final int updatelogin_btn_back = 2131427687;
		public static final int updatelogin_save_btn = 2131427689;
		public static final int updatename_btn_back = 2131427697;
		public static final int updatename_save_btn = 2131427359;
		public static final int user_et = 2131427691;
		// userid
		public final static int user_id = 2131427690;
		public static final int userevaluate_tv = 2131427621;
		public static final int vip_friend_item_name = 2131427387;

		public static final int vip_friend_letter = 2131427385;
		public static final int vip_friend_rl_item_1 = 2131427384;

		public static final int vip_friend_rl_item_2 = 2131427386;
		public static final int washnum_tv = 2131427453;
		public static final int weather_tv = 2131427451;
		public static final int widget32 = 2131427625;

	}

	public static final class layout {
		public static final int aboutbody_layout_ui = 2130903040;
		public static final int activity_car_band = 2130903041;
		public final static int activity_car_series = 2130903042;
		public static final int activity_check_animation = 2130903043;
		public static final int activity_device_list = 2130903044;
		public final static int activity_locationoverlay = 2130903045;
		public static final int activity_main = 2130903046;
		public static final int activity_modify_shop = 2130903047;
		public static final int activity_mylocationoverlay = 2130903048;
		public static final int activity_register = 2130903049;
		public static final int activity_register_activity2 = 2130903050;
		public static final int activity_traffic_car_list = 2130903051;
		public static final int appoint_layout_ui = 2130903052;
		public static final int car_list_item = 2130903053;
		public static final int carguard_activity_top = 2130903054;
		public static final int carguard_grid_layout_ui = 2130903055;
		public static final int carguard_tab_host = 2130903056;
		public static final int carguard_tab_item = 2130903057;
		public static final int check_layout_autoexam = 2130903058;
		public static final int check_layout_consumption = 2130903059;
		public static final int check_layout_meterdata = 2130903060;
		public static final int check_layout_realtime = 2130903061;
		public static final int check_layout_travel_notes = 2130903062;
		public static final int check_layout_ui = 2130903063;
		public static final int claims_layout_ui = 2130903064;
		public static final int common_city_items = 2130903065;
		public static final int common_city_list_items = 2130903066;
		public static final int common_layout_ui = 2130903067;
		public static final int common_list_item_ui = 2130903068;
		public static final int common_subcity_layout_ui = 2130903069;
		public static final int consultantinfor_list_layout_ui = 2130903070;
		public static final int custom_text_view = 2130903071;
		public static final int default_layout_ui = 2130903072;
		public static final int device_name = 2130903073;
		public static final int dialog_buy_obd = 2130903074;
		public static final int dialog_select_image_source = 2130903075;
		public static final int emergency_layout_ui = 2130903076;
		public static final int evalution_layout_ui = 2130903077;
		public static final int evalution_list_item_ui = 2130903078;
		public static final int login = 2130903079;
		public static final int main = 2130903080;
		public static final int my_appoint_layout_ui = 2130903081;
		public static final int my_appoint_list_item = 2130903082;
		public static final int notify_inform_layout_ui = 2130903083;
		public static final int notify_layout_item_list_ui = 2130903084;
		public static final int notify_layout_ui = 2130903085;
		public static final int overlay_layout = 2130903086;
		public static final int person_set_layout_ui = 2130903087;
		public static final int person_set_layout_ui2 = 2130903088;
		public static final int personnalset_list_item = 2130903089;
		public static final int phone_layout_ui = 2130903090;
		public static final int phone_list_layout_ui = 2130903091;
		public static final int photo_viewer = 2130903092;
		public static final int popwindow = 2130903093;
		public static final int privmsg_detail = 2130903094;
		public static final int privmsg_he_item = 2130903095;
		public static final int privmsg_he_manychat_item = 2130903096;
		public static final int privmsg_list_head = 2130903097;
		public static final int privmsg_me_item = 2130903098;
		public static final int recommendfeed_layout_ui = 2130903099;
		public static final int repair_layout_ui = 2130903100;
		public static final int rescue_layout_ui = 2130903101;
		public static final int rules_break_check = 2130903102;
		public static final int rules_break_list = 2130903103;
		public static final int rules_break_list_item = 2130903104;
		public static final int serevaluation_sub_layout = 2130903105;
		public static final int service_relayout_ui = 2130903106;
		public static final int set_company_layout_ui = 2130903107;
		public static final int set_layout_ui = 2130903108;
		public static final int set_opencheckmodule = 2130903109;
		public static final int setprice_dialog_layout = 2130903110;
		public static final int show_check_fault_report = 2130903111;
		public static final int show_fault_report = 2130903112;
		public static final int show_faultreport_inner = 2130903113;
		public static final int show_faultreport_item = 2130903114;
		public static final int tab_item_01 = 2130903115;
		public static final int tab_item_02 = 2130903116;
		public static final int tab_item_03 = 2130903117;
		public static final int tab_item_04 = 2130903118;
		public static final int traffic_car_item = 2130903119;
		public static final int traffic_layout_ui = 2130903120;
		public static final int travel_record_item = 2130903121;
		public static final int update_login_layout_ui = 2130903122;
		public static final int update_name_layout_ui = 2130903123;
		public static final int update_phone_layout_ui = 2130903124;
	}

	public static final class menu {
		public static final int main = 2131361792;
		public static final int modify_shop = 2131361793;
		public static final int open_check_module = 2131361794;
		public static final int register = 2131361795;
		public static final int register_activity2 = 2131361796;
		public static final int show_fault_report = 2131361797;
	}

	public static final class string {
		public static final int L = 2131230914;
		public static final int about_explain = 2131231003;
		public static final int account_info = 2131230957;
		public final static int action_settings = 2131230721;
		public static final int adviso = 2131230876;
		public final static int app_name = 2131230720;
		public final static int appoint = 2131230769;
		public static final int appoint_date = 2131230740;
		public static final int appoint_time = 2131230741;
		public static final int appoint_type = 2131230742;
		public static final int autocheck_oncheck_hint = 2131230974;
		public final static int back = 2131230867;
		public static final int band_already = 2131230958;
		public final static int big_image = 2131230748;
		public static final int btnSave = 2131230755;
		public final static int btn_register = 2131230758;
		public static final int btnexit = 2131230759;
		public static final int btnlogin = 2131230757;
		public static final int btnsubmit = 2131230756;
		public static final int button_scan = 2131230944;
		public final static int cancel = 2131230904;
		public final static int car_frame = 2131230952;
		public final static int car_info = 2131230955;
		public final static int car_models = 2131230949;
		public final static int car_series = 2131230950;
		public static final int change_password = 2131230801;
		public static final int changesuccess = 2131230778;
		public static final int chart_consum = 2131230811;
		public static final int chart_date = 2131230915;
		public static final int check_anim_car = 2131230989;
		public static final int check_anim_checked = 2131230992;
		public static final int check_anim_checking = 2131230991;
		public static final int check_anim_oil = 2131230988;
		public static final int check_anim_security = 2131230986;
		public static final int check_anim_tec = 2131230987;
		public static final int check_anim_title = 2131230990;
		public static final int check_intake_system = 2131230994;
		public static final int check_notification_text = 2131230977;
		public static final int check_power_supply = 2131230993;
		public static final int choose_shop_city = 2131230983;
		public static final int choose_sshop = 2131230984;
		public static final int common_module = 2131230765;
		public static final int complete = 2131230940;
		public static final int config_pwd = 2131230777;
		public static final int confirm = 2131230895;
		public static final int consultant_information = 2131230814;
		public static final int consultant_name = 2131230816;
		public static final int consultant_phone = 2131230818;
		public static final int consultant_sex = 2131230817;
		public static final int consultant_shop = 2131230815;
		public static final int consumption_tx_averageconsume = 2131230812;
		public static final int consumption_tx_consumption = 2131230810;
		public static final int consumption_tx_currentprice = 2131230807;
		public static final int consumption_tx_gaslineprice = 2131230813;
		public static final int consumption_tx_mileage = 2131230809;
		public static final int consumption_tx_priceunit = 2131230808;
		public static final int consumption_tx_setprice = 2131230806;
		public static final int customer_info = 2131230779;
		public static final int customer_quality = 2131230781;
		public static final int customer_score = 2131230780;
		public static final int date_day = 2131230906;
		public static final int date_month = 2131230905;
		public static final int detail_list = 2131230793;
		public static final int engine_model = 2131230953;
		public final static int enter_company_name = 2131230746;
		public final static int enter_company_phone = 2131230747;
		public static final int error_no_detail = 2131230727;
		public static final int evaluate_failed = 2131230730;
		public static final int evaluate_succeed = 2131230729;
		public static final int evalution_fault_history = 2131230739;
		public static final int evalution_meter_data = 2131230728;
		public static final int exit = 2131230896;
		public final static int hello_world = 2131230722;
		public static final int hh_mm = 2131230859;
		public static final int import_safety = 2131230897;
		public static final int import_safety_phone = 2131230898;
		public static final int infom_car_num = 2131230787;
		public static final int infom_cars = 2131230792;
		public static final int infom_chassis_num = 2131230789;
		public static final int infom_city = 2131230788;
		public static final int infom_engines_num = 2131230790;
		public static final int infom_models = 2131230791;
		public static final int infom_name = 2131230782;
		public static final int infom_phone = 2131230786;
		public static final int infom_sex = 2131230783;
		public static final int input_exceed_max = 2131230982;
		public static final int interval_resend = 2131230985;
		public final static int labelCity = 2131230754;
		public final static int loadfailed = 2131230752;
		public final static int loading = 2131230753;
		public static final int loc_ping = 2131230870;
		public static final int location = 2131230902;
		public final static int maintenance_standards = 2131230732;
		public final static int man = 2131230784;
		public final static int manufacture = 2131231001;
		public final static int manufacture_company = 2131231002;
		public final static int mm_dd_hh_mm = 2131230858;
		public static final int modify_4s_success = 2131230942;
		public static final int modify_consultant_success = 2131230941;
		public static final int modify_shop = 2131230956;
		public final static int myAppoint = 2131230878;
		public final static int netLoading = 2131230724;
		public final static int networkError = 2131230725;
		public final static int networkUnavailable = 2131230726;
		public static final int network_err = 2131230913;
		public final static int new_pwd = 2131230776;
		public final static int next_step = 2131230939;
		public static final int none_found = 2131230948;
		public static final int not_connected = 2131230943;
		public static final int notify_sms = 2131230909;
		public static final int number_plate = 2131230951;
		public static final int occupancy_city = 2131230954;
		public static final int official_website = 2131231006;
		public final static int ok = 2131230723;
		public static final int ok_exit = 2131230893;
		public final static int old_pwd = 2131230775;
		public static final int parse_fault = 2131231010;
		public final static int password = 2131230880;
		public final static int password_different_error = 2131230773;
		public static final int password_empty_error = 2131230772;
		public static final int password_error = 2131230771;
		public final static int password_input = 2131230770;
		public static final int person_information_tv = 2131230800;
		public final static int phone = 2131230877;
		public static final int please_phone = 2131230825;
		public static final int please_tv = 2131230821;
		public final static int priv_msg_title = 2131230860;
		public final static int pro_content = 2131230797;
		public static final int pro_list = 2131230794;
		public final static int pro_mone = 2131230796;
		public final static int pro_tech = 2131230795;
		public static final int prompt = 2131230894;
		public static final int pull_down_refresh = 2131230866;
		public final static int read_traffic = 2131230881;
		public static final int realtime_tx_LOD = 2131230803;
		public static final int realtime_tx_MPG = 2131230805;
		public static final int realtime_tx_TP = 2131230802;
		public static final int realtime_tx_VSS = 2131230804;
		public static final int recent_score = 2131230975;
		public static final int recommend_tv = 2131230819;
		public static final int recommend_tv_s = 2131230820;
		public final static int refreshing = 2131230865;
		public static final int refreshtime = 2131230856;
		public static final int reg_car_brand_hint = 2131230927;
		public static final int reg_car_series = 2131230926;
		public static final int reg_car_series_empty = 2131230933;
		public static final int reg_car_series_hint = 2131230928;
		public static final int reg_car_shop_empty = 2131230932;
		public static final int reg_choose_4s = 2131230930;
		public static final int reg_choose_city = 2131230929;
		public static final int reg_no_shop = 2131230938;
		public static final int reg_phone_num = 2131230919;
		public static final int reg_phone_num_hint = 2131230920;
		public static final int reg_phonenum_error = 2131230937;
		public static final int reg_pwd = 2131230923;
		public static final int reg_pwd_confirm = 2131230925;
		public static final int reg_pwd_disaccord = 2131230936;
		public static final int reg_pwd_empty = 2131230931;
		public static final int reg_pwd_hint = 2131230924;
		public static final int reg_pwd_length = 2131230935;
		public static final int reg_vercode_empty = 2131230934;
		public static final int reg_verify_code = 2131230922;
		public static final int reg_verify_code_hint = 2131230921;
		public static final int register_success = 2131230918;
		public final static int release_refresh = 2131230864;
		public static final int renewal = 2131230863;
		public static final int request_dhumidity = 2131230762;
		public static final int request_temp = 2131230764;
		public static final int request_wash = 2131230763;
		public static final int request_weather = 2131230761;
		public static final int save = 2131230903;
		public static final int scan = 2131230945;
		public static final int scanning = 2131230946;
		public static final int scanning_anim_car = 2131230998;
		public static final int scanning_anim_oil = 2131230997;
		public static final int scanning_anim_security = 2131230995;
		public static final int scanning_anim_tec = 2131230996;
		public static final int scanning_intake_system = 2131231000;
		public static final int scanning_power_supply = 2131230999;
		public static final int select_albums = 2131230862;
		public static final int select_area = 2131230916;
		public static final int select_camera = 2131230861;
		public static final int select_device = 2131230947;
		public static final int select_image = 2131230868;
		public static final int select_shop = 2131230917;
		public static final int send = 2131230900;
		public static final int sending = 2131230899;
		public static final int sendlocation_hint_message = 2131230901;
		public final static int ser_adviso = 2131230883;
		public final static int ser_car_notify = 2131230887;
		public final static int ser_key_help = 2131230886;
		public final static int ser_key_reser = 2131230885;
		public final static int ser_my_reser = 2131230884;
		public final static int ser_ping = 2131230869;
		public final static int service_bustle = 2131230768;
		public static final int set_aboutbody = 2131230799;
		public static final int set_company_help = 2131230750;
		public final static int set_company_name = 2131230744;
		public final static int set_company_phone = 2131230745;
		public static final int set_company_shop = 2131230749;
		public final static int set_company_title = 2131230743;
		public static final int set_help_phone = 2131230751;
		public static final int set_tv = 2131230798;
		public final static int shop = 2131230875;
		public static final int show_check_fault_has_fault = 2131231009;
		public static final int show_check_fault_no_fault = 2131231008;
		public static final int start_check = 2131230981;
		public static final int subevaluation_title_maintenance = 2131230733;
		public static final int subevaluation_title_repair = 2131230731;
		public final static int tab_service = 2131230882;
		public static final int text_check_layout = 2131230826;
		public static final int text_check_layout_curstatus1 = 2131230828;
		public static final int text_check_layout_faulthistory = 2131230830;
		public static final int text_check_layout_faultreport = 2131230833;
		public static final int text_check_layout_mileage = 2131230829;
		public static final int text_check_layout_tv4 = 2131230827;
		public static final int text_errorcode_content = 2131230836;
		public static final int text_errorcode_define = 2131230835;
		public static final int text_errorcode_detail = 2131230837;
		public static final int text_errorcode_name = 2131230834;
		public static final int text_show_faulthistory_date = 2131230831;
		public static final int text_show_faulthistory_num = 2131230832;
		public static final int title_activity_car_band = 2131230960;
		public static final int title_activity_car_series = 2131230961;
		public static final int title_activity_modify_shop = 2131230973;
		public static final int title_activity_open_check_module = 2131230852;
		public static final int title_activity_register = 2131230959;
		public static final int title_activity_register_activity2 = 2131230972;
		public static final int title_activity_show_fault_report = 2131230853;
		public static final int title_set_fee = 2131230855;
		public static final int title_set_gaslineprice = 2131230854;
		public static final int toast_bluetooth_topair = 2131230846;
		public static final int toast_notify_active_ok2 = 2131230839;
		public static final int toast_notify_errorcode_nodetail = 2131230841;
		public static final int toast_notify_evaluate = 2131230842;
		public static final int toast_notify_input_empty = 2131230838;
		public static final int toast_notify_locate_failed = 2131230843;
		public static final int toast_notify_neterror = 2131230840;
		public static final int toast_notify_setprice = 2131230844;
		public static final int toast_notify_setprice_failed = 2131230845;
		public static final int toast_personalset_change_fail = 2131230851;
		public static final int toast_personalset_change_succed = 2131230850;
		public static final int toast_personalset_notify_fetch = 2131230847;
		public static final int toast_personalset_notify_push = 2131230849;
		public static final int toast_personalset_notify_sex = 2131230848;
		public static final int total_fuel_consumption = 2131230978;
		public static final int total_travel_time = 2131230980;
		public static final int total_trip_mileage = 2131230979;
		public static final int traffic_add_car = 2131230969;
		public static final int traffic_car = 2131230967;
		public static final int traffic_car_add = 2131230965;
		public static final int traffic_car_update = 2131230966;
		public final static int traffic_clam = 2131230892;
		public final static int traffic_hedging = 2131230889;
		public final static int traffic_list = 2131230968;
		public static final int traffic_map = 2131230971;
		public static final int traffic_modify = 2131230970;
		public final static int traffic_phone = 2131230890;
		public final static int traffic_query = 2131230891;
		public final static int traffic_read = 2131230888;
		public static final int traffic_select_cartype = 2131230964;
		public static final int traffic_select_city = 2131230963;
		public static final int traffic_select_province = 2131230962;
		public static final int travel_accelerate = 2131230737;
		public static final int travel_consumption = 2131230736;
		public static final int travel_decelerate = 2131230738;
		public final static int travel_mileage = 2131230735;
		public static final int travel_record_is_empty = 2131231011;
		public static final int travel_time = 2131230734;
		public final static int tryagain = 2131230767;
		public static final int tv_xmppconfilict = 2131230908;
		public final static int unameNull = 2131230760;
		public static final int update_function = 2131230873;
		public static final int update_functions = 2131230874;
		public static final int update_has_new_message = 2131230911;
		public final static int update_loc = 2131230871;
		public final static int update_marker = 2131230872;
		public final static int update_name = 2131230822;
		public final static int update_name_tx = 2131230823;
		public static final int update_new_version = 2131230907;
		public final static int update_phone = 2131230824;
		public static final int update_replace = 2131230912;
		public final static int upwdNull = 2131230766;
		public final static int user_id = 2131230774;
		public static final int username = 2131230879;
		public final static int version = 2131231007;
		public final static int version_code = 2131231004;
		public static final int versionupdate = 2131230910;
		public static final int web = 2131231005;
		public final static int woman = 2131230785;
		public final static int your_oncheck_days = 2131230976;
		public final static int yy_mm_dd = 2131230857;
	}

	public static final class style {
		public final static int AppBaseTheme = 2131296256;
		public final static int AppTheme = 2131296261;
		public final static int Bt_Title_SaveStyle = 2131296259;
		public final static int Bt_TitlebackStyle = 2131296258;
		public final static int RlTitleStyle = 2131296257;
		public final static int Tv_TitleTextStyle = 2131296260;
		public final static int Tv_usredetiailStyle = 2131296279;
		public final static int Tv_usredetiail_carInfo_Style = 2131296280;
		public final static int Tv_usredetiail_left_Style = 2131296278;
		public static final int bluebtn_textStyle = 2131296275;
		public static final int case_title_radio_button = 2131296272;
		public static final int TextView = 2131296264;
		public static final int TextView_Small = 2131296265;
		public static final int TextView_Small_White = 2131296266;
		public static final int TextView_Small_Black = 2131296267;
		public static final int TextView_Middle = 2131296268;
		public static final int TextView_Middle_White = 2131296269;
		public static final int TextView_Middle_Black = 2131296270;
		public static final int Theme = 2131296262;
		public static final int Theme_Tabhost = 2131296263;

		public static final int privmsg_processBar = 2131296273;

		public static final int textStyle = 2131296271;
		public static final int foodRatingBar = 2131296277;
		public static final int toptextStyle = 2131296276;
		public static final int tv_privmsg_detail = 2131296274;
	}
}
