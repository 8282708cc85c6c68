package com.telrevo.psplugin;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}

        public static final int button_exit = 0x7f080064;
        public static final int button_exit_pressed = 0x7f080065;
    }

    public static final class xml {
        private xml() {}

        public static final int provider_paths = 0x7f130006;
    }
}
