package com.soltavo;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int color_primary = 2131034160;
        public static int color_primary_dark = 2131034161;
        public static int color_secondary = 2131034162;
        public static int shortcut_background = 2131034892;
        public static int splash_background = 2131034893;
        public static int white = 2131034902;

        private color() {}
    }

    public static final class drawable {
        public static int bell = 2131165307;
        public static int bell_gold = 2131165308;
        public static int button_primary = 2131165317;
        public static int flag_ar = 2131165342;
        public static int flag_da = 2131165343;
        public static int flag_de = 2131165344;
        public static int flag_el = 2131165345;
        public static int flag_en = 2131165346;
        public static int flag_es = 2131165347;
        public static int flag_fi = 2131165348;
        public static int flag_fr = 2131165349;
        public static int flag_ga = 2131165350;
        public static int flag_hi = 2131165351;
        public static int flag_id = 2131165352;
        public static int flag_it = 2131165353;
        public static int flag_ja = 2131165354;
        public static int flag_ko = 2131165355;
        public static int flag_nl = 2131165356;
        public static int flag_no = 2131165357;
        public static int flag_pl = 2131165358;
        public static int flag_pt = 2131165359;
        public static int flag_ro = 2131165360;
        public static int flag_ru = 2131165361;
        public static int flag_sv = 2131165362;
        public static int flag_tr = 2131165363;
        public static int flag_uk = 2131165364;
        public static int flag_vi = 2131165365;
        public static int flag_zh = 2131165366;
        public static int globe1 = 2131165367;
        public static int ic_notification_big = 2131165387;
        public static int ic_notification_icon = 2131165388;
        public static int ic_stat_ic_notification_custom_transparent = 2131165390;
        public static int refresh = 2131165464;
        public static int shortcut_legacy_background = 2131165465;
        public static int splash_logo = 2131165466;

        private drawable() {}
    }

    public static final class id {
        public static int soltavo_web_view = 2131230790;
        public static int confirm_permission = 2131230831;
        public static int layoutRoot = 2131230931;
        public static int loadingText = 2131230941;
        public static int notification_description = 2131231013;
        public static int notification_permission = 2131231016;
        public static int notification_title = 2131231017;
        public static int pre_loader = 2131231050;
        public static int progressBar = 2131231052;
        public static int refresh = 2131231058;
        public static int skip_permission = 2131231096;
        public static int spinner = 2131231104;

        private id() {}
    }

    public static final class layout {
        public static int activity_splash = 2131427356;
        public static int soltavo_view = 2131427357;
        public static int custom_notification = 2131427359;
        public static int custom_progress_dialog = 2131427360;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_monochrome = 2131558403;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int default_web_client_id = 2131755073;
        public static int gcm_defaultSenderId = 2131755080;
        public static int google_api_key = 2131755081;
        public static int google_app_id = 2131755082;
        public static int google_crash_reporting_api_key = 2131755083;
        public static int google_storage_bucket = 2131755084;
        public static int loading_wait = 2131755088;
        public static int project_id = 2131755194;

        private string() {}
    }

    public static final class style {
        public static int Theme_Soltavo = 2131821067;

        private style() {}
    }
}
