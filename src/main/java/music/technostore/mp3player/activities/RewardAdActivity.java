/*
 * Reads the skin id once, then ends at once with a toast if ads are switched off. Otherwise it
 * builds a RewardedVideo whose listener drives the screen: onLoaded swaps the status view for the
 * ad view, onRewarded records the unlock and sets rewarded, and onClosed toasts from that flag and
 * finishes. The close button and back both go through closeVideo, and onDestroy releases the
 * video.
 */
package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zjsoft.baseadlib.RewardedVideo;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdSwitch;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * Rewarded video for a premium skin: the skin whose id the theme chooser left in
 * PlayerBroadcasts.currentIndex is unlocked (AppPreferences.unlockSkinPremium) only when the ad
 * network reports the video watched. Closing it, or back, ends the screen.
 */
public class RewardAdActivity extends AppCompatActivity {

    private int themeId;
    private RewardedVideo video;
    private boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied at creation, so a later change to the shared field does not change which skin
        // gets unlocked.
        themeId = PlayerBroadcasts.currentIndex;

        if (AdSwitch.getInstance().isDisabled(this)) {
            Toast.makeText(this, R.string.ads_reward_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            // Returning before the video is built leaves video null, so onDestroy skips destroy.
            return;
        }

        setContentView(R.layout.activity_reward_ad);
        Analytics2.logEvent(this, "激励视频", "皮肤/" + themeId);

        final ViewGroup container = (ViewGroup) findViewById(R.id.reward_ad_container);
        final View status = findViewById(R.id.reward_ad_status);
        findViewById(R.id.reward_ad_close).setOnClickListener(v -> closeVideo());

        video = new RewardedVideo(this, new RewardedVideo.Listener() {
            @Override
            public void onLoaded(View view) {
                status.setVisibility(View.GONE);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onRewarded() {
                // onClosed reads this flag; closing before this callback leaves it false, and the
                // toast says the reward was not earned.
                rewarded = true;
                AppPreferences.getInstance(RewardAdActivity.this).unlockSkinPremium(themeId);
                Analytics2.logEvent(RewardAdActivity.this, "激励视频", "解锁/" + themeId);
            }

            @Override
            public void onClosed() {
                Toast.makeText(RewardAdActivity.this,
                        rewarded ? R.string.ads_reward_unlocked : R.string.ads_reward_not_earned,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void closeVideo() {
        // Once the video exists, closing goes through it, so onClosed shows the result toast and
        // finishes; without a video the screen just finishes.
        if (video != null) {
            video.close();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through closeVideo instead of super, so the outcome toast still appears.
        closeVideo();
    }

    @Override
    protected void onDestroy() {
        if (video != null) {
            video.destroy();
        }
        super.onDestroy();
    }
}
