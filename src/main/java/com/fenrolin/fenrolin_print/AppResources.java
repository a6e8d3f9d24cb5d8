/*
 * Holds fixed layout and view id numbers that PrintContentXml uses to inflate the label page and
 * find its views; private constructors stop any of these classes from being instantiated.
 */
package com.fenrolin.fenrolin_print;

/**
 * 代替R文件
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class layout {
        public static int page = 2131427439;

        private layout() {
        }
    }

    public static final class id {
        public static int iv_scan = 2131230954;
        public static int tv_code = 2131231228;
        public static int tv_name = 2131231229;
        public static int tv_price = 2131231230;
        public static int tv_remark = 2131231231;

        private id() {
        }
    }
}
