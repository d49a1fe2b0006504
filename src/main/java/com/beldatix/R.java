package com.beldatix;

public final class R {
    public static final class id {
        public static final int media_player_layout = 0x7f070059;
        public static final int close_button = 0x7f070033;
        public static final int video_display = 0x7f070098;
    }

    public static final class layout {
        public static final int media_player_layout = 0x7f09001e;
    }
}
