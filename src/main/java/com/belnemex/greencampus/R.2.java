package com.belnemex.greencampus;

public final class R {

	public static final class dimen {
		public static final int dimen_100dp = 0x7f070041;
		
		public static final int dimen_108dp = 0x7f070042;
		
		public static final int dimen_10dp = 0x7f070009;
		
		public static final int dimen_113dp = 0x7f070043;
		
		public static final int dimen_114dp = 0x7f070044;
		
		public static final int dimen_115dp = 0x7f070066;
		
		public static final int dimen_11dp = 0x7f07000a;
		
		public static final int dimen_120dp = 0x7f070045;
		
		public static final int dimen_123dp = 0x7f070046;
		
		public static final int dimen_125dp = 0x7f070064;
		
		public static final int dimen_12dp = 0x7f07000b;
		
		public static final int dimen_130dp = 0x7f070047;
		
		public static final int dimen_134dp = 0x7f070048;
		
		public static final int dimen_135dp = 0x7f070062;
		
		public static final int dimen_13dp = 0x7f07000c;
		
		public static final int dimen_14dp = 0x7f07000d;
		
		public static final int dimen_15dp = 0x7f07000e;
		
		public static final int dimen_161dp = 0x7f070049;
		
		public static final int dimen_163dp = 0x7f07004a;
		
		public static final int dimen_166dp = 0x7f07004c;
		
		public static final int dimen_167dp = 0x7f07004d;
		
		public static final int dimen_169dp = 0x7f07004e;
		
		public static final int dimen_16dp = 0x7f07000f;
		
		public static final int dimen_170dp = 0x7f07004f;
		
		public static final int dimen_17dp = 0x7f070010;
		
		public static final int dimen_180dp = 0x7f070050;
		
		public static final int dimen_185dp = 0x7f070051;
		
		public static final int dimen_18dp = 0x7f070011;
		
		public static final int dimen_190dp = 0x7f070052;
		
		public static final int dimen_195dp = 0x7f07004b;
		
		public static final int dimen_19dp = 0x7f070012;
		
		public static final int dimen_1dp = 0x7f070000;
		
		public static final int dimen_1px = 0x7f070063;
		
		public static final int dimen_200dp = 0x7f070053;
		
		public static final int dimen_208dp = 0x7f070054;
		
		public static final int dimen_20dp = 0x7f070013;
		
		public static final int dimen_21dp = 0x7f070014;
		
		public static final int dimen_225dp = 0x7f070055;
		
		public static final int dimen_233dp = 0x7f070056;
		
		public static final int dimen_23dp = 0x7f070015;
		
		public static final int dimen_240dp = 0x7f070057;
		
		public static final int dimen_241dp = 0x7f070058;
		
		public static final int dimen_245dp = 0x7f070059;
		
		public static final int dimen_24dp = 0x7f070016;
		
		public static final int dimen_250dp = 0x7f07005a;
		
		public static final int dimen_25dp = 0x7f070017;
		
		public static final int dimen_26dp = 0x7f070018;
		
		public static final int dimen_270dp = 0x7f07005b;
		
		public static final int dimen_27dp = 0x7f070019;
		
		public static final int dimen_28dp = 0x7f07001a;
		
		public static final int dimen_29dp = 0x7f07001b;
		
		public static final int dimen_2dp = 0x7f070001;
		
		public static final int dimen_300dp = 0x7f07005c;
		
		public static final int dimen_30dp = 0x7f07001c;
		
		public static final int dimen_31dp = 0x7f07001d;
		
		public static final int dimen_32dp = 0x7f07001e;
		
		public static final int dimen_33dp = 0x7f07001f;
		
		public static final int dimen_344dp = 0x7f07005d;
		
		public static final int dimen_34dp = 0x7f070020;
		
		public static final int dimen_35dp = 0x7f070021;
		
		public static final int dimen_360dp = 0x7f07005e;
		
		public static final int dimen_36dp = 0x7f070022;
		
		public static final int dimen_370dp = 0x7f07005f;
		
		public static final int dimen_37dp = 0x7f070023;
		
		public static final int dimen_38dp = 0x7f070024;
		
		public static final int dimen_3dp = 0x7f070002;
		
		public static final int dimen_40dp = 0x7f070025;
		
		public static final int dimen_41dp = 0x7f070026;
		
		public static final int dimen_433dp = 0x7f070060;
		
		public static final int dimen_43dp = 0x7f070027;
		
		public static final int dimen_44dp = 0x7f070028;
		
