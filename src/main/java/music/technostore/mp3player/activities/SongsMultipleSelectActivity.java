package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.view.Menu;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.SongsMultipleSelectFragment;

/**
 * Hosts SongsMultipleSelectFragment for the source Navigator.openMultipleSelect passes under
 * "ArgSource" (an Album, Artist or Folder; none for the whole library).
 */
public class SongsMultipleSelectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_container,
                            SongsMultipleSelectFragment.newInstance(getIntent().getSerializableExtra("ArgSource")))
                    .commit();
        }
    }

    /**
     * No search or ads items on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
