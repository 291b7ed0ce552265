package com.bravovik.game.web;

public final class R {
    public static final class drawable {
        public static final int selector_btn = 2130837504;
    }
    public static final class id {
        public static final int tv_login = 2131230722;
        public static final int tv_reload = 2131230721;
        public static final int webview = 2131230723;
    }
    public static final class layout {
        public static final int merge_game_web = 2130968577;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int login = 2131099649;
        public static final int retry = 2131099650;
    }
}