		public static final int dimen_45dp = 0x7f070029;
		
		public static final int dimen_46dp = 0x7f07002a;
		
		public static final int dimen_47dp = 0x7f07002b;
		
		public static final int dimen_48dp = 0x7f07002c;
		
		public static final int dimen_49dp = 0x7f07002d;
		
		public static final int dimen_4dp = 0x7f070003;
		
		public static final int dimen_50dp = 0x7f07002e;
		
		public static final int dimen_525dp = 0x7f070067;
		
		public static final int dimen_53dp = 0x7f07002f;
		
		public static final int dimen_54dp = 0x7f070030;
		
		public static final int dimen_56dp = 0x7f070031;
		
		public static final int dimen_58dp = 0x7f070032;
		
		public static final int dimen_59dp = 0x7f070033;
		
		public static final int dimen_5dp = 0x7f070004;
		
		public static final int dimen_60dp = 0x7f070034;
		
		public static final int dimen_61dp = 0x7f070035;
		
		public static final int dimen_62dp = 0x7f070061;
		
		public static final int dimen_63dp = 0x7f070036;
		
		public static final int dimen_64dp = 0x7f070037;
		
		public static final int dimen_69dp = 0x7f070038;
		
		public static final int dimen_6dp = 0x7f070005;
		
		public static final int dimen_70dp = 0x7f070039;
		
		public static final int dimen_71dp = 0x7f07003a;
		
		public static final int dimen_75dp = 0x7f07003b;
		
		public static final int dimen_78dp = 0x7f07003c;
		
		public static final int dimen_7dp = 0x7f070006;
		
		public static final int dimen_80dp = 0x7f07003d;
		
		public static final int dimen_85dp = 0x7f070065;
		
		public static final int dimen_88dp = 0x7f07003e;
		
		public static final int dimen_8dp = 0x7f070007;
		
		public static final int dimen_90dp = 0x7f07003f;
		
		public static final int dimen_96dp = 0x7f070040;
		
		public static final int dimen_9dp = 0x7f070008;
		
		public static final int circleImageView_border_line = 0x7f070068;
		
		public static final int guide_dot_space = 0x7f070069;
		
		public static final int guide_dot_margin_bottom = 0x7f07006a;
		
		/**
		 * 体验按钮宽度
		 */
		public static final int experience_btn_width = 0x7f07006b;
		
		/**
		 * 体验按钮高度
		 */
		public static final int experience_btn_height = 0x7f07006c;
		
		/**
		 * 体验按钮字体大小
		 */
		public static final int experience_btn_text_size = 0x7f07006d;
		
		/**
		 * 体验按钮距离底部高度
		 */
		public static final int experience_btn_margin_bottom = 0x7f07006e;
		
		public static final int paging_buttom_line_height = 0x7f07006f;
		
		public static final int corner_radius = 0x7f070070;
		
		public static final int padding_or_margin_01 = 0x7f070071;
		public static final int padding_or_margin_02 = 0x7f070072;
		public static final int padding_or_margin_03 = 0x7f070073;
		public static final int padding_or_margin_04 = 0x7f070074;
		public static final int padding_or_margin_05 = 0x7f070075;
		public static final int padding_or_margin_06 = 0x7f070077;
		
		public static final int image_horizon_padding = 0x7f070076;
		
		public static final int slider_width = 0x7f07007a;
		
		/**
		 * 标题栏高度
		 */
		public static final int title_bar_height = 0x7f070079;
		
		public static final int title_bar_textSize = 0x7f070078;
		
		public static final int small_progress_bar_width = 0x7f07007b;
		
		/**
		 * 最底部导航栏高度
		 */
		public static final int buttom_bar_height = 0x7f07007c;
		
		/**
		 * 异常情况的图片宽
		 */
		public static final int exception_image_width = 0x7f07007d;
		
		/**
		 * 异常情况的图片高
		 */
		public static final int exception_image_height = 0x7f07007e;
		
		public static final int home_text_marginTop = 0x7f070080;
		
		public static final int signatrue_marginTop = 0x7f07007f;
		
		public static final int feedback_head_margin = 0x7f070084;
		
		public static final int divider_alien_height = 0x7f070082;
		
		/**
		 * 成绩列表距离顶部的高度
		 */
		public static final int check_result_list_marginTop = 0x7f070081;
		
