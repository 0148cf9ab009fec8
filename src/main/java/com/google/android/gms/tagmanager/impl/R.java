package com.google.android.gms.tagmanager.impl;

public final class R {
    private R() {}

    public static final class string {
        public static final int tagmanager_preview_dialog_button = 2132017966;
        public static final int tagmanager_preview_dialog_message = 2132017967;
        public static final int tagmanager_preview_dialog_title = 2132017968;
        private string() {}
    }
}
