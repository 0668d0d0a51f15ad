package lt.cyvania.utils;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02005b;
    }
    public static final class string {
        public static final int app_name=0x7f06003d;
    }
    public static final class style {
        /**
         * Basic theme to use as base theme
         */
        public static final int AppBaseTheme=0x7f080000;

        /**
         * Application theme
         */
        public static final int AppTheme=0x7f080002;

    }
}