		public static final int homepage_textSize = 0x7f070083;
		public static final int menu_drawPadding = 0x7f070085;
		public static final int login_edit_textSize = 0x7f070086;
		public static final int homepage_image_marginTop = 0x7f070087;
		public static final int view_state_draw_padding = 0x7f070088;
		public static final int progress_margin = 0x7f070089;
		public static final int menu_text_marginLeft = 0x7f07008a;
		public static final int exit_marginButtom = 0x7f07008c;
		
		public static final int persion_info_text_padding = 0x7f07008d;
		public static final int dialog_title_height = 0x7f07008b;
		public static final int dialog_btn_height = 0x7f07008e;
		public static final int menu_head_marginTop = 0x7f070090;
		public static final int login_btn_height = 0x7f070091;
		public static final int login_btn_marginTop = 0x7f07008f;
		public static final int personal_info_row_height = 0x7f070092;
		public static final int personal_head_size = 0x7f070093;
		public static final int personal_head_layout_height = 0x7f070094;
		public static final int no_net_btn_width = 0x7f070095;
		public static final int personal_text_width = 0x7f070096;
		public static final int modify_signature_height = 0x7f070097;
		public static final int alram_wheelview_width = 0x7f070098;
		public static final int homepage_item_height = 0x7f070099;
		public static final int home_page_rights_height = 0x7f07009b;
		public static final int login_confrim_Size = 0x7f07009a;
		public static final int advertisement_height = 0x7f0700a2;
		public static final int test_type_textSize = 0x7f0700a3;
		public static final int check_result_adapter_padding = 0x7f0700a5;
		public static final int check_result_item_height = 0x7f0700a6;
		public static final int no_score_image_width = 0x7f0700a8;
		public static final int no_score_image_height = 0x7f0700a9;
		public static final int news_image_margin = 0x7f0700aa;
		public static final int paging_textSize = 0x7f0700ab;
		public static final int new_title_padding = 0x7f0700ac;
		public static final int image_title_height = 0x7f0700ad;
		public static final int department_list_marginTop = 0x7f0700ae;
		public static final int semester_height = 0x7f0700af;
		public static final int paging_height = 0x7f0700b0;
		public static final int department_item_height = 0x7f0700b1;
		public static final int news_image_height = 0x7f0700b2;
		public static final int news_items_height = 0x7f0700b3;
		public static final int reply_padingTop = 0x7f0700b4;
		public static final int reply_lineSpacingExtra = 0x7f0700b5;
		public static final int reply_padingButtom = 0x7f0700b6;
		public static final int message_context_textSize = 0x7f0700b7;
		public static final int test_score_textSize = 0x7f0700a4;
		public static final int sreach_height = 0x7f0700ba;
		public static final int letter_textSize = 0x7f0700bb;
		public static final int head_image_size = 0x7f0700bc;
		public static final int contact_item_height = 0x7f0700bd;
		public static final int coment_and_reply_btn_height = 0x7f0700b9;
		public static final int alphabetical_width = 0x7f0700b8;
		public static final int dialog_item_height = 0x7f0700c2;
		public static final int letter_view_size = 0x7f0700c1;
		public static final int message_delete_btn_width = 0x7f0700c0;
		public static final int message_item_height = 0x7f0700bf;
		public static final int comment_btn_width = 0x7f0700be;
		public static final int message_name_textSize = 0x7f0700c3;
		public static final int new_message_number_radius = 0x7f0700c5;
		public static final int new_message_number_minWidth = 0x7f0700c4;
		public static final int new_message_number_radius_small = 0x7f0700c7;
		public static final int new_message_number_minWidth_small = 0x7f0700c6;
		public static final int new_message_item_height = 0x7f0700c8;
		public static final int message_paddingTop = 0x7f0700c9;
		public static final int message_paddingLeft = 0x7f0700ca;
		public static final int semester_item_height = 0x7f0700cc;
		public static final int semester_width = 0x7f0700cb;
		public static final int serach_time_padding = 0x7f0700cd;
		public static final int head_image_padingTop = 0x7f0700d1;
		public static final int comment_or_reply_margin = 0x7f0700d0;
		public static final int praise_paddingTop = 0x7f0700ce;
		public static final int praise_paddingLeft = 0x7f0700cf;
		public static final int comment_head_marginleft = 0x7f0700d3;
		public static final int timetable_textSize = 0x7f0700d2;
		public static final int course_name_textSize = 0x7f0700d4;
		public static final int signature_marginRight = 0x7f0700d5;
		public static final int other_head_marginLeft = 0x7f0700d6;
		public static final int other_head_marginTop = 0x7f0700d7;
		public static final int cj_course_name_right = 0x7f0700a7;
		public static final int course_add_btn_height = 0x7f0700d8;
		public static final int other_nickname_textSize = 0x7f0700d9;
		public static final int week_select_height = 0x7f0700da;
		public static final int timetable_cell_Height = 0x7f0700db;
		public static final int course_detail_head_width = 0x7f0700dc;
		public static final int comment_marginRight = 0x7f0700df;
		public static final int praise_layout_height = 0x7f0700dd;
		public static final int timetable_cell_height = 0x7f0700e0;
		public static final int lecture_wheelview_width = 0x7f0700e1;
		public static final int other_head_size = 0x7f0700e2;
		public static final int others_nickname_height = 0x7f0700e3;
		public static final int others_nickname_padding = 0x7f0700e4;
		public static final int dialog_height = 0x7f0700e5;
		public static final int other_head_layout_height = 0x7f0700e7;
		public static final int week_popwindow_list_wight = 0x7f0700e6;
		public static final int week_popwindow_list_height = 0x7f0700e9;
		public static final int dialog_headImage_width = 0x7f0700e8;
		public static final int alram_wheelview_itemheight = 0x7f0700de;
		public static final int dialog_width = 0x7f0700eb;
		public static final int alram_btn_width = 0x7f0700ea;
		public static final int tips_margin = 0x7f0700ec;
		public static final int table_page_height = 0x7f0700ed;
		public static final int table_page_fontSize = 0x7f0700ee;
		public static final int buttom_bar_fontSize = 0x7f0700ef;
		public static final int topic_name_fontSize = 0x7f0700f0;
		public static final int topic_time_fontSize = 0x7f0700f1;
		public static final int topic_content_fontSize = 0x7f0700f2;
		public static final int topic_head_size = 0x7f0700f3;
		public static final int topic_head_margin = 0x7f0700f4;
		public static final int topic_collect_paddingLeft = 0x7f0700f5;
		public static final int topic_collect_paddingRight = 0x7f0700f6;
		public static final int topic_name_layout_height = 0x7f0700f7;
		public static final int topic_name_margin = 0x7f0700f8;
		public static final int topic_context_margin = 0x7f0700f9;
		public static final int topic_prise_layout_height = 0x7f0700fa;
		public static final int topic_listview_padding = 0x7f0700fb;
		public static final int topic_listview_dividerheight = 0x7f0700fc;
		public static final int topic_detail_headview_margin = 0x7f0700fd;
		public static final int sex_filter_width = 0x7f0700fe;
		public static final int sex_filter_item_height = 0x7f0700ff;
		public static final int filter_Fontsize = 0x7f070100;
		public static final int filter_drawpadding = 0x7f070101;
		public static final int my_involved_topic_height = 0x7f070102;
		public static final int my_involved_image_width = 0x7f070103;
		public static final int my_involved_comment_padding = 0x7f070104;
		public static final int publish_edit_Height = 0x7f070105;
		public static final int publish_edit_number_fontSize = 0x7f070106;
		public static final int publish_edit_fontSize = 0x7f070107;
		public static final int publish_edit_paddingTop = 0x7f070108;
		public static final int publish_edit_paddingLeft = 0x7f070109;
		public static final int publish_emoji_Height = 0x7f07010a;
		public static final int comment_emoji_Height = 0x7f07010b;
		public static final int publish_emoji_fontSize = 0x7f07010c;
		public static final int publish_image_size = 0x7f07010d;
		public static final int publish_image_padding = 0x7f07010e;
		public static final int publish_image_margin = 0x7f07010f;
		public static final int share_title_height = 0x7f070110;
		public static final int share_title_fontSize = 0x7f070111;
		public static final int share_main_height = 0x7f070112;
		public static final int share_cancel_button_width = 0x7f070113;
		public static final int share_cancel_button_height = 0x7f070114;
		public static final int share_cancel_button_fontSize = 0x7f070115;
		public static final int share_main_padding = 0x7f070116;
		public static final int topic_thumbnail_size = 0x7f070117;
		public static final int emoji_padding = 0x7f070119;
		public static final int publish_expression_height = 0x7f070118;
		public static final int publish_progress_size = 0x7f07011a;
		public static final int remind_marginTop = 0x7f07011b;
		public static final int remind_item_height = 0x7f07011c;
		public static final int remind_fontsize_22 = 0x7f07011f;
		public static final int reming_padding = 0x7f07011d;
		public static final int remind_fontsize_26 = 0x7f07011e;
		public static final int list_padding = 0x7f070120;
		public static final int find_title_margin_top = 0x7f070121;
		public static final int find_time_margin_top = 0x7f070122;
		public static final int find_contact_margin_top = 0x7f070123;
		public static final int find_image_margin = 0x7f070124;
		public static final int find_content_margin_right = 0x7f070125;
		public static final int find_eidt_padding = 0x7f070126;
		public static final int things_info_margin_right = 0x7f070128;
		public static final int things_info_height = 0x7f070127;
		public static final int things_type_picker_width = 0x7f070129;
		public static final int things_type_picker_height = 0x7f07012a;
		public static final int publish_type_picker_height = 0x7f07012b;
		public static final int things_type_picker_item_height = 0x7f07012c;
		public static final int things_type_picker_textSize = 0x7f07012d;
		public static final int things_image_size = 0x7f07012e;
		public static final int things_image_divider_width = 0x7f07012f;
		public static final int news_tabs_height = 0x7f070130;
		public static final int news_IndicatorHeight = 0x7f070131;
		public static final int news_TabPaddingLeftRight = 0x7f070132;
		public static final int news_banner_height = 0x7f070133;
		public static final int news_banner_title_height = 0x7f070134;
		public static final int news_banner_order_fontSize = 0x7f070135;
		public static final int news_banner_fontSize = 0x7f070136;
		public static final int adapter_page_height = 0x7f070137;
		public static final int adapter_image_width = 0x7f070138;
		public static final int adapter_image_height = 0x7f070139;
		public static final int adapter_image_paddingBottom = 0x7f07013a;
		public static final int adapter_image_paddingLeft = 0x7f07013b;
		public static final int adapter_image_paddingTop = 0x7f07013c;
		public static final int adapter_news_height = 0x7f07013d;
		public static final int adapter_news_paddingLeft = 0x7f07013e;
		public static final int adapter_news_paddingRight = 0x7f07013f;
		public static final int adapter_news_paddingTop = 0x7f070140;
		public static final int adapter_news_title_textsize = 0x7f070141;
		public static final int adapter_news_detail_textsize = 0x7f070142;
		public static final int adapter_news_time_textsize = 0x7f070143;
		public static final int adapter_news_type_textsize = 0x7f070144;
		public static final int adapter_news_type_radius = 0x7f070145;
		public static final int sticky_item_horizontalSpacing = 0x7f070146;
		public static final int sticky_item_verticalSpacing = 0x7f070147;
		public static final int albumitem_height = 0x7f070148;
		public static final int albumitem_content_height = 0x7f070149;
		public static final int albumitem_image_height = 0x7f07014a;
		public static final int about_app_logo_padding = 0x7f07009d;
		public static final int about_app_verson_textSize = 0x7f07009e;
		public static final int about_app_code_padding = 0x7f07009c;
		public static final int about_app_contact_textSize = 0x7f07009f;
		public static final int about_app_logo_marginButtom = 0x7f0700a0;
		public static final int about_app_right_textSize = 0x7f0700a1;
	}
	
