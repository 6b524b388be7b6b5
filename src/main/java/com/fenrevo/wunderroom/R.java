package com.fenrevo.wunderroom;

public final class R {
    public static final class attr {
        public static final int activatedColorBackground=0x7f01000d;
        public static final int activatedColorForeground=0x7f01000c;
        public static final int animationDuration=0x7f010011;
        public static final int customAbsSpinnerStyle=0x7f010016;
        public static final int disabledColorForeground=0x7f01000b;
        public static final int dividerWidth=0x7f010017;
        public static final int ecoGalleryStyle=0x7f010014;
        public static final int entries=0x7f010015;
        public static final int fillColor=0x7f01000f;
        public static final int gravity=0x7f010010;
        public static final int leftDrawable=0x7f010003;
        public static final int middleDrawable=0x7f010004;
        public static final int negativeDrawable=0x7f010000;
        public static final int normalColor=0x7f01000e;
        public static final int positiveDrawable=0x7f010001;
        public static final int pressedColorBackground=0x7f01000a;
        public static final int pressedColorForeground=0x7f010009;
        public static final int rightDrawable=0x7f010005;
        public static final int spacing=0x7f010013;
        public static final int subDrawable=0x7f010002;
        public static final int threeButton=0x7f010006;
        public static final int title=0x7f010007;
        public static final int unselectedAlpha=0x7f010012;
        public static final int useTutorial=0x7f010008;
    }
    public static final class styleable {
        public static final int[] CustomAbsSpinner = {
            0x7f010015
        };
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#entries}
           attribute's value can be found in the {@link #CustomAbsSpinner} array.

           @attr name com.fenrevo.wunderroom:entries
         */
        public static final int CustomAbsSpinner_entries = 0;
        public static final int[] EcoGallery = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#animationDuration}
           attribute's value can be found in the {@link #EcoGallery} array.

           @attr name com.fenrevo.wunderroom:animationDuration
         */
        public static final int EcoGallery_animationDuration = 1;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#gravity}
           attribute's value can be found in the {@link #EcoGallery} array.

           @attr name com.fenrevo.wunderroom:gravity
         */
        public static final int EcoGallery_gravity = 0;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#spacing}
           attribute's value can be found in the {@link #EcoGallery} array.

           @attr name com.fenrevo.wunderroom:spacing
         */
        public static final int EcoGallery_spacing = 3;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#unselectedAlpha}
           attribute's value can be found in the {@link #EcoGallery} array.

           @attr name com.fenrevo.wunderroom:unselectedAlpha
         */
        public static final int EcoGallery_unselectedAlpha = 2;
        public static final int[] FooterStyle = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#leftDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:leftDrawable
         */
        public static final int FooterStyle_leftDrawable = 3;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#middleDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:middleDrawable
         */
        public static final int FooterStyle_middleDrawable = 4;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#negativeDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:negativeDrawable
         */
        public static final int FooterStyle_negativeDrawable = 0;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#positiveDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:positiveDrawable
         */
        public static final int FooterStyle_positiveDrawable = 1;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#rightDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:rightDrawable
         */
        public static final int FooterStyle_rightDrawable = 5;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#subDrawable}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:subDrawable
         */
        public static final int FooterStyle_subDrawable = 2;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#threeButton}
           attribute's value can be found in the {@link #FooterStyle} array.

           @attr name com.fenrevo.wunderroom:threeButton
         */
        public static final int FooterStyle_threeButton = 6;
        public static final int[] HeaderStyle = {
            0x7f010007, 0x7f010008
        };
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#title}
           attribute's value can be found in the {@link #HeaderStyle} array.

           @attr name com.fenrevo.wunderroom:title
         */
        public static final int HeaderStyle_title = 0;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#useTutorial}
           attribute's value can be found in the {@link #HeaderStyle} array.

