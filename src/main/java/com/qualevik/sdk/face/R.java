package com.qualevik.sdk.face;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int background = 2131230847;
        public static final int ic_launcher = 2131230926;
        public static final int mask = 2131230962;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951688;
        public static final int module_not_found = 2131951969;
        public static final int recognizer_initialize_failed = 2131952068;
        public static final int recognizer_initialize_failed_message = 2131952069;
        private string() {
        }
    }
}
