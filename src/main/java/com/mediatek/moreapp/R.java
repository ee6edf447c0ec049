package com.mediatek.moreapp;

public final class R {

    public static final class array {
        public static final int manager = 2130968576;
        public static final int pagetype = 2130968577;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int btn_done = 2130837505;
        public static final int btn_done_nor = 2130837506;
        public static final int btn_done_pre = 2130837507;
        public static final int btn_install = 2130837508;
        public static final int btn_install_nor = 2130837509;
        public static final int btn_install_pre = 2130837510;
        public static final int btn_left = 2130837511;
        public static final int btn_left_notselected = 2130837512;
        public static final int btn_left_pre = 2130837513;
        public static final int btn_left_select = 2130837514;
        public static final int btn_left_selected = 2130837515;
        public static final int btn_right = 2130837516;
        public static final int btn_right_notnelected = 2130837517;
        public static final int btn_right_notselected = 2130837518;
        public static final int btn_right_pre = 2130837519;
        public static final int btn_right_select = 2130837520;
        public static final int btn_right_selected = 2130837521;
        public static final int icon = 2130837522;
        public static final int icon_indicator_customization = 2130837523;
        public static final int icon_indicator_game = 2130837524;
        public static final int icon_indicator_multimedia = 2130837525;
        public static final int icon_indicator_news = 2130837526;
        public static final int icon_indicator_productivity = 2130837527;
        public static final int icon_indicator_sns = 2130837528;
        public static final int icon_indicator_tools = 2130837529;
        public static final int image_more = 2130837530;
        public static final int more = 2130837531;
        public static final int title_down = 2130837532;
        public static final int title_up = 2130837533;
    }

    public static final class id {
        public static final int app_action = 2131099652;
        public static final int app_desc = 2131099651;
        public static final int app_icon = 2131099649;
        public static final int app_item = 2131099648;
        public static final int app_name = 2131099650;
        public static final int btn_install = 2131099657;
        public static final int btn_uninstall = 2131099658;
        public static final int lv_showapp = 2131099655;
        public static final int titlebar = 2131099653;
        public static final int titlebar_ex = 2131099656;
        public static final int tv_noapkfound = 2131099659;
        public static final int tv_title = 2131099654;
    }

    public static final class layout {
        public static final int lv_apkinfo = 2130903040;
        public static final int lv_main = 2130903041;
        public static final int main = 2130903042;
        public static final int subitem = 2130903043;
    }

    public static final class string {
        public static final int BTN_INSTALL = 2131034116;
        public static final int BTN_INSTALLED = 2131034114;
        public static final int BTN_UNINSTALL = 2131034117;
        public static final int BTN_UNINSTALLED = 2131034115;
        public static final int app_name = 2131034112;
        public static final int name_moreapp = 2131034113;
        public static final int toast_nosdcard = 2131034122;
        public static final int tv_apkcount = 2131034121;
        public static final int tv_desc = 2131034120;
        public static final int tv_noapkfound = 2131034119;
        public static final int tv_nosdcard = 2131034118;
    }
}
