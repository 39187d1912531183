/*
 * Works like BaseActivity but on a plain AppCompatActivity without the theme setup, and it does
 * not open without storage permission: it redirects to MainActivity instead. Events reach it only
 * through handleMessage on the ServiceHandler, since no broadcast subscription is made.
 * serviceToken, null-checked in bindPlayerService and unbindPlayerService, prevents double binding
 * and double unbinding between onCreate, onResume and onDestroy.
 */
package music.technostore.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import android.widget.Toast;
import java.util.ArrayList;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.helpers.ServiceHandler;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.ScanBlocklist;

public class BaseNoThemeActivity extends AppCompatActivity
        implements ServiceConnection,
        ServiceHandler.Callback,
        FragmentVisibilityListener
 {

    /**
     * Non-null while a bind is outstanding; checked before binding and unbinding.
     */
    private PlaybackController.ServiceToken serviceToken;

    /**
     * Target list for the three fan-out methods; it is emptied in onDestroy.
     */
    private final ArrayList<FragmentVisibilityListener> listeners = new ArrayList<FragmentVisibilityListener>();
    /**
     * Left null when onCreate returns early because permission is missing.
     */
    private ServiceHandler<BaseNoThemeActivity> handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission the activity finishes, starts MainActivity and returns before binding
        // or creating handler.
        if (!PermissionHelper.hasStoragePermission(this)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        bindPlayerService();
        handler = new ServiceHandler<>(this);
        // Volume keys adjust the music stream unless ScanBlocklist is active.
        if (!ScanBlocklist.isActive())
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void bindPlayerService() {
        if (serviceToken == null)
            serviceToken = PlaybackController.bindToService(this, this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale comes from newBase because the activity context is not attached yet.
        int language = AppPreferences.getInstance(newBase).getLanguage();
        super.attachBaseContext(LocaleWrapper.wrap(newBase, language));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports each subclass under its own runtime class name.
        Analytics.trackScreen(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds on resume if permission was granted after creation; the null check stops a second
        // bind.
        if (PermissionHelper.hasStoragePermission(this))
            bindPlayerService();
        // Refreshes listeners right away, unlike BaseActivity, which waits 100 ms.
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(ComponentName classname, IBinder service) {
        // Only refreshes metadata; onPlayerConnected is empty here.
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
    }

    @Override
    public void onPlayerConnected() {

    }

    @Override
    protected void onDestroy() {
        // Unbinds and empties the listener list before the framework destroy step, so callbacks
        // that arrive later find no listeners.
        unbindPlayerService();
        listeners.clear();
        super.onDestroy();
    }

    private void unbindPlayerService() {
        if (serviceToken != null) {
            PlaybackController.unbindFromService(serviceToken);
            serviceToken = null;
        }
    }

    @Override
    public void onMetaChanged() {
        for (FragmentVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for (FragmentVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (FragmentVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Search opens the search screen; the home button acts as back.
        switch (id) {
            case R.id.action_search:
                Navigator.openSearch(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 256 is handled. obj must be a Bundle holding MSG_ACTION_WHAT, and
        // playstatechanged is treated like metachanged.
        if (msg.what == 256) {
            Bundle data = (Bundle) msg.obj;
            String action = data.getString("MSG_ACTION_WHAT");
            switch (action) {
                case "music.technostore.mp3player.metachanged":
                    onMetaChanged();
                    break;
                case "music.technostore.mp3player.refresh":
                    onRefresh();
                    break;
                case "music.technostore.mp3player.playlistchanged":
                    onPlaylistChanged();
                    break;
                case "music.technostore.mp3player.playstatechanged":
                    onMetaChanged();
                    break;
                case "music.technostore.mp3player.trackerror":
                    CustomToast.makeText(this, getString(R.string.error_playing_track, data.getString("trackname")), false, Toast.LENGTH_SHORT).show2();
                    break;
            }
        }
    }
}
