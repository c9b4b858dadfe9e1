package com.jalvalia.Defenders;

public final class R {

    public static final class string {
        public static final int Shouhuzhemen = 2131492864;
        public static final int TuiSong_content0 = 2131492865;
        public static final int TuiSong_content1 = 2131492866;
        public static final int TuiSong_content2 = 2131492867;
        public static final int TuiSong_content3 = 2131492868;
        public static final int TuiSong_content4 = 2131492869;
        public static final int TuiSong_content5 = 2131492870;
        public static final int TuiSong_title0 = 2131492871;
        public static final int TuiSong_title1 = 2131492872;
        public static final int TuiSong_title2 = 2131492873;
        public static final int TuiSong_title3 = 2131492874;
        public static final int TuiSong_title4 = 2131492875;
        public static final int TuiSong_title5 = 2131492876;
        public static final int app_name = 2131492908;
        public static final int paycal = 2131492981;
        public static final int payfaill = 2131493002;
        public static final int paysucce = 2131493003;
        public static final int queding = 2131493006;
        public static final int quxiao = 2131493008;
    }

    public static final class drawable {
        public static final int app_icon = 2131099731;
    }
}
