package com.welsalin.ad;

/**
 * One promoted app: its package and the video that advertises it.
 */
class PromoItem {
    private final String packageName;
    private final String videoUrl;

    PromoItem(String packageName, String videoUrl) {
        this.packageName = packageName;
        this.videoUrl = videoUrl;
    }

    String getPackageName() {
        return packageName;
    }

    String getVideoUrl() {
        return videoUrl;
    }
}
