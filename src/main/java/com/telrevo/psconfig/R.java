package com.telrevo.psconfig;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f060035;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_stat_ic_notification = 0x7f080094;
    }

    public static final class string {
        private string() {}

        public static final int admob_app_id = 0x7f100031;
        public static final int app_name = 0x7f100033;
        public static final int ps_game_name = 0x7f10008f;
    }
}
