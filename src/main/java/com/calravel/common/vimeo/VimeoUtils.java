/*
 * Builds a Vimeo player page URL by appending an id to a fixed prefix.
 */
package com.calravel.common.vimeo;

import androidx.annotation.NonNull;

public class VimeoUtils {
    public static final String VIMEO_PLAYER_PATH = "https://player.vimeo.com/video/";

    @NonNull
    public static String makeVimeoPlayerUrl(@NonNull String id) {
        return VIMEO_PLAYER_PATH + id;
    }
}
