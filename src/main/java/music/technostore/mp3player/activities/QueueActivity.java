package music.technostore.mp3player.activities;

import android.os.Bundle;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.QueueFragment;

/**
 * The play queue on its own screen (widget and now-playing queue buttons): hosts QueueFragment.
 */
public class QueueActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_container);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_container, new QueueFragment(), QueueFragment.class.getSimpleName())
                    .commit();
        }
    }
}
