package com.melleria.base;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755083;
    }

    public static final class color {
        private color() {
        }

        public static final int purple_200 = 2131099799;
        public static final int purple_500 = 2131099800;
        public static final int purple_700 = 2131099801;
        public static final int teal_200 = 2131099815;
        public static final int teal_700 = 2131099816;
        public static final int black = 2131099695;
        public static final int white = 2131099846;

    }

}
