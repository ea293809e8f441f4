package com.neusoft.jilinpmi;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int popup_in = 2130772005;
        public static int popup_out = 2130772006;
    }

    public static final class array {
        private array() {
        }

        public static int indexText1 = 2130903040;
    }

    public static final class attr {
        private attr() {
        }

        public static int gif = 2130968903;
        public static int paused = 2130969087;
    }

    public static final class color {
        private color() {
        }

        public static int area_text_selector = 2131099682;
        public static int background1 = 2131099683;
        public static int background2 = 2131099684;
        public static int black = 2131099689;
        public static int blue = 2131099690;
        public static int blue2 = 2131099691;
        public static int blue3 = 2131099692;
        public static int blue_15 = 2131099693;
        public static int blue_25 = 2131099694;
        public static int blue_60 = 2131099695;
        public static int blue_disable = 2131099696;
        public static int blue_press = 2131099697;
        public static int border1 = 2131099698;
        public static int border2 = 2131099699;
        public static int border3 = 2131099700;
        public static int border4 = 2131099701;
        public static int colorAccent = 2131099714;
        public static int colorPrimary = 2131099715;
        public static int colorPrimaryDark = 2131099716;
        public static int danger = 2131099717;
        public static int radio_text_selector = 2131099790;
        public static int success = 2131099797;
        public static int tab_item_text_selector = 2131099804;
        public static int text1 = 2131099805;
        public static int text2 = 2131099806;
        public static int text3 = 2131099807;
        public static int text4 = 2131099808;
        public static int transparent = 2131099814;
        public static int warn = 2131099815;
        public static int white = 2131099816;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165270;
        public static int activity_vertical_margin = 2131165271;
        public static int app_bar_height = 2131165277;
        public static int fab_margin = 2131165335;
        public static int navigationbar_height = 2131165402;
        public static int statubar_height = 2131165423;
        public static int text_margin = 2131165424;
        public static int text_size10 = 2131165425;
        public static int text_size11 = 2131165426;
        public static int text_size12 = 2131165427;
        public static int text_size14 = 2131165428;
        public static int text_size16 = 2131165429;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_area_normal = 2131230811;
        public static int bg_area_selected = 2131230812;
        public static int bg_area_selector = 2131230813;
        public static int bg_cbxx = 2131230814;
        public static int bg_dialog_title = 2131230815;
        public static int bg_disable = 2131230816;
        public static int bg_ghost_disable = 2131230817;
        public static int bg_ghost_normal = 2131230818;
        public static int bg_ghost_press = 2131230819;
        public static int bg_gray = 2131230820;
        public static int bg_header = 2131230821;
        public static int bg_jfjl = 2131230822;
        public static int bg_normal = 2131230823;
        public static int bg_press = 2131230824;
        public static int bg_title = 2131230825;
        public static int bg_white = 2131230828;
        public static int bg_xfjl = 2131230829;
        public static int btn_blue_solid = 2131230830;
        public static int btn_grey_stroke = 2131230835;
        public static int button_ghost_selector = 2131230840;
        public static int button_selector = 2131230841;
        public static int circle_msg = 2131230842;
        public static int gray_thumb = 2131230849;
        public static int gray_track = 2131230850;
        public static int green_thumb = 2131230851;
        public static int green_track = 2131230852;
        public static int loading = 2131230858;
        public static int pg = 2131230880;
        public static int radio_selector = 2131230882;
        public static int radiobtn_selector = 2131230883;
        public static int tab_ecdemic_selector = 2131230884;
        public static int tab_index_selector = 2131230885;
        public static int tab_medical_selector = 2131230886;
        public static int tab_mine_selector = 2131230887;
        public static int thumb = 2131230890;
        public static int track = 2131230893;
        public static int white_stroke_corner_shape = 2131230894;
    }

    public static final class id {
        private id() {
        }

        public static int agree = 2131296322;
        public static int app_icon_iv = 2131296338;
        public static int app_tv = 2131296339;
        public static int auth_notify = 2131296341;
        public static int back = 2131296343;
        public static int basbcx = 2131296345;
        public static int bnb_item_badge = 2131296348;
        public static int bnb_item_icon = 2131296349;
        public static int bnb_item_text = 2131296350;
        public static int btn_exit = 2131296352;
        public static int btn_login = 2131296353;
        public static int btn_record = 2131296354;
        public static int btn_register_login = 2131296355;
        public static int btn_sqjh = 2131296356;
        public static int btn_update_cancel = 2131296357;
        public static int btn_update_mobile = 2131296358;
        public static int btn_update_sure = 2131296359;
        public static int bv_barcode = 2131296362;
        public static int camera = 2131296363;
        public static int cancel = 2131296365;
        public static int checkbox = 2131296372;
        public static int code_item_icon = 2131296377;
        public static int column_line = 2131296379;
        public static int confirm = 2131296387;
        public static int container = 2131296388;
        public static int dfjlkj = 2131296401;
        public static int dfjlkj1 = 2131296402;
        public static int disagree = 2131296407;
        public static int dzcf = 2131296409;
        public static int ecdemic_item_icon = 2131296410;
        public static int et_account = 2131296415;
        public static int et_card_no = 2131296416;
        public static int et_name = 2131296417;
        public static int et_phone = 2131296418;
        public static int et_pwd = 2131296419;
        public static int et_pwd1 = 2131296420;
        public static int et_pwd2 = 2131296421;
        public static int et_verify_code = 2131296422;
        public static int file = 2131296426;
        public static int fragment_container = 2131296435;
        public static int gif_view = 2131296438;
        public static int header1 = 2131296442;
        public static int header2 = 2131296443;
        public static int image = 2131296451;
        public static int index_item_icon = 2131296454;
        public static int iv1 = 2131296459;
        public static int iv2 = 2131296460;
        public static int iv_about = 2131296461;
        public static int iv_arrow = 2131296462;
        public static int iv_back = 2131296463;
        public static int iv_icon = 2131296464;
        public static int iv_icon2 = 2131296465;
        public static int iv_icon3 = 2131296466;
        public static int iv_icon33 = 2131296467;
        public static int iv_icon5 = 2131296468;
        public static int iv_icon6 = 2131296469;
        public static int iv_location = 2131296470;
        public static int iv_logo = 2131296471;
        public static int iv_message = 2131296472;
        public static int iv_nopay = 2131296473;
        public static int iv_pay = 2131296474;
        public static int iv_qr = 2131296475;
        public static int iv_right = 2131296476;
        public static int iv_update_logo = 2131296477;
        public static int iv_user = 2131296478;
        public static int iv_ywjb = 2131296479;
        public static int ll_et = 2131296489;
        public static int ll_login = 2131296490;
        public static int ll_menu = 2131296491;
        public static int ll_update = 2131296492;
        public static int lxdh = 2131296493;
        public static int main = 2131296494;
        public static int medical_item_icon = 2131296496;
        public static int message = 2131296497;
        public static int mine_item_icon = 2131296499;
        public static int negtive = 2131296506;
        public static int order_date = 2131296516;
        public static int order_read = 2131296517;
        public static int positive = 2131296526;
        public static int progressBar = 2131296527;
        public static int pull_view = 2131296530;
        public static int radio_button1 = 2131296532;
        public static int radio_button2 = 2131296533;
        public static int radio_group = 2131296534;
        public static int recyclerview1 = 2131296536;
        public static int recyclerview2 = 2131296537;
        public static int recyclerview3 = 2131296538;
        public static int refreshLayout = 2131296539;
        public static int rl_about = 2131296544;
        public static int rl_bind_phone = 2131296545;
        public static int rl_card = 2131296546;
        public static int rl_clear_cache = 2131296547;
        public static int rl_message = 2131296548;
        public static int rl_mine = 2131296549;
        public static int rl_name = 2131296550;
        public static int rl_pay_list = 2131296551;
        public static int rl_setting = 2131296552;
        public static int rl_settled = 2131296553;
        public static int rl_top = 2131296554;
        public static int rl_unsettled = 2131296555;
        public static int rl_update = 2131296556;
        public static int rl_update_password = 2131296557;
        public static int rl_wait_pay = 2131296558;
        public static int rl_zxzh = 2131296559;
        public static int root = 2131296560;
        public static int rv_area = 2131296562;
        public static int rv_order = 2131296563;
        public static int scrollView = 2131296572;
        public static int scrollView2 = 2131296573;
        public static int tab_item_code = 2131296620;
        public static int tab_item_ecdemic = 2131296621;
        public static int tab_item_index = 2131296622;
        public static int tab_item_medical = 2131296623;
        public static int tab_item_mine = 2131296624;
        public static int tipTextView = 2131296648;
        public static int title = 2131296649;
        public static int top_container = 2131296655;
        public static int tv_area = 2131296665;
        public static int tv_badge = 2131296666;
        public static int tv_cache = 2131296667;
        public static int tv_cancle_download = 2131296668;
        public static int tv_card_info = 2131296669;
        public static int tv_card_no = 2131296670;
        public static int tv_describe = 2131296671;
        public static int tv_head_name = 2131296672;
        public static int tv_login = 2131296673;
        public static int tv_more = 2131296674;
        public static int tv_name = 2131296675;
        public static int tv_right = 2131296677;
        public static int tv_title = 2131296678;
        public static int tv_top_area = 2131296679;
        public static int tv_update_content = 2131296680;
        public static int tv_update_title = 2131296681;
        public static int tv_user_agreement_text = 2131296682;
        public static int tv_verify_code = 2131296683;
        public static int tv_version = 2131296684;
        public static int tv_welcome = 2131296685;
        public static int tv_xieyi = 2131296686;
        public static int tv_yhzcxy = 2131296687;
        public static int tv_yszc = 2131296688;
        public static int view = 2131296695;
        public static int view1 = 2131296696;
        public static int view2 = 2131296697;
        public static int view_height = 2131296698;
        public static int vs_end = 2131296707;
        public static int vs_error = 2131296708;
        public static int vs_loading = 2131296709;
        public static int webview = 2131296711;
        public static int wjmm = 2131296714;
        public static int xieyi = 2131296717;
        public static int xm = 2131296718;
        public static int ydjyba = 2131296719;
        public static int ydzf = 2131296720;
        public static int yhxyyszc = 2131296721;
        public static int yygh = 2131296722;
        public static int zjhm = 2131296723;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_about = 2131492892;
        public static int activity_activate = 2131492893;
        public static int activity_agreement = 2131492894;
        public static int activity_auth = 2131492895;
        public static int activity_base = 2131492896;
        public static int activity_base_web = 2131492897;
        public static int activity_browser = 2131492898;
        public static int activity_face_idt = 2131492900;
        public static int activity_hsecfc = 2131492901;
        public static int activity_login = 2131492902;
        public static int activity_main = 2131492903;
        public static int activity_mctk = 2131492904;
        public static int activity_mobile = 2131492905;
        public static int activity_more = 2131492906;
        public static int activity_msg = 2131492907;
        public static int activity_order = 2131492908;
        public static int activity_privacy_policy = 2131492909;
        public static int activity_register = 2131492910;
        public static int activity_scan = 2131492911;
        public static int activity_settings = 2131492912;
        public static int activity_splash = 2131492913;
        public static int activity_updatepwd = 2131492914;
        public static int activity_wjmm = 2131492915;
        public static int activity_xieyi = 2131492916;
        public static int activity_zxzh = 2131492917;
        public static int bottom_dialog = 2131492925;
        public static int cancel_loading_dialog = 2131492926;
        public static int custom_toast = 2131492929;
        public static int dialog_common = 2131492944;
        public static int dialog_loading = 2131492945;
        public static int dialog_prompt = 2131492946;
        public static int dialog_type = 2131492947;
        public static int fragment_ecdemic = 2131492949;
        public static int fragment_index = 2131492950;
        public static int fragment_medical = 2131492951;
        public static int fragment_mine = 2131492952;
        public static int head_activity = 2131492953;
        public static int head_recyclerview = 2131492954;
        public static int head_recyclerview1 = 2131492955;
        public static int item_area = 2131492957;
        public static int item_index_grid1 = 2131492958;
        public static int item_index_grid2 = 2131492959;
        public static int item_index_grid3 = 2131492960;
        public static int item_index_grid4 = 2131492961;
        public static int item_order = 2131492962;
        public static int layout_activity_all = 2131492963;
        public static int mine_item = 2131492964;
        public static int popupwindow_area = 2131492977;
        public static int recycler_item = 2131492994;
        public static int update_dialog = 2131493001;
        public static int update_nocancel_dialog = 2131493002;
        public static int view_title = 2131493003;
        public static int view_update_dialog = 2131493004;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int banner = 2131558401;
        public static int banner1 = 2131558402;
        public static int bg_card = 2131558403;
        public static int bg_ecdemic = 2131558404;
        public static int bg_index = 2131558405;
        public static int bg_jmxcb = 2131558406;
        public static int bg_mine_top = 2131558407;
        public static int bg_nopay = 2131558408;
        public static int bg_pay = 2131558409;
        public static int bg_ydjyba = 2131558410;
        public static int cbpzdy = 2131558411;
        public static int dyzgjc = 2131558412;
        public static int dzcf = 2131558413;
        public static int ghzf = 2131558414;
        public static int grxxxg = 2131558415;
        public static int ic_about = 2131558416;
        public static int ic_answer = 2131558417;
        public static int ic_arrow_gary_right = 2131558418;
        public static int ic_arrow_right = 2131558419;
        public static int ic_auth_success = 2131558420;
        public static int ic_back = 2131558421;
        public static int ic_bankcard = 2131558422;
        public static int ic_baxx = 2131558423;
        public static int ic_baxxcx = 2131558424;
        public static int ic_camera = 2131558425;
        public static int ic_card = 2131558426;
        public static int ic_cbinfo = 2131558427;
        public static int ic_changepwd = 2131558428;
        public static int ic_close_update = 2131558429;
        public static int ic_ddyd = 2131558430;
        public static int ic_ddyy = 2131558431;
        public static int ic_default_avatar = 2131558432;
        public static int ic_dwxxfs = 2131558433;
        public static int ic_feedback = 2131558434;
        public static int ic_grxxfs = 2131558435;
        public static int ic_jfinfo = 2131558436;
        public static int ic_jfjl = 2131558437;
        public static int ic_jmxcb = 2131558438;
        public static int ic_map_location = 2131558439;
        public static int ic_message = 2131558440;
        public static int ic_news = 2131558441;
        public static int ic_nopay = 2131558442;
        public static int ic_pay = 2131558443;
        public static int ic_pay_success = 2131558444;
        public static int ic_phone = 2131558445;
        public static int ic_phonefile = 2131558446;
        public static int ic_qr = 2131558447;
        public static int ic_question = 2131558448;
        public static int ic_radio_check = 2131558449;
        public static int ic_radio_uncheck = 2131558450;
        public static int ic_setting = 2131558451;
        public static int ic_tab_code = 2131558452;
        public static int ic_tab_ecdemic = 2131558453;
        public static int ic_tab_ecdemic_selected = 2131558454;
        public static int ic_tab_index = 2131558455;
        public static int ic_tab_index_selected = 2131558456;
        public static int ic_tab_medical = 2131558457;
        public static int ic_tab_medical_selected = 2131558458;
        public static int ic_tab_mine = 2131558459;
        public static int ic_tab_mine_selected = 2131558460;
        public static int ic_voice = 2131558461;
        public static int ic_white_right_arrow = 2131558462;
        public static int ic_xfinfo = 2131558463;
        public static int ic_xfjl = 2131558464;
        public static int ic_yb_logo = 2131558465;
        public static int ic_ydjy = 2131558466;
        public static int ic_ydjyba = 2131558467;
        public static int ic_ypml = 2131558468;
        public static int ic_zhinfo = 2131558469;
        public static int ic_zlml = 2131558470;
        public static int icon = 2131558471;
        public static int jmjf = 2131558472;
        public static int jmxcb = 2131558473;
        public static int jyjlcx = 2131558474;
        public static int ljxx = 2131558475;
        public static int m_home_waiting = 2131558476;
        public static int mbjdcx = 2131558477;
        public static int medical = 2131558478;
        public static int radio_checked = 2131558479;
        public static int radio_normal = 2131558480;
        public static int splash = 2131558481;
        public static int splash_bottom = 2131558482;
        public static int splash_top = 2131558483;
        public static int tbjdcx = 2131558484;
        public static int xcbcx = 2131558485;
        public static int ydjyba = 2131558486;
        public static int ydjybacx = 2131558487;
        public static int ydmmsb = 2131558488;
        public static int ydmtsb = 2131558489;
        public static int ydsydj = 2131558490;
        public static int ydtydj = 2131558491;
        public static int ydzf = 2131558492;
        public static int ywjb = 2131558493;
        public static int yyfw = 2131558494;
        public static int yygh = 2131558495;
        public static int zhzr = 2131558496;
    }

    public static final class string {
        private string() {
        }

        public static int about = 2131689499;
        public static int about_us = 2131689500;
        public static int account_login = 2131689501;
        public static int activate_authorize = 2131689502;
        public static int app_name = 2131689562;
        public static int area_notify = 2131689564;
        public static int attachment_summary_off = 2131689565;
        public static int attachment_summary_on = 2131689566;
        public static int attachment_title = 2131689567;
        public static int basbcx = 2131689568;
        public static int baxxcx = 2131689569;
        public static int bdsj = 2131689570;
        public static int bdsjh = 2131689571;
        public static int bind_phone_success = 2131689572;
        public static int btn_login = 2131689574;
        public static int butongyi = 2131689575;
        public static int cancle = 2131689577;
        public static int cbqy = 2131689578;
        public static int chaxun = 2131689581;
        public static int clear_cache = 2131689583;
        public static int confirm = 2131689584;
        public static int copyright = 2131689586;
        public static int cxff = 2131689587;
        public static int cxfw = 2131689588;
        public static int cxhqyzm = 2131689589;
        public static int cxjm = 2131689590;
        public static int cxjmyb = 2131689591;
        public static int czzg = 2131689592;
        public static int decribe = 2131689593;
        public static int dialog_tip = 2131689596;
        public static int dzcf = 2131689599;
        public static int dzfdd = 2131689600;
        public static int dztx = 2131689601;
        public static int dzybpzyhxy = 2131689602;
        public static int etrieve_pwd = 2131689603;
        public static int face_idt_text = 2131689607;
        public static int face_idt_text_right = 2131689608;
        public static int get_vierfy_code_success = 2131689616;
        public static int gjylbzjjz = 2131689617;
        public static int grxxcx = 2131689618;
        public static int guanyu = 2131689619;
        public static int hint_account = 2131689621;
        public static int hint_card_no = 2131689622;
        public static int hint_input_new_pwd = 2131689623;
        public static int hint_input_repeat_new_pwd = 2131689624;
        public static int hint_phone = 2131689625;
        public static int hint_pwd = 2131689626;
        public static int hint_register_pwd = 2131689627;
        public static int hint_repeat_register_pwd = 2131689628;
        public static int hqyzm = 2131689629;
        public static int hsecfc_text = 2131689630;
        public static int hsecfc_text_right = 2131689631;
        public static int invalid_idno = 2131689633;
        public static int invalid_phone = 2131689634;
        public static int invalid_pwd = 2131689635;
        public static int jhnotify = 2131689636;
        public static int jianjie = 2131689637;
        public static int jihuo = 2131689638;
        public static int ksba = 2131689639;
        public static int lhjy = 2131689640;
        public static int ljzc = 2131689641;
        public static int loading_text = 2131689642;
        public static int login = 2131689643;
        public static int login_success = 2131689644;
        public static int lxch = 2131689645;
        public static int messages_header = 2131689646;
        public static int mine = 2131689647;
        public static int more = 2131689648;
        public static int msg_centre = 2131689654;
        public static int net_error = 2131689658;
        public static int null_phone = 2131689662;
        public static int paizhao = 2131689663;
        public static int please_input_name = 2131689669;
        public static int privacy_policy_text = 2131689671;
        public static int privacy_policy_update = 2131689672;
        public static int privacy_tips = 2131689673;
        public static int privacy_tips_key1 = 2131689674;
        public static int privacy_tips_key2 = 2131689675;
        public static int pwd_inconsistent = 2131689676;
        public static int qdl = 2131689677;
        public static int redianfuwu = 2131689678;
        public static int register_login = 2131689679;
        public static int register_sucess = 2131689680;
        public static int register_tip = 2131689681;
        public static int register_tip_key1 = 2131689682;
        public static int register_tip_key2 = 2131689683;
        public static int reply_title = 2131689684;
        public static int rldl = 2131689685;
        public static int rmfw = 2131689686;
        public static int scan = 2131689687;
        public static int selecte_cbxz = 2131689689;
        public static int setting = 2131689690;
        public static int sfz = 2131689691;
        public static int shezhi = 2131689692;
        public static int shouye = 2131689693;
        public static int signature_title = 2131689694;
        public static int sqbxzzs = 2131689695;
        public static int sync_header = 2131689716;
        public static int sync_title = 2131689717;
        public static int tab_item1 = 2131689718;
        public static int tab_item2 = 2131689719;
        public static int tab_item3 = 2131689720;
        public static int tcdl = 2131689721;
        public static int term_service = 2131689722;
        public static int terms_user_agreement = 2131689723;
        public static int tishi = 2131689724;
        public static int title_activity_face_idt = 2131689725;
        public static int title_activity_hsecfc = 2131689726;
        public static int title_activity_privacy_policy = 2131689727;
        public static int title_activity_settings = 2131689728;
        public static int title_activity_user_agreement = 2131689729;
        public static int title_mobile = 2131689730;
        public static int title_re_password = 2131689731;
        public static int title_register = 2131689732;
        public static int title_retrieve = 2131689733;
        public static int title_update_password = 2131689734;
        public static int title_zxzh = 2131689735;
        public static int tongyi = 2131689737;
        public static int tyxybjh = 2131689738;
        public static int update = 2131689739;
        public static int updatepwd = 2131689744;
        public static int user_agreement = 2131689745;
        public static int user_agreement_text = 2131689746;
        public static int user_agreement_update = 2131689747;
        public static int verify_code = 2131689750;
        public static int verify_code_error = 2131689751;
        public static int wdyhk = 2131689752;
        public static int xgmm = 2131689753;
        public static int xiangce = 2131689754;
        public static int xingming = 2131689755;
        public static int xzcz = 2131689756;
        public static int ybcxfw = 2131689757;
        public static int ybdzpz = 2131689758;
        public static int ybdzpzssm = 2131689759;
        public static int ybdzpzyhxy = 2131689760;
        public static int ybfw = 2131689761;
        public static int ydddcx = 2131689762;
        public static int ydjy = 2131689763;
        public static int ydjyba = 2131689764;
        public static int ydzf = 2131689765;
        public static int yhxy1 = 2131689766;
        public static int yhxyyszc = 2131689767;
        public static int yhzcxy = 2131689768;
        public static int yjfk = 2131689769;
        public static int yszc1 = 2131689770;
        public static int ywbl = 2131689771;
        public static int yygh = 2131689772;
        public static int yzfdd = 2131689773;
        public static int zcxyyszc = 2131689774;
        public static int zffw = 2131689775;
        public static int zgyb = 2131689776;
        public static int zhdl = 2131689777;
        public static int zjdl = 2131689778;
        public static int zjhm = 2131689779;
        public static int zjlx = 2131689780;
        public static int zzba = 2131689785;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131755021;
        public static int AppTheme_AppBarOverlay = 2131755022;
        public static int AppTheme_NoActionBar = 2131755023;
        public static int AppTheme_PopupOverlay = 2131755024;
        public static int BaseDialog = 2131755214;
        public static int CustomDialog = 2131755218;
        public static int LoadingDialog = 2131755220;
        public static int NoBackGroundDialog = 2131755221;
        public static int popup_anim_style = 2131755557;
        public static int s_false = 2131755558;
        public static int s_true = 2131755559;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] GifView;
        public static int GifView_gif = 0;
        public static int GifView_paused = 1;

        static {
            GifView = new int[]{2130968903, 2130969087};
        }
    }
}
