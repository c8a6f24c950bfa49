/*
 * Reads the promoted package, video address and ad format from its starting intent, loops the
 * video, and hands the install and close taps back to WelsaLinAds with that format. The format
 * extra must hold an AdFormat constant name, since valueOf fails for any other string or a missing
 * extra.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.welsalin.parking3d.R;

/**
 * The in-house promotion: plays the promoted app's video; the call-to-action opens its store page
 * and close ends the promotion.
 */
public class FullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        String packageName = getIntent().getStringExtra(ExtraKeys.EXTRA_PACKAGE);
        String videoUrl = getIntent().getStringExtra(ExtraKeys.EXTRA_VIDEO_URL);
        AdFormat format = AdFormat.valueOf(getIntent().getStringExtra(ExtraKeys.EXTRA_FORMAT));

        VideoView video = findViewById(R.id.promo_video);
        // Looping is set once the player is prepared, so the video repeats until the user closes.
        video.setOnPreparedListener(player -> player.setLooping(true));
        video.setVideoURI(Uri.parse(videoUrl));
        video.start();

        findViewById(R.id.promo_install).setOnClickListener(v -> WelsaLinAds.openStore(this, format, packageName));
        findViewById(R.id.promo_close).setOnClickListener(v -> {
            // The close is reported before finish, so WelsaLinAds gets it with this activity.
            WelsaLinAds.onAdClosed(this, format);
            finish();
        });
    }
}
