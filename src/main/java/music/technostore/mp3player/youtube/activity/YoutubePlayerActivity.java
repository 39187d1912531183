package music.technostore.mp3player.youtube.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseThemedActivity;
import music.technostore.mp3player.utils.ActivityLifecycleHelper;
import music.technostore.mp3player.youtube.fragment.MiniPlayerFragment;

/**
 * The online player screen: hosts MiniPlayerFragment, which puts FullScreenPlayerFragment in its
 * place (back stack) for the full-screen video. While it is in front, the player is in the
 * foreground for ActivityLifecycleHelper (the background player steps aside).
 * <p>
 * With Extra_Player_Type 1 it is the power-saving player: the same screen at the lowest
 * brightness, kept on.
 */
public class YoutubePlayerActivity extends BaseThemedActivity {

    public static final String EXTRA_PLAYER_TYPE = "Extra_Player_Type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_activity_player);
        if (getIntent().getIntExtra(EXTRA_PLAYER_TYPE, 0) == 1) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 0.01f;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MiniPlayerFragment.newInstance(),
                            MiniPlayerFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.getInstance().onPlayerResumed();
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.getInstance().onPlayerPaused();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow: leaves the full screen, else the player.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