           @attr name com.fenrevo.wunderroom:useTutorial
         */
        public static final int HeaderStyle_useTutorial = 1;
        public static final int[] HorizontalListView = {
            0x010100e0, 0x010100e6, 0x01010129, 0x010103a5,
            0x7f010017
        };
        /**
           <p>This symbol is the offset where the {@link android.R.attr#divider}
           attribute's value can be found in the {@link #HorizontalListView} array.

           @attr name android:divider
         */
        public static final int HorizontalListView_android_divider = 2;
        /**
           <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
           attribute's value can be found in the {@link #HorizontalListView} array.

           @attr name android:fadingEdgeLength
         */
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        /**
           <p>This symbol is the offset where the {@link android.R.attr#longClickable}
           attribute's value can be found in the {@link #HorizontalListView} array.

           @attr name android:longClickable
         */
        public static final int HorizontalListView_android_longClickable = 1;
        /**
           <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
           attribute's value can be found in the {@link #HorizontalListView} array.

           @attr name android:requiresFadingEdge
         */
        public static final int HorizontalListView_android_requiresFadingEdge = 3;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#dividerWidth}
           attribute's value can be found in the {@link #HorizontalListView} array.

           @attr name com.fenrevo.wunderroom:dividerWidth
         */
        public static final int HorizontalListView_dividerWidth = 4;
        public static final int[] StateButtonStyle = {
            0x010100e5, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#activatedColorBackground}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:activatedColorBackground
         */
        public static final int StateButtonStyle_activatedColorBackground = 5;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#activatedColorForeground}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:activatedColorForeground
         */
        public static final int StateButtonStyle_activatedColorForeground = 4;
        /**
           <p>This symbol is the offset where the {@link android.R.attr#clickable}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name android:clickable
         */
        public static final int StateButtonStyle_android_clickable = 0;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#disabledColorForeground}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:disabledColorForeground
         */
        public static final int StateButtonStyle_disabledColorForeground = 3;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#fillColor}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:fillColor
         */
        public static final int StateButtonStyle_fillColor = 7;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#normalColor}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:normalColor
         */
        public static final int StateButtonStyle_normalColor = 6;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#pressedColorBackground}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:pressedColorBackground
         */
        public static final int StateButtonStyle_pressedColorBackground = 2;
        /**
           <p>This symbol is the offset where the {@link com.fenrevo.wunderroom.R.attr#pressedColorForeground}
           attribute's value can be found in the {@link #StateButtonStyle} array.

           @attr name com.fenrevo.wunderroom:pressedColorForeground
         */
        public static final int StateButtonStyle_pressedColorForeground = 1;
    };
    public static final class anim {
        /** Fade in
         */
        public static final int fade_in=0x7f040000;
        /** Slide down
         */
        public static final int slide_down=0x7f040001;
        /** Slide down
         */
        public static final int slide_down_500=0x7f040002;
        /** Slide up
         */
        public static final int slide_up=0x7f040003;
        /** Slide up
         */
        public static final int slide_up_200=0x7f040004;
    };
    public static final class array {
        /** Background names
         */
        public static final int background_names=0x7f090001;
        /** Filter names
         */
        public static final int filter_names=0x7f090000;
    };
    public static final class color {
        public static final int activated=0x7f07000c;
        public static final int black=0x7f070004;
        public static final int controls_background=0x7f070007;
        public static final int disabled=0x7f07000b;
        public static final int focus=0x7f07000d;
        public static final int gray_alpha=0x7f070005;
        public static final int nonfocus=0x7f07000e;
        public static final int pink=0x7f070000;
        public static final int pink_middle=0x7f070001;
        public static final int pink_transparent=0x7f070002;
        public static final int pressed=0x7f070008;
        public static final int pressed_for_pink=0x7f070009;
        public static final int pressed_for_white=0x7f07000a;
        public static final int white=0x7f070003;
        public static final int workspace=0x7f070006;
    };
    public static final class style {
        public static final int AppBaseTheme=0x7f060005;
        public static final int AppTheme=0x7f060006;
        public static final int ButtonBackground=0x7f060003;
        public static final int FooterThreeButton=0x7f060009;
        public static final int NotificationText=0x7f060000;
        public static final int NotificationTextSecondary=0x7f060004;
        public static final int NotificationTextShadow=0x7f060001;
        public static final int NotificationTitle=0x7f060002;
        public static final int ShareButton=0x7f06000b;
        public static final int Theme_CustomProgressDialog=0x7f060007;
        public static final int TopButton=0x7f06000a;
        public static final int WorkspaceCommandItem=0x7f060008;
    };
    public static final class menu {
        /** Main menu
         */
        public static final int main=0x7f0a0000;
    };
    public static final class string {
        public static final int action_settings=0x7f050018;
        public static final int app_name=0x7f050017;
        public static final int format_load_error=0x7f05001a;
        public static final int hello_world=0x7f050019;
        public static final int kilobytes_per_second=0x7f050014;
        public static final int notification_download_complete=0x7f050000;
        public static final int notification_download_failed=0x7f050001;
        /** Share hash tag
         */
        public static final int share_hash_tag=0x7f05001b;
        public static final int state_completed=0x7f050007;
        public static final int state_connecting=0x7f050005;
        public static final int state_downloading=0x7f050006;
        public static final int state_failed=0x7f050013;
        public static final int state_failed_cancelled=0x7f050012;
        public static final int state_failed_fetching_url=0x7f050010;
        public static final int state_failed_sdcard_full=0x7f050011;
        public static final int state_failed_unlicensed=0x7f05000f;
        public static final int state_fetching_url=0x7f050004;
        public static final int state_idle=0x7f050003;
        public static final int state_paused_by_request=0x7f05000a;
        public static final int state_paused_network_setup_failure=0x7f050009;
        public static final int state_paused_network_unavailable=0x7f050008;
        public static final int state_paused_roaming=0x7f05000d;
        public static final int state_paused_sdcard_unavailable=0x7f05000e;
        public static final int state_paused_wifi_disabled=0x7f05000c;
        public static final int state_paused_wifi_unavailable=0x7f05000b;
        public static final int state_unknown=0x7f050002;
        public static final int time_remaining=0x7f050015;
        public static final int time_remaining_notification=0x7f050016;
    };
    public static final class id {
        public static final int action_settings=0x7f0b0058;
        public static final int adjust_center_image=0x7f0b0037;
        public static final int adjust_horizontal_image=0x7f0b0035;
        public static final int adjust_vertical_image=0x7f0b0036;
        public static final int appIcon=0x7f0b0053;
        public static final int back=0x7f0b0031;
        public static final int background=0x7f0b001d;
        public static final int background_controls=0x7f0b000e;
        public static final int background_list=0x7f0b0032;
        public static final int buttons=0x7f0b0019;
        public static final int camera_roll=0x7f0b001b;
        public static final int canvas=0x7f0b0003;
        public static final int center_anchor=0x7f0b0010;
        public static final int color_picker=0x7f0b0011;
        public static final int color_slider=0x7f0b0012;
        public static final int control_container=0x7f0b0004;
        public static final int controls=0x7f0b000b;
        public static final int crop=0x7f0b000c;
        public static final int crop_adjust_center=0x7f0b0008;
        public static final int crop_aspect=0x7f0b0009;
        public static final int crop_controls=0x7f0b0007;
        public static final int crop_controls_background=0x7f0b0006;
        public static final int crop_execute=0x7f0b000a;
        public static final int crop_image=0x7f0b003a;
        public static final int description=0x7f0b0057;
        public static final int filter_controls=0x7f0b000d;
        public static final int filter_list=0x7f0b003b;
        public static final int footer=0x7f0b0005;
        public static final int footer_disable_overlay=0x7f0b0047;
        public static final int footer_left=0x7f0b0044;
        public static final int footer_middle=0x7f0b0045;
        public static final int footer_negative=0x7f0b0040;
        public static final int footer_negative_positive_container=0x7f0b003f;
        public static final int footer_positive=0x7f0b0041;
        public static final int footer_right=0x7f0b0046;
        public static final int footer_sub=0x7f0b0042;
        public static final int footer_three_button_container=0x7f0b0043;
        public static final int frame=0x7f0b0033;
        public static final int frame_name=0x7f0b0034;
        public static final int header=0x7f0b0002;
        public static final int header_back=0x7f0b004d;
        public static final int header_back_cancel_container=0x7f0b004c;
        public static final int header_cancel=0x7f0b004e;
        public static final int header_help=0x7f0b004b;
        public static final int header_save=0x7f0b004f;
        public static final int header_switch_camera=0x7f0b0049;
        public static final int header_switch_light=0x7f0b0048;
        public static final int header_text=0x7f0b004a;
        public static final int header_view=0x7f0b002b;
        public static final int image=0x7f0b0000;
        public static final int logo=0x7f0b0014;
        public static final int mirror_image=0x7f0b0039;
        public static final int notificationLayout=0x7f0b0052;
        public static final int obb_cancel=0x7f0b0018;
        public static final int ok=0x7f0b0001;
        public static final int page=0x7f0b0051;
        public static final int pager=0x7f0b002e;
        public static final int pager_next=0x7f0b002f;
        public static final int pager_prev=0x7f0b002d;
        public static final int paging=0x7f0b0030;
        public static final int play_duration=0x7f0b001f;
        public static final int play_duration_text=0x7f0b0020;
        public static final int player_ff=0x7f0b0023;
        public static final int player_play=0x7f0b0022;
        public static final int player_rew=0x7f0b0021;
        public static final int preview_surface=0x7f0b001e;
        public static final int progress_bar=0x7f0b0016;
        public static final int progress_bar_frame=0x7f0b0056;
        public static final int progress_layout=0x7f0b0015;
        public static final int progress_text=0x7f0b0017;
        public static final int recod_duration=0x7f0b0024;
        public static final int recod_duration_text=0x7f0b0025;
        public static final int rotate_image=0x7f0b0038;
        public static final int share_back_to_top=0x7f0b002a;
        public static final int share_facebook=0x7f0b0029;
        public static final int share_instagram=0x7f0b0026;
        public static final int share_tumblr=0x7f0b0028;
        public static final int share_twitter=0x7f0b0027;
        public static final int sign=0x7f0b0013;
        public static final int stamp=0x7f0b0050;
        public static final int stamp_controls=0x7f0b000f;
        public static final int stamp_erase=0x7f0b003e;
        public static final int stamp_list=0x7f0b002c;
        public static final int stamp_menu=0x7f0b003c;
        public static final int stamp_undo=0x7f0b003d;
        public static final int take_movie=0x7f0b001c;
        public static final int take_photo=0x7f0b001a;
        public static final int time_remaining=0x7f0b0055;
        public static final int title=0x7f0b0054;
    };
    public static final class layout {
        public static final int activity_color_picker=0x7f030000;
        public static final int activity_edit=0x7f030001;
        public static final int activity_frame=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_movie=0x7f030004;
        public static final int activity_movie_preview=0x7f030005;
        public static final int activity_movie_record=0x7f030006;
        public static final int activity_share=0x7f030007;
        public static final int activity_stamp_list=0x7f030008;
        public static final int activity_tutorial=0x7f030009;
        public static final int layout_background_color_picker=0x7f03000a;
        public static final int layout_background_list_item=0x7f03000b;
        public static final int layout_control_background=0x7f03000c;
        public static final int layout_control_edit=0x7f03000d;
        public static final int layout_control_filter=0x7f03000e;
        public static final int layout_control_stamp=0x7f03000f;
        public static final int layout_dialog_progress=0x7f030010;
        public static final int layout_filter_list_item=0x7f030011;
        public static final int layout_footer_view=0x7f030012;
        public static final int layout_header_movie_view=0x7f030013;
        public static final int layout_header_view=0x7f030014;
        public static final int layout_stamp_list_item=0x7f030015;
        public static final int layout_tutorial_page=0x7f030016;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030017;
    };
    public static final class drawable {
        public static final int ic_adjust_center=0x7f020000;
        public static final int ic_adjust_horizontal=0x7f020001;
        public static final int ic_adjust_vertical=0x7f020002;
        public static final int ic_button_background_pink=0x7f020003;
        public static final int ic_camera_roll=0x7f020004;
        public static final int ic_close=0x7f020005;
        public static final int ic_crop=0x7f020006;
        public static final int ic_crop_adjust_center=0x7f020007;
        public static final int ic_crop_aspect_16_9=0x7f020008;
        public static final int ic_crop_aspect_1_1=0x7f020009;
        public static final int ic_crop_aspect_3_4=0x7f02000a;
        public static final int ic_crop_aspect_4_3=0x7f02000b;
        public static final int ic_crop_aspect_9_16=0x7f02000c;
        public static final int ic_crop_aspect_free=0x7f02000d;
        public static final int ic_crop_execute=0x7f02000e;
        public static final int ic_crop_execute_background=0x7f02000f;
        public static final int ic_crop_horizontal_grip=0x7f020010;
        public static final int ic_crop_menu_background=0x7f020011;
        public static final int ic_crop_vertical_grip=0x7f020012;
        public static final int ic_filter_preview_90s35mm_film=0x7f020013;
        public static final int ic_filter_preview_default=0x7f020014;
        public static final int ic_filter_preview_lo_fi=0x7f020015;
        public static final int ic_filter_preview_pinkflamingo=0x7f020016;
        public static final int ic_footer_background=0x7f020017;
        public static final int ic_footer_background_off=0x7f020018;
        public static final int ic_footer_background_on=0x7f020019;
        public static final int ic_footer_bg=0x7f02001a;
        public static final int ic_footer_cancel=0x7f02001b;
        public static final int ic_footer_filter=0x7f02001c;
        public static final int ic_footer_filter_off=0x7f02001d;
        public static final int ic_footer_filter_on=0x7f02001e;
        public static final int ic_footer_left_bg=0x7f02001f;
        public static final int ic_footer_middle_bg=0x7f020020;
        public static final int ic_footer_next=0x7f020021;
        public static final int ic_footer_ok=0x7f020022;
        public static final int ic_footer_positive_bg=0x7f020023;
        public static final int ic_footer_rec=0x7f020024;
        public static final int ic_footer_retake=0x7f020025;
        public static final int ic_footer_right_bg=0x7f020026;
        public static final int ic_footer_save=0x7f020027;
        public static final int ic_footer_stamp=0x7f020028;
        public static final int ic_footer_stamp_off=0x7f020029;
        public static final int ic_footer_stamp_on=0x7f02002a;
        public static final int ic_footer_sub_bk=0x7f02002b;
        public static final int ic_footer_sub_ok=0x7f02002c;
        public static final int ic_header_back=0x7f02002d;
        public static final int ic_header_bg=0x7f02002e;
        public static final int ic_header_bgcolor=0x7f02002f;
        public static final int ic_header_cancel=0x7f020030;
        public static final int ic_header_edit=0x7f020031;
        public static final int ic_header_frame_select=0x7f020032;
        public static final int ic_header_help=0x7f020033;
        public static final int ic_header_how_to=0x7f020034;
        public static final int ic_header_light_off=0x7f020035;
        public static final int ic_header_light_on=0x7f020036;
        public static final int ic_header_preview=0x7f020037;
        public static final int ic_header_save_and_share=0x7f020038;
        public static final int ic_header_stamp_list=0x7f020039;
        public static final int ic_header_switch_camera=0x7f02003a;
        public static final int ic_header_thanks=0x7f02003b;
        public static final int ic_launcher=0x7f02003c;
        public static final int ic_loading=0x7f02003d;
        public static final int ic_mirror=0x7f02003e;
        public static final int ic_movie_colorbar=0x7f02003f;
        public static final int ic_next=0x7f020040;
        public static final int ic_pager_next=0x7f020041;
        public static final int ic_pager_off=0x7f020042;
        public static final int ic_pager_on=0x7f020043;
        public static final int ic_pager_prev=0x7f020044;
        public static final int ic_picker_pointer=0x7f020045;
        public static final int ic_picker_slider=0x7f020046;
        public static final int ic_picker_slider_border=0x7f020047;
        public static final int ic_picker_slider_mask=0x7f020048;
        public static final int ic_player_ff=0x7f020049;
        public static final int ic_player_pause=0x7f02004a;
        public static final int ic_player_play=0x7f02004b;
        public static final int ic_player_rew=0x7f02004c;
        public static final int ic_rainbow_white=0x7f02004d;
        public static final int ic_reset=0x7f02004e;
        public static final int ic_reset_button=0x7f02004f;
        public static final int ic_resize_rotate_focus=0x7f020050;
        public static final int ic_rotate=0x7f020051;
        public static final int ic_share_back_to_top=0x7f020052;
        public static final int ic_share_button_background=0x7f020053;
        public static final int ic_share_facebook=0x7f020054;
        public static final int ic_share_instagram=0x7f020055;
        public static final int ic_share_saved=0x7f020056;
        public static final int ic_share_send_to_sns=0x7f020057;
        public static final int ic_share_tumblr=0x7f020058;
        public static final int ic_share_twitter=0x7f020059;
        public static final int ic_sign=0x7f02005a;
        public static final int ic_stamp01=0x7f02005b;
        public static final int ic_stamp_erase=0x7f02005c;
        public static final int ic_stamp_image_bijou_01=0x7f02005d;
        public static final int ic_stamp_image_bijou_01_thumb=0x7f02005e;
        public static final int ic_stamp_image_bijou_02=0x7f02005f;
        public static final int ic_stamp_image_bijou_02_thumb=0x7f020060;
        public static final int ic_stamp_image_bijou_b_01=0x7f020061;
        public static final int ic_stamp_image_bijou_b_01_thumb=0x7f020062;
        public static final int ic_stamp_image_bijou_b_02=0x7f020063;
        public static final int ic_stamp_image_bijou_b_02_thumb=0x7f020064;
        public static final int ic_stamp_image_cross_1=0x7f020065;
        public static final int ic_stamp_image_cross_1_thumb=0x7f020066;
        public static final int ic_stamp_image_cross_2=0x7f020067;
        public static final int ic_stamp_image_cross_2_thumb=0x7f020068;
        public static final int ic_stamp_image_cross_3=0x7f020069;
        public static final int ic_stamp_image_cross_3_thumb=0x7f02006a;
        public static final int ic_stamp_image_cross_4=0x7f02006b;
        public static final int ic_stamp_image_cross_4_thumb=0x7f02006c;
        public static final int ic_stamp_image_fxxk_1=0x7f02006d;
        public static final int ic_stamp_image_fxxk_1_thumb=0x7f02006e;
        public static final int ic_stamp_image_fxxk_2=0x7f02006f;
        public static final int ic_stamp_image_fxxk_2_thumb=0x7f020070;
        public static final int ic_stamp_image_fxxk_3=0x7f020071;
        public static final int ic_stamp_image_fxxk_3_thumb=0x7f020072;
        public static final int ic_stamp_image_fxxk_4=0x7f020073;
        public static final int ic_stamp_image_fxxk_4_thumb=0x7f020074;
        public static final int ic_stamp_image_love_01=0x7f020075;
        public static final int ic_stamp_image_love_01_thumb=0x7f020076;
        public static final int ic_stamp_image_love_02=0x7f020077;
        public static final int ic_stamp_image_love_02_thumb=0x7f020078;
        public static final int ic_stamp_image_love_03=0x7f020079;
        public static final int ic_stamp_image_love_03_thumb=0x7f02007a;
        public static final int ic_stamp_image_love_04=0x7f02007b;
        public static final int ic_stamp_image_love_04_thumb=0x7f02007c;
        public static final int ic_stamp_image_love_b_01=0x7f02007d;
        public static final int ic_stamp_image_love_b_01_thumb=0x7f02007e;
        public static final int ic_stamp_image_love_b_02=0x7f02007f;
        public static final int ic_stamp_image_love_b_02_thumb=0x7f020080;
        public static final int ic_stamp_image_love_b_03=0x7f020081;
        public static final int ic_stamp_image_love_b_03_thumb=0x7f020082;
        public static final int ic_stamp_image_love_b_04=0x7f020083;
        public static final int ic_stamp_image_love_b_04_thumb=0x7f020084;
        public static final int ic_stamp_image_love_c_01=0x7f020085;
        public static final int ic_stamp_image_love_c_01_thumb=0x7f020086;
        public static final int ic_stamp_image_love_c_02=0x7f020087;
        public static final int ic_stamp_image_love_c_02_thumb=0x7f020088;
        public static final int ic_stamp_image_love_c_03=0x7f020089;
        public static final int ic_stamp_image_love_c_03_thumb=0x7f02008a;
        public static final int ic_stamp_image_love_c_04=0x7f02008b;
        public static final int ic_stamp_image_love_c_04_thumb=0x7f02008c;
        public static final int ic_stamp_image_r_01=0x7f02008d;
        public static final int ic_stamp_image_r_01_thumb=0x7f02008e;
        public static final int ic_stamp_image_r_02=0x7f02008f;
        public static final int ic_stamp_image_r_02_thumb=0x7f020090;
        public static final int ic_stamp_image_r_03=0x7f020091;
        public static final int ic_stamp_image_r_03_thumb=0x7f020092;
        public static final int ic_stamp_image_r_04=0x7f020093;
        public static final int ic_stamp_image_r_04_thumb=0x7f020094;
        public static final int ic_stamp_image_rokubousei_1=0x7f020095;
        public static final int ic_stamp_image_rokubousei_1_thumb=0x7f020096;
        public static final int ic_stamp_image_rokubousei_2=0x7f020097;
        public static final int ic_stamp_image_rokubousei_2_thumb=0x7f020098;
        public static final int ic_stamp_image_rokubousei_3=0x7f020099;
        public static final int ic_stamp_image_rokubousei_3_thumb=0x7f02009a;
        public static final int ic_stamp_image_rokubousei_4=0x7f02009b;
        public static final int ic_stamp_image_rokubousei_4_thumb=0x7f02009c;
        public static final int ic_stamp_image_star_01=0x7f02009d;
        public static final int ic_stamp_image_star_01_thumb=0x7f02009e;
        public static final int ic_stamp_image_star_02=0x7f02009f;
        public static final int ic_stamp_image_star_02_thumb=0x7f0200a0;
        public static final int ic_stamp_image_star_03=0x7f0200a1;
        public static final int ic_stamp_image_star_03_thumb=0x7f0200a2;
        public static final int ic_stamp_image_star_04=0x7f0200a3;
        public static final int ic_stamp_image_star_04_thumb=0x7f0200a4;
        public static final int ic_stamp_image_star_05=0x7f0200a5;
        public static final int ic_stamp_image_star_05_thumb=0x7f0200a6;
        public static final int ic_stamp_image_star_06=0x7f0200a7;
        public static final int ic_stamp_image_star_06_thumb=0x7f0200a8;
        public static final int ic_stamp_image_star_07=0x7f0200a9;
        public static final int ic_stamp_image_star_07_thumb=0x7f0200aa;
        public static final int ic_stamp_image_star_08=0x7f0200ab;
        public static final int ic_stamp_image_star_08_thumb=0x7f0200ac;
        public static final int ic_stamp_menu=0x7f0200ad;
        public static final int ic_stamp_undo=0x7f0200ae;
        public static final int ic_take_movie=0x7f0200af;
        public static final int ic_take_photo=0x7f0200b0;
        public static final int ic_top_bg=0x7f0200b1;
        public static final int ic_top_button=0x7f0200b2;
        public static final int ic_tutorial_page1=0x7f0200b3;
        public static final int ic_tutorial_page2=0x7f0200b4;
        public static final int ic_workspace_bg=0x7f0200b5;
        public static final int ic_wunder_room=0x7f0200b6;
        public static final int list_active_item_bg=0x7f0200b7;
        public static final int list_deactive_item_bg=0x7f0200b8;
        public static final int list_selected_item_bg=0x7f0200b9;
        public static final int list_selector=0x7f0200ba;
        public static final int list_selector_pressed=0x7f0200bb;
        public static final int notify_panel_notification_icon_bg=0x7f0200bc;
        public static final int record_progress=0x7f0200bd;
        public static final int transparent_window=0x7f0200bf;
        public static final int xxx=0x7f0200be;
    };
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    };
}
