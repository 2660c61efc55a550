package com.synovia.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int sika_black = 2130968587;
        public static int sika_green = 2130968588;
        public static int sika_green_dark = 2130968589;
        public static int sika_light = 2130968590;
        public static int sika_white = 2130968591;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131099654;
        public static int ic_launcher_foreground = 2131099655;
        public static int ic_notification_sika = 2131099656;
        public static int logo = 2131099657;
        public static int logo_texte = 2131099658;
    }

    public static final class font {
        private font() {}
        public static int poppins_bold = 2131165184;
        public static int poppins_medium = 2131165185;
        public static int poppins_regular = 2131165186;
        public static int poppins_semibold = 2131165187;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131558401;
        public static int cancel_no_show = 2131558410;
        public static int cargo_description = 2131558411;
        public static int home_hint = 2131558418;
        public static int no_wewa = 2131558495;
        public static int pickup_current = 2131558497;
        public static int pickup_reference = 2131558498;
        public static int price_fc = 2131558499;
        public static int request_ride = 2131558502;
    }

    public static final class style {
        private style() {}
        public static int Theme_Sika = 2131623946;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131755008;
    }
}
