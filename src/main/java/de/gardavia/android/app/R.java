package de.gardavia.android.app;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int navigation_items=0x7f050000;
    }
    public static final class attr {
        /** <p>Size of an individual ad view.
<p>This value is a {@link java.lang.String} value, expressed as a resource reference or as an explicit string.
         */
        public static final int adSize=0x7f010000;
        /** <p>Comma-separated ad sizes.
Note that this attribute and the above {@code adSize}
are mutually exclusive.

<p>This value is a {@link java.lang.String} value, expressed as a resource reference or as an explicit string.
         */
        public static final int adSizes=0x7f010001;
        /** <p>AdMob ad unit ID
<p>This value is a {@link java.lang.String} value, expressed as a resource reference or as an explicit string.
         */
        public static final int adUnitId=0x7f010002;
        public static final int imageAspectRatioAdjust=0x7f010003;
        /** Fixed image aspect ratio to apply (width/height) during measurement.
         */
        public static final int imageAspectRatio=0x7f010004;
        /** Whether to circle crop the image.
         */
        public static final int circleCrop=0x7f010005;
        public static final int mapType=0x7f010006;
        public static final int cameraBearing=0x7f010007;
        public static final int cameraTargetLat=0x7f010008;
        public static final int cameraTargetLng=0x7f010009;
        public static final int cameraTilt=0x7f01000a;
        public static final int cameraZoom=0x7f01000b;
        public static final int liteMode=0x7f01000c;
        public static final int uiCompass=0x7f01000d;
        public static final int uiRotateGestures=0x7f01000e;
        public static final int uiScrollGestures=0x7f01000f;
        public static final int uiTiltGestures=0x7f010010;
        public static final int uiZoomControls=0x7f010011;
        public static final int uiZoomGestures=0x7f010012;
        public static final int useViewLifecycle=0x7f010013;
        public static final int zOrderOnTop=0x7f010014;
        public static final int uiMapToolbar=0x7f010015;
        /**  Border radius
         */
        public static final int corner_radius=0x7f010016;
        public static final int border_width=0x7f010017;
        /**  Border color
         */
        public static final int border_color=0x7f010018;
        /**  Background color
         */
        public static final int round_background=0x7f010019;
        /**  Oval crop
         */
        public static final int is_oval=0x7f01001a;
        /** The app's theme.
         */
        public static final int appTheme=0x7f01001b;
        /** The environment of the Android Pay backend to connect to.
<p>This can be one of the following constant values.
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>production</code></td><td>1</td><td></td></tr>
<tr><td><code>sandbox</code></td><td>2</td><td></td></tr>
<tr><td><code>strict_sandbox</code></td><td>3</td><td></td></tr>
</table>

         */
        public static final int environment=0x7f01001c;
        public static final int fragmentStyle=0x7f01001d;
        /** Set the fragment mode.
         */
        public static final int fragmentMode=0x7f01001e;
        /** Buy Button width.
         */
        public static final int buyButtonWidth=0x7f010020;
        /** Buy Button height.
         */
        public static final int buyButtonHeight=0x7f01001f;
        public static final int buyButtonAppearance=0x7f010022;
        public static final int buyButtonText=0x7f010021;
        public static final int maskedWalletDetailsTextAppearance=0x7f010023;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f010024;
        public static final int maskedWalletDetailsBackground=0x7f010025;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f010026;
        /** Button background. The background, drawable, or appearance of the Change button.
         */
        public static final int maskedWalletDetailsButtonBackground=0x7f010027;
        /** Android Pay logo color.
         */
        public static final int maskedWalletDetailsLogoTextColor=0x7f010028;
        /** Android Pay logo image type.
         */
        public static final int maskedWalletDetailsLogoImageType=0x7f010029;
    }
    public static final class color {
        public static final int actionmode_bg=0x7f06000a;
        public static final int asphalt=0x7f06000b;
        public static final int black=0x7f06000c;
        public static final int button_pink=0x7f06000d;
        public static final int button_text=0x7f06000e;
        public static final int cloud=0x7f06000f;
        public static final int dialog_background=0x7f06001a;
        public static final int edittext_bg=0x7f06001b;
        public static final int edittext_hint=0x7f06001c;
        public static final int food_selected_bg=0x7f06001d;
        public static final int foodrow1=0x7f06001e;
        public static final int foodrow2=0x7f06001f;
        public static final int gradient_bottom=0x7f060020;
        public static final int gradient_top=0x7f060021;
        public static final int grey_dark=0x7f060022;
        public static final int hightlight_cyan=0x7f060023;
        public static final int midnightblue=0x7f060024;
        public static final int navigation_drawer_divider=0x7f060025;
        public static final int navigation_drawer_selected=0x7f060026;
        public static final int settings_1=0x7f060027;
        public static final int settings_2=0x7f060028;
        public static final int settings_3=0x7f060029;
        public static final int settings_4=0x7f06002a;
        public static final int settings_5=0x7f06002b;
        public static final int settings_press=0x7f06002c;
        public static final int silver=0x7f06002d;
        public static final int text_dark=0x7f06002f;
        public static final int text_light=0x7f060030;
        public static final int turquoise=0x7f060031;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f060033;
        public static final int wallet_bright_foreground_holo_dark=0x7f060034;
        public static final int wallet_bright_foreground_holo_light=0x7f060035;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f060036;
        public static final int wallet_dim_foreground_holo_dark=0x7f060037;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f060038;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f060039;
        public static final int wallet_highlighted_text_holo_dark=0x7f06003a;
        public static final int wallet_highlighted_text_holo_light=0x7f06003b;
        public static final int wallet_hint_foreground_holo_dark=0x7f06003c;
        public static final int wallet_hint_foreground_holo_light=0x7f06003d;
        public static final int wallet_holo_blue_light=0x7f06003e;
        public static final int wallet_link_text_light=0x7f06003f;
        public static final int wallet_primary_text_holo_light=0x7f060043;
        public static final int wallet_secondary_text_holo_dark=0x7f060044;
        public static final int white=0x7f060040;
        public static final int common_action_bar_splitter=0x7f060010;
        public static final int common_signin_btn_default_background=0x7f060015;
        public static final int common_signin_btn_light_text_disabled=0x7f060017;
        public static final int common_signin_btn_dark_text_disabled=0x7f060012;
        public static final int common_signin_btn_dark_text_default=0x7f060011;
        public static final int silver50=0x7f06002e;
        public static final int common_signin_btn_dark_text_focused=0x7f060013;
        public static final int turquoise50=0x7f060032;
        public static final int common_signin_btn_light_text_default=0x7f060016;
        public static final int common_signin_btn_light_text_focused=0x7f060018;
        public static final int common_signin_btn_light_text_pressed=0x7f060019;
        public static final int common_signin_btn_dark_text_pressed=0x7f060014;
        public static final int common_signin_btn_text_dark=0x7f060041;
        public static final int common_signin_btn_text_light=0x7f060042;
        public static final int accord_orange_1=0x7f060000;
        public static final int accord_orange_2=0x7f060002;
        public static final int accord_orange_3=0x7f060004;
        public static final int accord_orange_4=0x7f060006;
        public static final int accord_orange_5=0x7f060008;
        public static final int accord_orange_1_h=0x7f060001;
        public static final int accord_orange_2_h=0x7f060003;
        public static final int accord_orange_3_h=0x7f060005;
        public static final int accord_orange_4_h=0x7f060007;
        public static final int accord_orange_5_h=0x7f060009;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int fragment_inner_padding=0x7f070004;
        public static final int food_list_text_width_full=0x7f070002;
        public static final int food_list_text_width_min=0x7f070003;
        public static final int navigation_drawer_width=0x7f070006;
        public static final int hello_hero_size=0x7f070005;
        public static final int pointbox_big_text=0x7f070007;
        public static final int pointbox_small_text=0x7f070009;
        public static final int pointbox_upper_height=0x7f07000a;
        public static final int pointbox_lower_height=0x7f070008;
        public static final int weight_webview_height=0x7f07000b;
    }
    public static final class drawable {
        public static final int actionbar_bg=0x7f020000;
        public static final int autocomplete_search_bg=0x7f020001;
        public static final int autocomplete_search_item_bg=0x7f020002;
        public static final int button_row_foodlist=0x7f02000b;
        public static final int b_cyan=0x7f020003;
        public static final int b_dark=0x7f020004;
        public static final int b_pink=0x7f020005;
        public static final int b_silver=0x7f020006;
        public static final int b_white=0x7f020007;
        public static final int button_cyan=0x7f020008;
        public static final int button_dark=0x7f020009;
        public static final int button_pink=0x7f02000a;
        public static final int button_settings1=0x7f02000c;
        public static final int button_settings2=0x7f02000d;
        public static final int button_settings3=0x7f02000e;
        public static final int button_settings4=0x7f02000f;
        public static final int button_settings5=0x7f020010;
        public static final int button_silver=0x7f020011;
        public static final int common_full_open_on_phone=0x7f020012;
        public static final int common_ic_googleplayservices=0x7f020013;
        public static final int common_signin_btn_icon_dark=0x7f020014;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020015;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020016;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020017;
        public static final int common_signin_btn_icon_disabled_light=0x7f020018;
        public static final int common_signin_btn_icon_focus_dark=0x7f020019;
        public static final int common_signin_btn_icon_focus_light=0x7f02001a;
        public static final int common_signin_btn_icon_light=0x7f02001b;
        public static final int common_signin_btn_icon_normal_dark=0x7f02001c;
        public static final int common_signin_btn_icon_normal_light=0x7f02001d;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02001e;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001f;
        public static final int common_signin_btn_text_dark=0x7f020020;
        public static final int common_signin_btn_text_disabled_dark=0x7f020021;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020022;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020023;
        public static final int common_signin_btn_text_disabled_light=0x7f020024;
        public static final int common_signin_btn_text_focus_dark=0x7f020025;
        public static final int common_signin_btn_text_focus_light=0x7f020026;
        public static final int common_signin_btn_text_light=0x7f020027;
        public static final int common_signin_btn_text_normal_dark=0x7f020028;
        public static final int common_signin_btn_text_normal_light=0x7f020029;
        public static final int common_signin_btn_text_pressed_dark=0x7f02002a;
        public static final int common_signin_btn_text_pressed_light=0x7f02002b;
        public static final int drawer_shadow=0x7f02002c;
        public static final int dummyuserbg=0x7f02002d;
        public static final int dummyuserprofile=0x7f02002e;
        public static final int edittext_bg=0x7f02002f;
        public static final int gradient_login=0x7f020030;
        public static final int hr_rule_arrow=0x7f020031;
        public static final int ic_ab_page1=0x7f020032;
        public static final int ic_ab_page2=0x7f020033;
        public static final int ic_ab_page3=0x7f020034;
        public static final int ic_ab_page4=0x7f020035;
        public static final int ic_cab_done_holo_dark=0x7f020036;
        public static final int ic_calendar_arrow_right=0x7f020037;
        public static final int ic_drawer=0x7f020038;
        public static final int ic_launcher=0x7f020039;
        public static final int ic_menu_diary=0x7f02003a;
        public static final int ic_menu_home=0x7f02003b;
        public static final int ic_menu_settings=0x7f02003c;
        public static final int ic_menu_weight=0x7f02003d;
        public static final int ic_next_arrow=0x7f02003e;
        public static final int ic_plusone_medium_off_client=0x7f02003f;
        public static final int ic_plusone_small_off_client=0x7f020040;
        public static final int ic_plusone_standard_off_client=0x7f020041;
        public static final int ic_plusone_tall_off_client=0x7f020042;
        public static final int icon_arrow_black_down=0x7f020043;
        public static final int icon_arrow_black_right=0x7f020044;
        public static final int icon_arrow_down=0x7f020045;
        public static final int icon_arrow_left=0x7f020046;
        public static final int icon_arrow_right=0x7f020047;
        public static final int icon_breakfast=0x7f020048;
        public static final int icon_calculator=0x7f020049;
        public static final int icon_chart=0x7f02004a;
        public static final int icon_diary=0x7f02004b;
        public static final int icon_dinner=0x7f02004c;
        public static final int icon_full_arrow_down=0x7f02004d;
        public static final int icon_full_arrow_left=0x7f02004e;
        public static final int icon_full_arrow_right=0x7f02004f;
        public static final int icon_full_arrow_white_down=0x7f020050;
        public static final int icon_full_arrow_white_right=0x7f020051;
        public static final int icon_full_breakfast=0x7f020052;
        public static final int icon_full_calculator=0x7f020053;
        public static final int icon_full_chart=0x7f020054;
        public static final int icon_full_diary=0x7f020055;
        public static final int icon_full_dinner=0x7f020056;
        public static final int icon_full_home=0x7f020057;
        public static final int icon_full_lunch=0x7f020058;
        public static final int icon_full_menu=0x7f020059;
        public static final int icon_full_plus=0x7f02005a;
        public static final int icon_full_search=0x7f02005b;
        public static final int icon_full_settings=0x7f02005c;
        public static final int icon_full_snack=0x7f02005d;
        public static final int icon_full_sweets=0x7f02005e;
        public static final int icon_full_trash=0x7f02005f;
        public static final int icon_home=0x7f020060;
        public static final int icon_lunch=0x7f020061;
        public static final int icon_menu=0x7f020062;
        public static final int icon_plus=0x7f020063;
        public static final int icon_search=0x7f020064;
        public static final int icon_settings=0x7f020065;
        public static final int icon_snack=0x7f020066;
        public static final int icon_sweets=0x7f020067;
        public static final int icon_trash=0x7f020068;
        public static final int navigation_drawer_selector=0x7f020069;
        public static final int pointboxbottom_bg=0x7f02006a;
        public static final int pointboxtopleft_bg=0x7f02006b;
        public static final int pointboxtopright_bg=0x7f02006c;
        public static final int powered_by_google_dark=0x7f02006d;
        public static final int powered_by_google_light=0x7f02006e;
        public static final int progressbar_bg=0x7f02006f;
        public static final int round_edit_text_white=0x7f020070;
        public static final int roundcorner_bg=0x7f020071;
        public static final int row_food_bg_cloud=0x7f020072;
        public static final int row_food_bg_silver=0x7f020073;
        public static final int sharpcorner_alpha_bg=0x7f020074;
        public static final int sharpcorner_bg=0x7f020075;
        public static final int spinner_default_holo_light=0x7f020076;
        public static final int spinner_disabled_holo_light=0x7f020077;
        public static final int spinner_focused_holo_light=0x7f020078;
        public static final int spinner_pressed_holo_light=0x7f020079;
        public static final int table_weight_text_bg=0x7f02007a;
    }
    public static final class id {
        public static final int none=0x7f080004;
        public static final int holo_dark=0x7f080009;
        public static final int holo_light=0x7f08000a;
        public static final int sandbox=0x7f08000c;
        public static final int production=0x7f08000b;
        public static final int strict_sandbox=0x7f08000d;
        public static final int satellite=0x7f080007;
        public static final int hybrid=0x7f080005;
        public static final int terrain=0x7f080008;
        public static final int normal=0x7f080006;
        public static final int monochrome=0x7f080018;
        public static final int buy_with_google=0x7f080014;
        public static final int bodymass_viewpager=0x7f08001d;
        public static final int bodymass_loading=0x7f08001e;
        public static final int bodymass_progress=0x7f08001f;
        public static final int selectionDetails=0x7f08000f;
        public static final int buyButton=0x7f08000e;
        public static final int wrap_content=0x7f080011;
        public static final int match_parent=0x7f080010;
        public static final int book_now=0x7f080012;
        public static final int buy_now=0x7f080013;
        public static final int grayscale=0x7f080017;
        public static final int classic=0x7f080016;
        public static final int donate_with_google=0x7f080015;
        public static final int action_bar_titlebox=0x7f080019;
        public static final int action_bar_title=0x7f08001a;
        public static final int action_bar_pageindicator=0x7f08001b;
        public static final int navigation_drawer=0x7f080020;
        public static final int drawer_layout=0x7f08001c;
        public static final int userProfileBG=0x7f080058;
        public static final int userProfilePic=0x7f080059;
        public static final int heroHeadline=0x7f08005a;
        public static final int heroSubHeadline=0x7f08005b;
        public static final int pointArea=0x7f08005c;
        public static final int iconCalulator=0x7f08005d;
        public static final int pointheadline1=0x7f08005e;
        public static final int weightArea=0x7f08005f;
        public static final int iconChart=0x7f080060;
        public static final int pointheadline2=0x7f080061;
        public static final int start_weight_graph=0x7f080062;
        public static final int webloader=0x7f080063;
        public static final int weight_container=0x7f080064;
        public static final int weight_date_left=0x7f080065;
        public static final int weight_date_headline=0x7f080066;
        public static final int weight_date_right=0x7f080067;
        public static final int weight_container_save=0x7f080068;
        public static final int weight_et_weight=0x7f080069;
        public static final int weight_btn_save=0x7f08006b;
        public static final int weight_action_save=0x7f08006a;
        public static final int weight_pointheadline2=0x7f08006c;
        public static final int weight_arrowruler=0x7f08006d;
        public static final int weight_kw_container=0x7f08006e;
        public static final int weight_kw_left=0x7f08006f;
        public static final int weight_kw_headline=0x7f080070;
        public static final int weight_kw_right=0x7f080071;
        public static final int weight_graph=0x7f080072;
        public static final int foodLabel=0x7f080073;
        public static final int pointLabel=0x7f080074;
        public static final int selectChecker=0x7f080075;
        public static final int food_row_top=0x7f080076;
        public static final int food_row_points=0x7f080078;
        public static final int text=0x7f080077;
        public static final int food_expandable_row1=0x7f080079;
        public static final int food_expandable_row2=0x7f08007b;
        public static final int food_row_size_spinner=0x7f08007c;
        public static final int food_expandable_row3=0x7f08007d;
        public static final int food_row_calculated_points=0x7f08007e;
        public static final int food_row_spinner_meal=0x7f08007f;
        public static final int food_row_btn_add=0x7f080080;
        public static final int mealGroupSum=0x7f080082;
        public static final int abort_meal=0x7f08008b;
        public static final int add_meal=0x7f080087;
        public static final int adjust_height=0x7f080002;
        public static final int adjust_width=0x7f080003;
        public static final int create_meal=0x7f080088;
        public static final int date_pick_headline=0x7f080044;
        public static final int dialog_button_ok=0x7f08003e;
        public static final int dialog_image=0x7f08003c;
        public static final int dialog_text=0x7f08003d;
        public static final int diary_btn_autocomplete=0x7f08004b;
        public static final int diary_container=0x7f080042;
        public static final int diary_future_button=0x7f080045;
        public static final int diary_past_button=0x7f080043;
        public static final int diary_tv_autocomplete=0x7f08004a;
        public static final int drawer_icon=0x7f08003f;
        public static final int drawer_text=0x7f080040;
        public static final int email=0x7f080025;
        public static final int email_login_form=0x7f080024;
        public static final int email_sign_in_button=0x7f080028;
        public static final int expandable=0x7f080000;
        public static final int expandable_toggle_button=0x7f080001;
        public static final int food_row_amount_edittext=0x7f08007a;
        public static final int groupHeadline=0x7f080090;
        public static final int leftPointBoxHeadline=0x7f080038;
        public static final int leftPointBoxText=0x7f080039;
        public static final int listHeadline=0x7f080095;
        public static final int login=0x7f080027;
        public static final int login_form=0x7f080023;
        public static final int login_logo_container=0x7f080021;
        public static final int login_password_link=0x7f080029;
        public static final int login_progress=0x7f080022;
        public static final int login_register_link=0x7f08002b;
        public static final int login_register_text=0x7f08002a;
        public static final int mealGroupSum_points=0x7f080083;
        public static final int meal_breakfast=0x7f08004c;
        public static final int meal_dinner=0x7f08004e;
        public static final int meal_group_actionbg=0x7f080086;
        public static final int meal_group_arrow=0x7f08008e;
        public static final int meal_group_creator=0x7f080089;
        public static final int meal_group_empty=0x7f080084;
        public static final int meal_group_icon=0x7f08008f;
        public static final int meal_list_arrow=0x7f080094;
        public static final int meal_lunch=0x7f08004d;
        public static final int meal_menu_delete=0x7f080097;
        public static final int meal_snack=0x7f08004f;
        public static final int meal_sweets=0x7f080050;
        public static final int mealgroupcontent=0x7f080081;
        public static final int mealgroupcontentlist=0x7f080085;
        public static final int mealgrouphead=0x7f08008d;
        public static final int meallistcontent=0x7f080091;
        public static final int meallistcontentlist=0x7f080092;
        public static final int meallisthead=0x7f080093;
        public static final int new_meal_input=0x7f080037;
        public static final int new_meal_name=0x7f08008a;
        public static final int password=0x7f080026;
        public static final int persona_meals=0x7f08002c;
        public static final int pick_meal_button=0x7f080096;
        public static final int pmeal_menu_delete=0x7f080098;
        public static final int pmeal_menu_rename=0x7f080099;
        public static final int pointBoxes=0x7f080046;
        public static final int points_earned_activities=0x7f080049;
        public static final int points_quota_today=0x7f080047;
        public static final int points_used_food=0x7f080048;
        public static final int push_bodymass_loading=0x7f080031;
        public static final int push_cb_all=0x7f08002e;
        public static final int push_cb_diary=0x7f08002f;
        public static final int push_cb_weight=0x7f080030;
        public static final int push_tv_intro=0x7f08002d;
        public static final int rightPointBoxHeadline=0x7f08003a;
        public static final int rightPointBoxText=0x7f08003b;
        public static final int save_new_meal=0x7f08008c;
        public static final int search_bodymass_loading=0x7f080036;
        public static final int search_container=0x7f080032;
        public static final int search_food_list=0x7f080035;
        public static final int search_foods_btn=0x7f080034;
        public static final int search_foods_et_search=0x7f080033;
        public static final int section_label=0x7f080041;
        public static final int settings_btn_imprint=0x7f080055;
        public static final int settings_btn_logout=0x7f080056;
        public static final int settings_btn_meals=0x7f080052;
        public static final int settings_btn_privacy=0x7f080054;
        public static final int settings_btn_push=0x7f080051;
        public static final int settings_btn_website=0x7f080053;
        public static final int settings_version=0x7f080057;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int activity_bodymass=0x7f030001;
        public static final int actionbar_custom=0x7f030000;
        public static final int listitem_meal_food=0x7f030012;
        public static final int fragment_bodymass=0x7f03000b;
        public static final int component_pointboxes=0x7f030008;
        public static final int drawer_listview_item=0x7f03000a;
        public static final int fragment_navigation_drawer=0x7f03000d;
        public static final int activity_push=0x7f030004;
        public static final int activity_login=0x7f030002;
        public static final int activity_meal_settings=0x7f030003;
        public static final int activity_search=0x7f030005;
        public static final int autocomplete_item=0x7f030006;
        public static final int change_personalmeal_name_dialog=0x7f030007;
        public static final int dialog_info=0x7f030009;
        public static final int fragment_diary=0x7f03000c;
        public static final int fragment_settings=0x7f03000e;
        public static final int fragment_start=0x7f03000f;
        public static final int fragment_weight=0x7f030010;
        public static final int listitem_grouped_meal_food=0x7f030011;
        public static final int listitem_meal_food_empty=0x7f030013;
        public static final int listitem_search_food=0x7f030014;
        public static final int meal_group=0x7f030015;
        public static final int meal_list=0x7f030016;
        public static final int personal_meal_list=0x7f030017;
        public static final int personal_meals_list=0x7f030018;
    }
    public static final class menu {
        public static final int meallist_menu=0x7f0c0000;
        public static final int personal_meal_menu=0x7f0c0001;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f040000;
    }
    public static final class string {
        public static final int action_example=0x7f0a0001;
        public static final int action_save=0x7f0a0002;
        public static final int action_settings=0x7f0a0003;
        public static final int app_name=0x7f0a0005;
        public static final int common_android_wear_notification_needs_update_text=0x7f0a0007;
        public static final int common_android_wear_update_text=0x7f0a0008;
        public static final int common_android_wear_update_title=0x7f0a0009;
        public static final int common_google_play_services_enable_button=0x7f0a000a;
        public static final int common_google_play_services_enable_text=0x7f0a000b;
        public static final int common_google_play_services_enable_title=0x7f0a000c;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0a000d;
        public static final int common_google_play_services_install_button=0x7f0a000e;
        public static final int common_google_play_services_install_text_phone=0x7f0a000f;
        public static final int common_google_play_services_install_text_tablet=0x7f0a0010;
        public static final int common_google_play_services_install_title=0x7f0a0011;
        public static final int common_google_play_services_invalid_account_text=0x7f0a0012;
        public static final int common_google_play_services_invalid_account_title=0x7f0a0013;
        public static final int common_google_play_services_needs_enabling_title=0x7f0a0014;
        public static final int common_google_play_services_network_error_text=0x7f0a0015;
        public static final int common_google_play_services_network_error_title=0x7f0a0016;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f0a0017;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0a0018;
        public static final int common_google_play_services_notification_ticker=0x7f0a0019;
        public static final int common_google_play_services_unknown_issue=0x7f0a001a;
        public static final int common_google_play_services_unsupported_text=0x7f0a001b;
        public static final int common_google_play_services_unsupported_title=0x7f0a001c;
        public static final int common_google_play_services_update_button=0x7f0a001d;
        public static final int common_google_play_services_update_text=0x7f0a001e;
        public static final int common_google_play_services_update_title=0x7f0a001f;
        public static final int common_open_on_phone=0x7f0a0020;
        public static final int common_signin_button_text=0x7f0a0021;
        public static final int common_signin_button_text_long=0x7f0a0022;
        public static final int diary_search=0x7f0a0029;
        public static final int error_empty_email=0x7f0a002a;
        public static final int error_empty_password=0x7f0a002b;
        public static final int error_general_network=0x7f0a002c;
        public static final int error_general_service=0x7f0a002d;
        public static final int error_incorrect_password=0x7f0a002e;
        public static final int error_oauth=0x7f0a002f;
        public static final int action_sign_in=0x7f0a0004;
        public static final int hello_subline=0x7f0a0038;
        public static final int hello_user=0x7f0a0039;
        public static final int login_forgot_password=0x7f0a003a;
        public static final int login_register_link=0x7f0a003b;
        public static final int login_register_text=0x7f0a003c;
        public static final int navigation_drawer_close=0x7f0a0047;
        public static final int navigation_drawer_open=0x7f0a0048;
        public static final int prompt_password=0x7f0a004d;
        public static final int prompt_username=0x7f0a004e;
        public static final int error_weight_incorrect=0x7f0a0033;
        public static final int today=0x7f0a0069;
        public static final int weight_graph_headline=0x7f0a006c;
        public static final int weight_save=0x7f0a006d;
        public static final int decline=0x7f0a0026;
        public static final int accept=0x7f0a0000;
        public static final int settings_menu_meals=0x7f0a0058;
        public static final int settings_menu_push=0x7f0a005a;
        public static final int settings_menu_website=0x7f0a005b;
        public static final int settings_menu_imprint=0x7f0a0057;
        public static final int settings_menu_privacy=0x7f0a0059;
        public static final int settings_btn_logout=0x7f0a0056;
        public static final int create_calendar_message=0x7f0a0023;
        public static final int create_calendar_title=0x7f0a0024;
        public static final int store_picture_message=0x7f0a005e;
        public static final int store_picture_title=0x7f0a005f;
        public static final int startscreen_point_headline=0x7f0a005c;
        public static final int startscreen_weighthl=0x7f0a005d;
        public static final int food_row_amount=0x7f0a0034;
        public static final int food_row_points=0x7f0a0036;
        public static final int food_row_size=0x7f0a0037;
        public static final int food_row_btn_add=0x7f0a0035;
        public static final int meal_add_label=0x7f0a003d;
        public static final int points_today=0x7f0a004c;
        public static final int points_cheat=0x7f0a004b;
        public static final int overall_label=0x7f0a004a;
        public static final int weight_the=0x7f0a006e;
        public static final int calendar_week=0x7f0a0006;
        public static final int dialog_button_ok=0x7f0a0027;
        public static final int title_start=0x7f0a0067;
        public static final int push_intro=0x7f0a0054;
        public static final int title_push=0x7f0a0064;
        public static final int push_diary_reminders=0x7f0a0050;
        public static final int push_all_reminders=0x7f0a004f;
        public static final int push_explaination_diary=0x7f0a0052;
        public static final int push_weight_reminders=0x7f0a0055;
        public static final int push_explaination_all=0x7f0a0051;
        public static final int push_explaination_weight=0x7f0a0053;
        public static final int error_points=0x7f0a0030;
        public static final int title_activity_login=0x7f0a0060;
        public static final int error_push_could_not_register=0x7f0a0031;
        public static final int error_user=0x7f0a0032;
        public static final int datepickHeadline=0x7f0a0025;
        public static final int meal_breakfast=0x7f0a003e;
        public static final int meal_lunch=0x7f0a0043;
        public static final int meal_dinner=0x7f0a0042;
        public static final int meal_snack=0x7f0a0045;
        public static final int meal_sweets=0x7f0a0046;
        public static final int diary_items_empty=0x7f0a0028;
        public static final int meal_create_label=0x7f0a003f;
        public static final int meal_creation_abort=0x7f0a0040;
        public static final int meal_creation_save=0x7f0a0041;
        public static final int meal_name_label=0x7f0a0044;
        public static final int notification_title=0x7f0a0049;
        public static final int title_diary=0x7f0a0061;
        public static final int title_meal_pick=0x7f0a0062;
        public static final int title_meal_settings=0x7f0a0063;
        public static final int title_search=0x7f0a0065;
        public static final int title_settings=0x7f0a0066;
        public static final int title_weight=0x7f0a0068;
        public static final int wallet_buy_button_place_holder=0x7f0a006a;
        public static final int weight_edittext_hint=0x7f0a006b;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f0b0015;
        public static final int ActionbarTitleText=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int AutocompleteSearchItem=0x7f0b0002;
        public static final int AutocompleteSearchText=0x7f0b0003;
        public static final int BodymassActionBar=0x7f0b0004;
        public static final int BodymassEditTextStyle=0x7f0b0005;
        public static final int BodymassTitleTextAppearance=0x7f0b0008;
        public static final int BodymassTextAppearance=0x7f0b0006;
        public static final int BodymassTextAppearanceButton=0x7f0b0007;
        public static final int Button=0x7f0b0009;
        public static final int ButtonCyan=0x7f0b000a;
        public static final int ButtonDark=0x7f0b000b;
        public static final int ButtonSettings=0x7f0b000e;
        public static final int ButtonDialog=0x7f0b000c;
        public static final int ButtonPink=0x7f0b000d;
        public static final int MealEditText=0x7f0b0011;
        public static final int EditText=0x7f0b000f;
        public static final int TextDialog=0x7f0b0012;
        public static final int TextHighlightBig=0x7f0b0013;
        public static final int TextSlideList=0x7f0b0014;
        public static final int weightRowTotalText=0x7f0b001a;
        public static final int LinkLight=0x7f0b0010;
        /**
         default MaskedWalletDetails fragment header text size
         */
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f0b0017;
        /**
         default MaskedWalletDetails fragment text size
         */
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f0b0018;
        /**
         default MaskedWalletDetails fragment button text size
         */
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f0b0016;
        /**
         base Wallet fragment theme
         */
        public static final int WalletFragmentDefaultStyle=0x7f0b0019;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_is_oval = 5;
        public static final int RoundedImageView_round_background = 4;
        public static final int[] WalletFragmentOptions = {
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e
        };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int[] WalletFragmentStyle = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029
        };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }
}
