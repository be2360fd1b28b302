package com.evsafen.bus;

public final class R {
    private R(){
    }

    public static final class id {
        public static int adLayout = 2131230792;

        public static int bottomLineLayout = 2131230831;
        public static int contentLayout = 2131230874;
        public static int descLayout = 2131230901;
        public static int descTextView = 2131230902;
        public static int iconImageLayout = 2131230995;
        public static int iconLayout = 2131230997;

        public static int itemLayout = 2131231013;

        public static int keyTextView1 = 2131231017;
        public static int keyTextView10 = 2131231018;
        public static int keyTextView11 = 2131231019;
        public static int keyTextView12 = 2131231020;
        public static int keyTextView13 = 2131231021;
        public static int keyTextView14 = 2131231022;
        public static int keyTextView15 = 2131231023;
        public static int keyTextView16 = 2131231024;
        public static int keyTextView17 = 2131231025;
        public static int keyTextView18 = 2131231026;
        public static int keyTextView19 = 2131231027;
        public static int keyTextView2 = 2131231028;
        public static int keyTextView20 = 2131231029;
        public static int keyTextView3 = 2131231030;
        public static int keyTextView4 = 2131231031;
        public static int keyTextView5 = 2131231032;
        public static int keyTextView6 = 2131231033;
        public static int keyTextView7 = 2131231034;
        public static int keyTextView8 = 2131231035;
        public static int keyTextView9 = 2131231036;

        public static int tagLayout = 2131231289;

        public static int tagTextView = 2131231290;
        public static int textLayout = 2131231311;
        public static int titleDescLayout = 2131231331;
        public static int titleLayout = 2131231333;
        public static int titleTextView = 2131231334;
        public static int topLineLayout = 2131231343;
        public static int valueLayout = 2131231368;
        public static int valueTextView = 2131231369;

        private id() {
        }
    }

    public static final class layout {
        public static int jie_bus_layout_search_route_keyboard = 2131427378;
        public static int jie_bus_layout_table_list_item = 2131427379;

        private layout() {
        }
    }

    public static final class string {
        public static int defaultBusCity = 2131820620;

        private string() {
        }
    }
}
