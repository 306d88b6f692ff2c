package com.melrorel.savemysoul;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int left_to_right_move = 2130837533;
        public static int right_to_left_move = 2130837537;
    }

    public static final class array {
        private array() {}

        public static int array_dot_active = 2130903040;
        public static int array_dot_inactive = 2130903041;
        public static int blood_group = 2130903042;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int colorAccent = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int dot_dark_screen1 = 2131099756;
        public static int dot_dark_screen2 = 2131099757;
        public static int dot_dark_screen3 = 2131099758;
        public static int dot_dark_screen4 = 2131099759;
        public static int dot_light_screen1 = 2131099760;
        public static int dot_light_screen2 = 2131099761;
        public static int dot_light_screen3 = 2131099762;
        public static int dot_light_screen4 = 2131099763;
        public static int ic_launcher_background = 2131099770;
        public static int light_bg = 2131099771;
        public static int red = 2131099868;
        public static int redDark = 2131099869;
        public static int textcolor = 2131099884;
        public static int white = 2131099887;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165263;
        public static int activity_vertical_margin = 2131165264;
        public static int desc_padding = 2131165280;
        public static int dots_height = 2131165330;
        public static int dots_margin_bottom = 2131165331;
        public static int fab_margin = 2131165332;
        public static int img_width_height = 2131165343;
        public static int slide_desc = 2131165592;
        public static int slide_title = 2131165593;
    }

    public static final class drawable {
        private drawable() {}

        public static int advance_filter_switchbtn_thumb = 2131230816;
        public static int advance_filter_switchbtn_track = 2131230817;
        public static int alert_dialog_bg = 2131230818;
        public static int back = 2131230821;
        public static int bg = 2131230822;
        public static int camera = 2131230831;
        public static int cardback = 2131230832;
        public static int circle_bg = 2131230833;
        public static int contact = 2131230853;
        public static int contacts = 2131230854;
        public static int custom_thumb = 2131230855;
        public static int custom_track = 2131230856;
        public static int custom_track_one = 2131230857;
        public static int customswitchselector = 2131230858;
        public static int delete = 2131230859;
        public static int folder = 2131230865;
        public static int gallery = 2131230866;
        public static int heart = 2131230869;
        public static int ic_add_24px = 2131230870;
        public static int ic_clear_24px = 2131230871;
        public static int ic_launcher_background = 2131230874;
        public static int ic_launcher_foreground = 2131230875;
        public static int ic_minus = 2131230876;
        public static int ic_plus = 2131230881;
        public static int location = 2131230882;
        public static int messenger = 2131230893;
        public static int messengers = 2131230894;
        public static int mobile = 2131230895;
        public static int mobile2 = 2131230896;
        public static int phone_call = 2131230922;
        public static int plus = 2131230923;
        public static int profile_circle = 2131230924;
        public static int search_bg = 2131230925;
        public static int sos_bt_bg = 2131230926;
        public static int sos_icon = 2131230927;
        public static int sos_icon2 = 2131230928;
        public static int sos_image1 = 2131230929;
        public static int sos_image2 = 2131230930;
        public static int sos_image3 = 2131230931;
        public static int star = 2131230932;
        public static int star1 = 2131230933;
        public static int switch_thumb_false = 2131230934;
        public static int switch_thumb_true = 2131230935;
        public static int toggle_bt_bg = 2131230937;
        public static int user = 2131230940;
    }

    public static final class font {
        private font() {}

        public static int font = 2131296256;
    }

    public static final class id {
        private id() {}

        public static int Linear_profilePic = 2131361797;
        public static int Linear_profilePic1 = 2131361798;
        public static int add_blood_verticalView = 2131361862;
        public static int add_height_verticalView = 2131361863;
        public static int add_organ_verticalView = 2131361864;
        public static int add_primary_language_verticalView = 2131361865;
        public static int add_weight_verticalView = 2131361866;
        public static int allergies_reactions = 2131361872;
        public static int backButton = 2131361883;
        public static int blood_group_list = 2131361889;
        public static int bottomSheetCaptureImage = 2131361891;
        public static int bottom_sheet = 2131361892;
        public static int btEditProfile = 2131361899;
        public static int btEmergencySOs = 2131361900;
        public static int btSharingLocation = 2131361901;
        public static int btSubmit = 2131361902;
        public static int btnBackProfile = 2131361903;
        public static int btnCancel = 2131361904;
        public static int btnContinue = 2131361905;
        public static int btn_next = 2131361906;
        public static int btn_skip = 2131361907;
        public static int cameraPhoto = 2131361909;
        public static int card1 = 2131361911;
        public static int clEmergency = 2131361926;
        public static int clForeground = 2131361927;
        public static int createmedicalid = 2131361941;
        public static int cvCancel = 2131361945;
        public static int cvContinue = 2131361946;
        public static int deletePhoto = 2131361953;
        public static int delete_noti = 2131361954;
        public static int deletelayout = 2131361955;
        public static int disableBtn = 2131361965;
        public static int divider = 2131361970;
        public static int enableBtn = 2131361983;
        public static int etAllRea = 2131361988;
        public static int etMedicalCon = 2131361989;
        public static int etMedicalNot = 2131361990;
        public static int etMedication = 2131361991;
        public static int fab = 2131361995;
        public static int flMain = 2131362003;
        public static int galleryPhoto = 2131362008;
        public static int gotoNotificationReplyFragment = 2131362012;
        public static int imgOrganDonor = 2131362031;
        public static int imgOrganDonorProfile = 2131362032;
        public static int img_delete = 2131362033;
        public static int ivAdd = 2131362039;
        public static int ivSos = 2131362040;
        public static int label = 2131362043;
        public static int layoutDots = 2131362046;
        public static int linearAllergies = 2131362053;
        public static int linearData = 2131362054;
        public static int linearHeight = 2131362055;
        public static int linearMedicalConditions = 2131362056;
        public static int linearMedicalNotes = 2131362057;
        public static int linearMedications = 2131362058;
        public static int linearPrimary = 2131362059;
        public static int linearWeight = 2131362060;
        public static int linear_blood = 2131362061;
        public static int linear_dob = 2131362062;
        public static int linear_height = 2131362063;
        public static int linear_organ = 2131362064;
        public static int linear_primarylanguage = 2131362065;
        public static int linear_weight = 2131362066;
        public static int linearbloodGroup = 2131362067;
        public static int listView = 2131362069;
        public static int ll = 2131362071;
        public static int llAdd = 2131362072;
        public static int llCancelCall = 2131362073;
        public static int llContact = 2131362074;
        public static int llName = 2131362075;
        public static int llTimer = 2131362076;
        public static int lock = 2131362077;
        public static int loopView = 2131362078;
        public static int lvRelation = 2131362079;
        public static int map = 2131362080;
        public static int medical_conditions = 2131362101;
        public static int medical_notes = 2131362102;
        public static int medications = 2131362103;
        public static int newadptname = 2131362144;
        public static int newaptnumber = 2131362145;
        public static int notifAddDriverIcon = 2131362149;
        public static int notifAddDriverSubtitle = 2131362150;
        public static int notifAddDriverTitle = 2131362151;
        public static int notification_title = 2131362155;
        public static int primary_language = 2131362177;
        public static int profileAge = 2131362178;
        public static int profileAllergiesReaction = 2131362179;
        public static int profileBloodType = 2131362180;
        public static int profileHeight = 2131362181;
        public static int profileLinearAllergies = 2131362182;
        public static int profileLinearHeight = 2131362183;
        public static int profileLinearMedicalConditions = 2131362184;
        public static int profileLinearMedicalNotes = 2131362185;
        public static int profileLinearMedications = 2131362186;
        public static int profileLinearPrimary = 2131362187;
        public static int profileLinearWeight = 2131362188;
        public static int profileLinearbloodGroup = 2131362189;
        public static int profileMedicalCondition = 2131362190;
        public static int profileMedicalNote = 2131362191;
        public static int profileMedications = 2131362192;
        public static int profileName = 2131362193;
        public static int profilePrimaryLanguage = 2131362194;
        public static int profileWeight = 2131362195;
        public static int profile_image = 2131362196;
        public static int progressbar = 2131362199;
        public static int rowBG_blood = 2131362209;
        public static int rowBG_dob = 2131362210;
        public static int rowBG_height = 2131362211;
        public static int rowBG_organ = 2131362212;
        public static int rowBG_primary = 2131362213;
        public static int rowBG_weight = 2131362214;
        public static int rvContact = 2131362216;
        public static int rvProfileEmergency = 2131362217;
        public static int searchView = 2131362229;
        public static int swAuto = 2131362275;
        public static int swSide = 2131362276;
        public static int swSound = 2131362277;
        public static int text = 2131362297;
        public static int text2 = 2131362298;
        public static int text3 = 2131362299;
        public static int text4 = 2131362300;
        public static int text5 = 2131362301;
        public static int textCamera = 2131362302;
        public static int textChoose_a_source = 2131362303;
        public static int textGallery = 2131362305;
        public static int text_add_photo = 2131362310;
        public static int textdelete = 2131362314;
        public static int tiName = 2131362321;
        public static int tvBlood = 2131362338;
        public static int tvDelete = 2131362339;
        public static int tvDob = 2131362340;
        public static int tvEdit = 2131362341;
        public static int tvHeader = 2131362342;
        public static int tvHeight = 2131362343;
        public static int tvInfo = 2131362344;
        public static int tvName = 2131362345;
        public static int tvNumber = 2131362346;
        public static int tvOrganDonor = 2131362347;
        public static int tvOrganDonorProfile = 2131362348;
        public static int tvRelation = 2131362349;
        public static int tvRemoveDob = 2131362350;
        public static int tvStop = 2131362351;
        public static int tvTest = 2131362352;
        public static int tvTimer = 2131362353;
        public static int tvWeight = 2131362354;
        public static int tv_add_blood_type = 2131362355;
        public static int tv_add_height = 2131362356;
        public static int tv_add_organ_donor = 2131362357;
        public static int tv_add_primary_language = 2131362358;
        public static int tv_add_weight = 2131362359;
        public static int tv_blood_group = 2131362360;
        public static int tv_delete_blood = 2131362361;
        public static int tv_delete_dob = 2131362362;
        public static int tv_delete_height = 2131362363;
        public static int tv_delete_lang = 2131362364;
        public static int tv_delete_organ = 2131362365;
        public static int tv_delete_weight = 2131362366;
        public static int tv_height = 2131362367;
        public static int tv_organ_donor = 2131362368;
        public static int tv_primary_language = 2131362369;
        public static int tv_weight = 2131362370;
        public static int typenewadpter = 2131362371;
        public static int verticalView = 2131362377;
        public static int view = 2131362378;
        public static int view2 = 2131362379;
        public static int view3 = 2131362380;
        public static int view_pager = 2131362382;
    }

    public static final class layout {
        private layout() {}

        public static int action_bar_layout = 2131558428;
        public static int activity_add_medical_id = 2131558429;
        public static int activity_lockscreen = 2131558430;
        public static int activity_main = 2131558431;
        public static int activity_profile_details = 2131558432;
        public static int activity_setting = 2131558433;
        public static int activity_slider = 2131558434;
        public static int activity_stop_sharing_content = 2131558435;
        public static int activity_stop_sharing_location = 2131558436;
        public static int activity_user_detail = 2131558437;
        public static int adapter_ec_add = 2131558438;
        public static int adapter_ec_contact = 2131558439;
        public static int adapter_settings = 2131558440;
        public static int adapter_user_detail = 2131558441;
        public static int blood_group_listview_lv = 2131558443;
        public static int bottom_add_blood_type = 2131558444;
        public static int bottom_sheet_cancel_call = 2131558445;
        public static int bottom_sheet_sharing_location = 2131558446;
        public static int bottom_sheet_take_image = 2131558447;
        public static int content_add_emergency = 2131558450;
        public static int content_main = 2131558451;
        public static int dialog_view = 2131558468;
        public static int fragment_add_emergency = 2131558469;
        public static int item_emer_profile = 2131558470;
        public static int notification_large = 2131558516;
        public static int notification_small = 2131558517;
        public static int permission_alert_dialog = 2131558523;
        public static int popup_profile = 2131558524;
        public static int slider_one = 2131558528;
        public static int slider_three = 2131558529;
        public static int slider_two = 2131558530;
        public static int start_alert_view = 2131558531;
    }

    public static final class menu {
        private menu() {}

        public static int main_menu = 2131623936;
        public static int user_detail_menu = 2131623937;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
    }

    public static final class raw {
        private raw() {}

        public static int alertsound = 2131820544;
        public static int alertsound2 = 2131820545;
    }

    public static final class string {
        private string() {}

        public static int About_emergency_sos = 2131886080;
        public static int add_blood_type = 2131886108;
        public static int add_dob = 2131886109;
        public static int add_emergency_contact = 2131886110;
        public static int add_emergency_detail = 2131886111;
        public static int add_height = 2131886112;
        public static int add_manual = 2131886113;
        public static int add_organ_donor = 2131886114;
        public static int add_photo = 2131886115;
        public static int add_photo_1 = 2131886116;
        public static int add_primary_language = 2131886117;
        public static int add_weight = 2131886118;
        public static int allergies_reactions = 2131886119;
        public static int app_name = 2131886121;
        public static int auto_call = 2131886123;
        public static int bannerId = 2131886124;
        public static int blood_type = 2131886125;
        public static int call_emergency_sos_when = 2131886128;
        public static int call_with_side_button = 2131886129;
        public static int camera = 2131886130;
        public static int cancel = 2131886131;
        public static int cancel_call = 2131886132;
        public static int channel_description = 2131886133;
        public static int channel_name = 2131886134;
        public static int choose_a_source = 2131886139;
        public static int choose_photo = 2131886140;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886142;
        public static int continu = 2131886161;
        public static int countdown_sound = 2131886163;
        public static int date_of_birth = 2131886164;
        public static int default_web_client_id = 2131886165;
        public static int delete = 2131886166;
        public static int delete_photo = 2131886167;
        public static int done = 2131886168;
        public static int edit = 2131886169;
        public static int edit_emergency_contacts = 2131886170;
        public static int emergency = 2131886171;
        public static int emergency_contact = 2131886172;
        public static int emergency_contact_1 = 2131886173;
        public static int emergency_sos = 2131886174;
        public static int firebase_database_url = 2131886182;
        public static int gallery = 2131886183;
        public static int gcm_defaultSenderId = 2131886184;
        public static int get_contact = 2131886185;
        public static int google_api_key = 2131886186;
        public static int google_app_id = 2131886187;
        public static int google_crash_reporting_api_key = 2131886188;
        public static int google_maps_key = 2131886189;
        public static int google_storage_bucket = 2131886190;
        public static int height = 2131886191;
        public static int information = 2131886194;
        public static int last_location_send = 2131886196;
        public static int medical_conditions = 2131886217;
        public static int medical_id = 2131886218;
        public static int medical_notes = 2131886219;
        public static int medications = 2131886220;
        public static int mobile = 2131886221;
        public static int msgprofile = 2131886222;
        public static int name = 2131886258;
        public static int next = 2131886262;
        public static int none_listed = 2131886263;
        public static int null_str = 2131886267;
        public static int organ_donor = 2131886276;
        public static int pick_date_here = 2131886282;
        public static int play_a_warning = 2131886283;
        public static int press_and_keep = 2131886284;
        public static int primary_language = 2131886285;
        public static int project_id = 2131886286;
        public static int skip = 2131886295;
        public static int slide_1_title = 2131886296;
        public static int slide_2_title = 2131886297;
        public static int slide_3_title = 2131886298;
        public static int sos = 2131886299;
        public static int start = 2131886300;
        public static int stop = 2131886302;
        public static int stop_calling = 2131886303;
        public static int stop_sharing_emergency_location = 2131886304;
        public static int str_null = 2131886305;
        public static int submit = 2131886306;
        public static int take_photo = 2131886307;
        public static int weight = 2131886309;
        public static int you_can_add_edit_emergency_contact = 2131886310;
        public static int you_may_still_need = 2131886311;
        public static int your_name = 2131886312;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131951624;
        public static int AppTheme2 = 2131951626;
        public static int AppTheme2_NoActionBar = 2131951627;
        public static int AppTheme_NoActionBar = 2131951625;
        public static int OverlayDialog = 2131951862;
        public static int SCBSwitch = 2131951894;
        public static int SwitchCompatStyle = 2131951916;
        public static int myAlertDialog = 2131952345;
    }

    public static final class xml {
        private xml() {}

        public static int policies = 2132082690;
        public static int provider_paths = 2132082691;
    }
}
