/*
 * Names the extras that launchFullscreen puts on its intent for FullscreenActivity.
 */
package com.welsalin.ad;

/**
 * Keys for intent extras.
 */
class ExtraKeys {
    public static String EXTRA_PACKAGE = "extra_pkg";
    public static String EXTRA_VIDEO_URL = "extra_video_url";
    public static String EXTRA_FORMAT = "extra_format";
}
