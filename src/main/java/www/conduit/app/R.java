package www.conduit.app;

public final class R {
    public static final class xml {
        public static final int cordova = 0x7f050000;
        public static final int plugins = 0x7f050001;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int go = 0x7f070001;
    }
    public static final class menu {
        public static final int refresh_menu = 0x7f080000;
    }
    public static final class layout {
        public static final int ad_layout = 0x7f030000;
        public static final int external_browser = 0x7f030001;
        public static final int gallery_photo = 0x7f030002;
        public static final int grid_item_view = 0x7f030003;
        public static final int header = 0x7f030004;
        public static final int list_item_view_ltr = 0x7f030005;
        public static final int list_item_view_rtl = 0x7f030006;
        public static final int main = 0x7f030007;
        public static final int photo_gallery = 0x7f030008;
        public static final int revu = 0x7f030009;
        public static final int tab_view = 0x7f03000a;
    }
    public static final class id {
        public static final int action_back = 0x7f09000e;
        public static final int action_forward = 0x7f09000f;
        public static final int action_play = 0x7f09000d;
        public static final int action_seek = 0x7f090010;
        public static final int ad_container = 0x7f090025;
        public static final int application = 0x7f090021;
        public static final int back_button = 0x7f09003e;
        public static final int background_color = 0x7f090023;
        public static final int background_img = 0x7f090022;
        public static final int bottom_tabs = 0x7f090034;
        public static final int bottom_tabs_ad_container = 0x7f090033;
        public static final int bottom_tabs_container = 0x7f090032;
        public static final int buttons_layout = 0x7f09003b;
        public static final int codeEdit = 0x7f090041;
        public static final int color_layout = 0x7f090028;
        public static final int controlsLayout = 0x7f09000c;
        public static final int emailEdit = 0x7f090040;
        public static final int error_image = 0x7f090015;
        public static final int exit_button = 0x7f09003c;
        public static final int frameLayout1 = 0x7f090012;
        public static final int gallery = 0x7f090036;
        public static final int gallery_image = 0x7f090005;
        public static final int gallery_root = 0x7f090035;
        public static final int grid_layout = 0x7f09002a;
        public static final int grid_view = 0x7f09002b;
        public static final int headerLayout = 0x7f090024;
        public static final int header_img = 0x7f09001a;
        public static final int header_layout = 0x7f090009;
        public static final int header_left_layout = 0x7f090019;
        public static final int header_right_layout = 0x7f09001c;
        public static final int header_text = 0x7f09001b;
        public static final int imageAd = 0x7f090003;
        public static final int imageView1 = 0x7f090043;
        public static final int list_item_img = 0x7f090007;
        public static final int list_item_text = 0x7f090008;
        public static final int list_layout = 0x7f090027;
        public static final int list_view = 0x7f090029;
        public static final int loading_progress = 0x7f090014;
        public static final int loading_progress_bar = 0x7f090006;
        public static final int main_view = 0x7f09001d;
        public static final int music_control = 0x7f09000b;
        public static final int music_info = 0x7f090011;
        public static final int music_layout = 0x7f09000a;
        public static final int next_button = 0x7f09003f;
        public static final int open_close_player_image = 0x7f090018;
        public static final int panel = 0x7f090037;
        public static final int photo_date = 0x7f09003a;
        public static final int photo_gallery_layout = 0x7f090020;
        public static final int photo_title = 0x7f090039;
        public static final int play_button = 0x7f09003d;
        public static final int playing_image = 0x7f090013;
        public static final int refresh = 0x7f090046;
        public static final int revu_layout = 0x7f09001f;
        public static final int splash_screen = 0x7f09001e;
        public static final int startButton = 0x7f090042;
        public static final int tabsIcon = 0x7f090044;
        public static final int tabsText = 0x7f090045;
        public static final int tabs_container = 0x7f09002e;
        public static final int textAdImage = 0x7f090002;
        public static final int textAdLayout = 0x7f090000;
        public static final int textAdText = 0x7f090001;
        public static final int text_layout = 0x7f090038;
        public static final int top_tabs = 0x7f09002d;
        public static final int track_name = 0x7f090017;
        public static final int track_position = 0x7f090016;
        public static final int view_animator = 0x7f090026;
        public static final int webRoot = 0x7f090030;
        public static final int web_animator = 0x7f09002f;
        public static final int web_container = 0x7f09002c;
        public static final int web_screenshot = 0x7f090031;
        public static final int webview_ext_browser = 0x7f090004;
    }
    public static final class drawable {
        public static final int ad_arrow_right = 0x7f020000;
        public static final int ad_bg = 0x7f020001;
        public static final int back_button = 0x7f020002;
        public static final int back_button_pressed = 0x7f020003;
        public static final int back_selector = 0x7f020004;
        public static final int btn_bckgrd = 0x7f020005;
        public static final int equalizer = 0x7f020006;
        public static final int equalizer_1 = 0x7f020007;
        public static final int equalizer_2 = 0x7f020008;
        public static final int equalizer_3 = 0x7f020009;
        public static final int forward_button = 0x7f02000a;
        public static final int forward_button_pressed = 0x7f02000b;
        public static final int forward_selector = 0x7f02000c;
        public static final int ic_menu_refresh = 0x7f02000d;
        public static final int icon = 0x7f02000e;
        public static final int pause_button = 0x7f02000f;
        public static final int pause_button_pressed = 0x7f020010;
        public static final int pause_selector = 0x7f020011;
        public static final int play_button = 0x7f020012;
        public static final int play_button_pressed = 0x7f020013;
        public static final int play_selector = 0x7f020014;
        public static final int player_arrow_bg = 0x7f020015;
        public static final int player_arrow_down = 0x7f020016;
        public static final int player_arrow_up = 0x7f020017;
        public static final int player_error = 0x7f020018;
        public static final int player_progress = 0x7f020019;
        public static final int player_progress_bg = 0x7f02001a;
        public static final int player_progress_progress = 0x7f02001b;
        public static final int player_progress_thumb = 0x7f02001c;
        public static final int ps_close = 0x7f02001d;
        public static final int ps_left_arrow = 0x7f02001e;
        public static final int ps_play = 0x7f02001f;
        public static final int ps_right_arrow = 0x7f020020;
        public static final int refresh = 0x7f020021;
        public static final int revu_bg = 0x7f020022;
        public static final int revu_button_bg = 0x7f020023;
        public static final int revu_edit_bg = 0x7f020024;
        public static final int revu_logo = 0x7f020025;
        public static final int splash_screen = 0x7f020026;
    }
    public static final class color {
        public static final int photo_gallery_backgeround = 0x7f060000;
    }
    public static final class attr {
    }
    public static final class anim {
        public static final int slide_in_left = 0x7f040000;
        public static final int slide_in_right = 0x7f040001;
        public static final int slide_out_left = 0x7f040002;
        public static final int slide_out_right = 0x7f040003;
    }
}
