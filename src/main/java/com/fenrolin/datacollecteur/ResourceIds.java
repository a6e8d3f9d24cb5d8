/*
 * Holds integer resource identifiers, grouped into nested classes by resource kind. Every class
 * has a private constructor, so none can be instantiated.
 */
package com.fenrolin.datacollecteur;

public final class ResourceIds {
    private ResourceIds() {}

    public static final class drawable {
        private drawable() {}

        /**
         * These fields are static but not final, so code can reassign them at runtime.
         */
        public static int launch_background = 0x7f07009a;
    }

    public static final class color {
    private color() {}

        public static int ic_launcher_background = 0x7f05006e;
    }

    public static final class style {
    private style() {}

        public static int LaunchTheme = 0x7f120125;
        public static int NormalTheme = 0x7f12013a;
        public static int UCropTheme = 0x7f120301;
    }

    public static final class mipmap {
    private mipmap() {}

        public static int launcher_icon = 0x7f0e0004;
        public static int ic_launcher = 0x7f0e0001;
    }
}
