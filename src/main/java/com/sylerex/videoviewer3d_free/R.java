package com.sylerex.videoviewer3d_free;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class array {
        public static final int ek2_error_version=0x7f060000;
    }
    public static final class attr {
        /**  the volume_loud drawable 
         */
        public static final int volume_loud=0x7f010000;
        /**  the volume_middle drawable 
         */
        public static final int volume_middle=0x7f010001;
        /**  the volume_soft drawable 
         */
        public static final int volume_soft=0x7f010002;
        public static final int detectmap=0x7f010003;
        public static final int thumb=0x7f010004;
        public static final int startDegree=0x7f010005;
        public static final int endDegree=0x7f010006;
        public static final int clockwise=0x7f010007;
    }
    public static final class color {
        public static final int translucent_background=0x7f070000;
        public static final int groupitem_text_color=0x7f070001;
        public static final int videoitem_text_color=0x7f070002;
    }
    public static final class drawable {
        public static final int about_bg2=0x7f020000;
        public static final int about_btn=0x7f020001;
        public static final int about_button=0x7f020002;
        public static final int about_buttonp=0x7f020003;
        public static final int about_emailbtn=0x7f020004;
        public static final int about_emailbtn_nor=0x7f020005;
        public static final int about_facebookbtn=0x7f020006;
        public static final int about_facebookbtn_nor=0x7f020007;
        public static final int about_icon=0x7f020008;
        public static final int about_icon1=0x7f020009;
        public static final int about_icon1_nor=0x7f02000a;
        public static final int about_icon1p=0x7f02000b;
        public static final int about_icon1p_nor=0x7f02000c;
        public static final int about_icon2=0x7f02000d;
        public static final int about_icon2_nor=0x7f02000e;
        public static final int about_icon2p=0x7f02000f;
        public static final int about_icon2p_nor=0x7f020010;
        public static final int about_icon3=0x7f020011;
        public static final int about_icon3_nor=0x7f020012;
        public static final int about_icon3p=0x7f020013;
        public static final int about_icon3p_nor=0x7f020014;
        public static final int about_line=0x7f020015;
        public static final int about_logo=0x7f020016;
        public static final int about_logo_nor=0x7f020017;
        public static final int about_marketbtn=0x7f020018;
        public static final int about_marketbtn_nor=0x7f020019;
        public static final int about_text=0x7f02001a;
        public static final int adbanner=0x7f02001b;
        public static final int arrow=0x7f02001c;
        public static final int arrow_icon_list=0x7f02001d;
        public static final int arrowp=0x7f02001e;
        public static final int back=0x7f02001f;
        public static final int background=0x7f020020;
        public static final int background_lvl=0x7f02007b;
        public static final int backp=0x7f020021;
        public static final int black=0x7f020078;
        public static final int blue=0x7f020071;
        public static final int bottombg=0x7f020022;
        public static final int btn_back=0x7f020023;
        public static final int btn_back_pressed=0x7f020024;
        public static final int btn_backward=0x7f020025;
        public static final int btn_backward_pressed=0x7f020026;
        public static final int btn_backward_unpressed=0x7f020027;
        public static final int btn_forward=0x7f020028;
        public static final int btn_forward_pressed=0x7f020029;
        public static final int btn_forward_unpressed=0x7f02002a;
        public static final int btn_home=0x7f02002b;
        public static final int btn_home_pressed=0x7f02002c;
        public static final int btn_pause=0x7f02002d;
        public static final int btn_pause_pressed=0x7f02002e;
        public static final int btn_pause_unpressed=0x7f02002f;
        public static final int btn_play=0x7f020030;
        public static final int btn_play_pressed=0x7f020031;
        public static final int btn_play_unpressed=0x7f020032;
        public static final int busycursor=0x7f020033;
        public static final int darkgray=0x7f02006f;
        public static final int dialogbg=0x7f020034;
        public static final int filmicon=0x7f020035;
        public static final int group=0x7f020036;
        public static final int group_bg_list=0x7f020037;
        public static final int group_icon_list=0x7f020038;
        public static final int groupitem=0x7f020039;
        public static final int groupitemopen=0x7f02003a;
        public static final int groupp=0x7f02003b;
        public static final int hint_background=0x7f020079;
        public static final int hint_text_background=0x7f02007a;
        public static final int home=0x7f02003c;
        public static final int homep=0x7f02003d;
        public static final int ic_thumb=0x7f02003e;
        public static final int ic_volume_loud_pressed=0x7f02003f;
        public static final int ic_volume_loud_unpressed=0x7f020040;
        public static final int ic_volume_middle_pressed=0x7f020041;
        public static final int ic_volume_middle_unpressed=0x7f020042;
        public static final int ic_volume_soft_pressed=0x7f020043;
        public static final int ic_volume_soft_unpressed=0x7f020044;
        public static final int icon=0x7f020045;
        public static final int indicator=0x7f020046;
        public static final int leave_btn=0x7f020047;
        public static final int list_item_selected=0x7f020072;
        public static final int list_item_unselected=0x7f020073;
        public static final int listitem=0x7f020048;
        public static final int listitemp=0x7f020049;
        public static final int loading0=0x7f02004a;
        public static final int loading1=0x7f02004b;
        public static final int loading10=0x7f02004c;
        public static final int loading11=0x7f02004d;
        public static final int loading2=0x7f02004e;
        public static final int loading3=0x7f02004f;
        public static final int loading4=0x7f020050;
        public static final int loading5=0x7f020051;
        public static final int loading6=0x7f020052;
        public static final int loading7=0x7f020053;
        public static final int loading8=0x7f020054;
        public static final int loading9=0x7f020055;
        public static final int lvl_btnleave=0x7f020056;
        public static final int lvl_btnleave_ex=0x7f020057;
        public static final int lvl_button=0x7f020058;
        public static final int lvl_button_ex=0x7f020059;
        public static final int lvl_buttonp=0x7f02005a;
        public static final int lvl_buttonp_ex=0x7f02005b;
        public static final int lvl_line=0x7f02005c;
        public static final int lvl_line_ex=0x7f02005d;
        public static final int lvl_logo=0x7f02005e;
        public static final int lvl_logo_ex=0x7f02005f;
        public static final int lvl_sbg=0x7f020060;
        public static final int lvl_sbg_ex=0x7f020061;
        public static final int menu_info=0x7f020062;
        public static final int no_video=0x7f020063;
        public static final int normalbg=0x7f020064;
        public static final int notes_bg=0x7f020065;
        public static final int ok_btn=0x7f020066;
        public static final int read=0x7f020076;
        public static final int seekbar_detection_left=0x7f020067;
        public static final int seekbar_detection_right=0x7f020068;
        public static final int service_account_background=0x7f020077;
        public static final int topbg=0x7f020069;
        public static final int transparent=0x7f020074;
        public static final int unread=0x7f020075;
        public static final int video_list_btn_bar=0x7f02006a;
        public static final int video_list_btn_leave_0=0x7f02006b;
        public static final int video_list_btn_leave_1=0x7f02006c;
        public static final int video_list_btn_ok_0=0x7f02006d;
        public static final int video_list_btn_ok_1=0x7f02006e;
        public static final int white=0x7f020070;
    }
    public static final class id {
        public static final int MainLayout=0x7f0b0027;
        public static final int SurfaceView=0x7f0b0028;
        public static final int HomeButton=0x7f0b0029;
        public static final int ReturnButton=0x7f0b002a;
        public static final int TestButton=0x7f0b002b;
        public static final int MainLayoutPreview=0x7f0b0031;
        public static final int SurfaceViewPreview=0x7f0b0032;
        public static final int about=0x7f0b003f;
        public static final int about_main_icon=0x7f0b0000;
        public static final int about_main_app_name=0x7f0b0001;
        public static final int about_version_text=0x7f0b0002;
        public static final int about_market_text=0x7f0b0004;
        public static final int about_marketbtn=0x7f0b0003;
        public static final int about_emailbtn=0x7f0b0006;
        public static final int about_facebookbtn=0x7f0b0005;
        public static final int about_buttom_bg2=0x7f0b0007;
        public static final int company_logo=0x7f0b0008;
        public static final int about_ok=0x7f0b0009;
        public static final int adView=0x7f0b000b;
        public static final int backView=0x7f0b000a;
        public static final int fore_cursor=0x7f0b000c;
        public static final int title_text=0x7f0b000e;
        public static final int screen=0x7f0b000d;
        public static final int topimage=0x7f0b0010;
        public static final int expandablebg=0x7f0b000f;
        public static final int expandableview=0x7f0b0011;
        public static final int bottomimage=0x7f0b0012;
        public static final int groupitembg=0x7f0b0013;
        public static final int groupimage=0x7f0b0014;
        public static final int arrowimage=0x7f0b0015;
        public static final int groupinfo=0x7f0b0016;
        public static final int main=0x7f0b0017;
        public static final int title=0x7f0b0018;
        public static final int content=0x7f0b0019;
        public static final int lvl_leave=0x7f0b001a;
        public static final int lvl_logo=0x7f0b001b;
        public static final int glview=0x7f0b001c;
        public static final int adViewMain=0x7f0b0020;
        public static final int backViewMain=0x7f0b001f;
        public static final int fps_text=0x7f0b001d;
        public static final int advertiseMain=0x7f0b001e;
        public static final int seekbar_time=0x7f0b0021;
        public static final int seekbar_volume=0x7f0b0022;
        public static final int playpause=0x7f0b0023;
        public static final int backward=0x7f0b0024;
        public static final int forward=0x7f0b0025;
        public static final int volume_level=0x7f0b0026;
        public static final int setup_left_btn=0x7f0b0033;
        public static final int setup_right_btn=0x7f0b0034;
        public static final int setup_content=0x7f0b0035;
        public static final int error_content=0x7f0b0036;
        public static final int ui_main=0x7f0b0037;
        public static final int advertise=0x7f0b002c;
        public static final int backicon=0x7f0b0038;
        public static final int indicatoricon=0x7f0b0039;
        public static final int app_title=0x7f0b003a;
        public static final int nodata_icon=0x7f0b002f;
        public static final int nodata_text=0x7f0b0030;
        public static final int msgEx_bg=0x7f0b002d;
        public static final int msgEx_title=0x7f0b002e;
        public static final int videoframe=0x7f0b003c;
        public static final int videoimage=0x7f0b003d;
        public static final int videopath=0x7f0b003e;
        public static final int videoitembg=0x7f0b003b;
    }
    public static final class layout {
        public static final int about_main=0x7f030000;
        public static final int about_main_nor=0x7f030001;
        public static final int ads_banner=0x7f030002;
        public static final int cursor=0x7f030003;
        public static final int custom_title=0x7f030004;
        public static final int expandable=0x7f030005;
        public static final int groupitem=0x7f030006;
        public static final int lvl_dialog=0x7f030007;
        public static final int lvl_dialog_ex=0x7f030008;
        public static final int lvl_dialog_nor=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int media_controller=0x7f03000b;
        public static final int media_main=0x7f03000c;
        public static final int msgboxex=0x7f03000d;
        public static final int nodata=0x7f03000e;
        public static final int preview=0x7f03000f;
        public static final int setup_activities=0x7f030010;
        public static final int show_error=0x7f030011;
        public static final int ui_controll=0x7f030012;
        public static final int videoitem=0x7f030013;
    }
    public static final class menu {
        public static final int about_menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int videoplayer_b3z=0x7f050000;
    }
    public static final class string {
        public static final int about_copy_right=0x7f08000e;
        public static final int about_title=0x7f08000d;
        public static final int ads_keywords=0x7f080013;
        public static final int app_free_name=0x7f080002;
        public static final int app_name=0x7f080001;
        public static final int application_error_body=0x7f08000a;
        public static final int application_error_leave=0x7f08000b;
        public static final int application_error_title=0x7f080009;
        public static final int check_license=0x7f080005;
        public static final int checking_license=0x7f080006;
        public static final int company_name=0x7f080012;
        public static final int error_ok=0x7f080011;
        public static final int error_play=0x7f08000f;
        public static final int error_title=0x7f080010;
        public static final int file_warning=0x7f080003;
        public static final int hello=0x7f080000;
        public static final int info=0x7f08000c;
        public static final int loading_video=0x7f080014;
        public static final int nodata_warning=0x7f080004;
        public static final int unlicensed_body=0x7f080008;
        public static final int unlicensed_title=0x7f080007;
    }
    public static final class style {
        public static final int Animation_Popup=0x7f090000;
        public static final int TitleTextStyle=0x7f090002;
        public static final int translucent=0x7f090001;
        public static final int LVL_title_style_nor=0x7f090003;
        public static final int LVL_content_style_nor=0x7f090004;
        public static final int LVL_button_style_nor=0x7f090005;
        public static final int LVL_content_style=0x7f090007;
        public static final int LVL_button_style=0x7f090008;
        public static final int LVL_title_style=0x7f090006;
        public static final int LVL_title_styleEx=0x7f090009;
        public static final int LVL_content_styleEx=0x7f09000a;
        public static final int LVL_button_styleEx=0x7f09000b;
    }
    public static final class styleable {
        /**  Attributes that can be used with an ImageButton.
         */
        public static final int[] ImageButton = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**  <p>This symbol is the offset where the {@link R.attr#volume_loud}
             attribute's value can be found in the {@link #ImageButton} array.
          */
        public static final int ImageButton_volume_loud = 0;
        /**  <p>This symbol is the offset where the {@link R.attr#volume_middle}
             attribute's value can be found in the {@link #ImageButton} array.
          */
        public static final int ImageButton_volume_middle = 1;
        /**  <p>This symbol is the offset where the {@link R.attr#volume_soft}
             attribute's value can be found in the {@link #ImageButton} array.
          */
        public static final int ImageButton_volume_soft = 2;
        /**  Attributes that can be used with a VPSeekBar.
         */
        public static final int[] VPSeekBar = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**  <p>This symbol is the offset where the {@link R.attr#detectmap}
             attribute's value can be found in the {@link #VPSeekBar} array.
          */
        public static final int VPSeekBar_detectmap = 0;
        /**  <p>This symbol is the offset where the {@link R.attr#thumb}
             attribute's value can be found in the {@link #VPSeekBar} array.
          */
        public static final int VPSeekBar_thumb = 1;
        /**  <p>This symbol is the offset where the {@link R.attr#startDegree}
             attribute's value can be found in the {@link #VPSeekBar} array.
          */
        public static final int VPSeekBar_startDegree = 2;
        /**  <p>This symbol is the offset where the {@link R.attr#endDegree}
             attribute's value can be found in the {@link #VPSeekBar} array.
          */
        public static final int VPSeekBar_endDegree = 3;
        /**  <p>This symbol is the offset where the {@link R.attr#clockwise}
             attribute's value can be found in the {@link #VPSeekBar} array.
          */
        public static final int VPSeekBar_clockwise = 4;
    }
}
