package music.technostore.mp3player.youtube.activity;

import android.os.Bundle;
import android.view.MenuItem;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseThemedActivity;
import music.technostore.mp3player.youtube.fragment.QueueFragment;

/**
 * The online play queue on its own screen (the player's queue button): hosts the youtube
 * QueueFragment.
 */
public class YoutubeQueueActivity extends BaseThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_container, new QueueFragment(), QueueFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen (the activity is asked before the fragment).
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
