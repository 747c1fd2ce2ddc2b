package com.valtavo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int lolipop_icon=0x7f020001;
        public static int normal_icon=0x7f020002;
    }
    public static final class id {
        public static int icon=0x7f060000;
        public static int text=0x7f060003;
        public static int time=0x7f060001;
        public static int title=0x7f060002;
    }
    public static final class layout {
        public static int row=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050001;
        public static int AppTheme=0x7f050000;
    }
}