	public static final class drawable {
		public static final int actionbar_camera_icon = 0x7f020000;
		public final static int activity_main_bottom_select = 0x7f020001;
		public final static int add_public_group = 0x7f020002;
		public final static int adding_content = 0x7f020003;
		public final static int animation_query_data = 0x7f020004;
		public static final int app_panel_video_icon = 0x7f020005;
		public static final int app_pref_bg = 0x7f020006;
		public static final int appitem_del_btn = 0x7f020007;
		public static final int appitem_del_btn_normal = 0x7f020008;
		public static final int appitem_del_btn_pressed = 0x7f020009;
		public static final int background_tab = 0x7f02000a;
		public static final int banner = 0x7f02000b;
		public static final int bbs_ic_normal = 0x7f02000c;
		public static final int bbs_ic_selected = 0x7f02000d;
		public static final int bbsschool_ic_default = 0x7f02000e;
		public static final int bg_album_border = 0x7f02000f;
		public static final int bg_dark = 0x7f020010;
		public static final int bg_dark_translucent = 0x7f020011;
		public static final int bg_grey_dark = 0x7f020012;
		public static final int bg_title = 0x7f020013;
		public static final int bg_title_normal = 0x7f020014;
		public static final int bg_title_pressed = 0x7f020015;
		public static final int black_textcolor_selector = 0x7f020016;
		public static final int btn_blue_normal_shape = 0x7f020017;
		public static final int btn_blue_pressed_shape = 0x7f020018;
		public static final int btn_bottom_selector = 0x7f020019;
		public static final int btn_cancel_normal_shape = 0x7f02001a;
		public static final int btn_cancel_pressed_shape = 0x7f02001b;
		public static final int btn_checkbox_selector = 0x7f02001c;
		public static final int btn_gray_normal_shape = 0x7f02001d;
		public static final int btn_gray_pressed_shape = 0x7f02001e;
		public static final int btn_green_normal_shape = 0x7f02001f;
		public static final int btn_green_pressed_shape = 0x7f020020;
		public static final int btn_green_selector = 0x7f020021;
		public static final int btn_green_selector_rectangle = 0x7f020022;
		public static final int btn_logout_normal_shape = 0x7f020023;
		public static final int btn_logout_pressed_shape = 0x7f020024;
		public static final int btn_style_alert_dialog_special = 0x7f020025;
		public static final int btn_white_normal_shape = 0x7f020026;
		public static final int btn_white_pressed_shape = 0x7f020027;
		public static final int button_bg = 0x7f020028;
		public static final int button_myprofile_selector = 0x7f020029;
		public final static int button_normal_shape = 0x7f02002a;
		public static final int button_selector_shape = 0x7f02002b;
		public static final int camera_crop_height = 0x7f02002c;
		public static final int camera_crop_width = 0x7f02002d;
		public static final int camera_switch_normal = 0x7f02002e;
		public static final int camera_switch_pressed = 0x7f02002f;
		public static final int camera_switch_selector = 0x7f020030;
		public static final int chat_face_normal = 0x7f020031;
		public static final int chat_face_pressed = 0x7f020032;
		public static final int chat_file_normal = 0x7f020033;
		public static final int chat_file_pressed = 0x7f020034;
		public static final int chat_file_selector = 0x7f020035;
		public static final int chat_ic_normal = 0x7f020036;
		public static final int chat_ic_selected = 0x7f020037;
		public static final int chat_image_normal = 0x7f020038;
		public static final int chat_image_pressed = 0x7f020039;
		public static final int chat_image_selector = 0x7f02003a;
		public static final int chat_item_file = 0x7f02003b;
		public static final int chat_location_normal = 0x7f02003c;
		public static final int chat_location_pressed = 0x7f02003d;
		public static final int chat_location_selector = 0x7f02003e;
		public static final int chat_press_speak_btn = 0x7f02003f;
		public static final int chat_send_btn_selector = 0x7f020040;
		public static final int chat_takepic_normal = 0x7f020041;
		public static final int chat_takepic_pressed = 0x7f020042;
		public static final int chat_takepic_selector = 0x7f020043;
		public static final int chat_video_call_normal = 0x7f020044;
		public static final int chat_video_call_pressed = 0x7f020045;
		public static final int chat_video_call_receive = 0x7f020046;
		public static final int chat_video_call_self = 0x7f020047;
		public static final int chat_video_mask_to = 0x7f020048;
		public static final int chat_video_normal = 0x7f020049;
		public static final int chat_video_pressed = 0x7f02004a;
		public static final int chat_video_selector = 0x7f02004b;
		public static final int chat_voice_call_normal = 0x7f02004c;
		public static final int chat_voice_call_pressed = 0x7f02004d;
		public static final int chat_voice_call_receive = 0x7f02004e;
		public static final int chat_voice_call_self = 0x7f02004f;
		public static final int chatfrom_bg = 0x7f020050;
		public static final int chatfrom_bg_focused = 0x7f020051;
		public static final int chatfrom_voice_playing = 0x7f020052;
		public static final int chatfrom_voice_playing_f1 = 0x7f020053;
		public static final int chatfrom_voice_playing_f2 = 0x7f020054;
		public static final int chatfrom_voice_playing_f3 = 0x7f020055;
		public static final int chatting_biaoqing_btn_enable = 0x7f020056;
		public static final int chatting_biaoqing_btn_normal = 0x7f020057;
		public static final int chatting_setmode_keyboard_btn = 0x7f020058;
		public static final int chatting_setmode_keyboard_btn_normal = 0x7f020059;
		public static final int chatting_setmode_keyboard_btn_pressed = 0x7f02005a;
		public static final int chatting_setmode_voice_btn = 0x7f02005b;
		public static final int chatting_setmode_voice_btn_normal = 0x7f02005c;
		public static final int chatting_setmode_voice_btn_pressed = 0x7f02005d;
	}
}
