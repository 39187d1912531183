/*
 * Binds the activity to the playback service once storage access allows it, and passes player
 * events on to registered FragmentVisibilityListener objects. Events come by two routes that feed
 * the same fan-out methods: the PlayerBroadcasts intent subscription started in onCreate, and
 * Bundle messages that the ServiceHandler delivers to handleMessage. serviceToken records the
 * binding: bindPlayerService and unbindPlayerService check it so that repeated calls from
 * onCreate, onResume, onServiceDisconnected and onDestroy bind and unbind at most once. It also
 * handles the shared menu, turns sliding-panel positions into volume values, and releases cached
 * memory when the system runs low.
 */
package music.technostore.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import android.widget.Toast;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.ads.ThemeEvents;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.helpers.ServiceHandler;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.permission.PermissionChecker;
import music.technostore.mp3player.slidinguppanel.SlidingUpPanelLayout;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;

public class BaseActivity extends BaseThemedActivity
        implements ServiceConnection,
        ServiceHandler.Callback,
        FragmentVisibilityListener {

    /**
     * Non-null only between a bind request and the matching unbind; the null checks in
     * bindPlayerService and unbindPlayerService depend on this.
     */
    private PlaybackController.ServiceToken serviceToken;

    /**
     * Wraps handler, so any Message sent through this Messenger is queued on handler and reaches
     * handleMessage.
     */
    private Messenger serviceMessenger;
    /**
     * Receives every event that the fan-out methods forward; addListener keeps null and the
     * activity itself out of this list.
     */
    private final ArrayList<FragmentVisibilityListener> listeners = new ArrayList<FragmentVisibilityListener>();
    /**
     * Stays null until onCreate reaches its setup steps, and sendDelayedMessage checks for that.
     */
    private ServiceHandler<BaseActivity> handler = null;

    /**
     * Holds the broadcast subscription so that onDestroy can dispose of it with the other
     * resources.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On devices with runtime permissions, binding waits for read-storage access; older
        // devices bind at once.
        if (DeviceUtils.hasRuntimePermissions()) {
            boolean hasReadStoragePermission = PermissionChecker.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            if (hasReadStoragePermission) {
                bindPlayerService();
            } else if (savedInstanceState != null) {  //this is if we are recreating itself
                Log.d("BaseActivity", "restart activity due to recreate without permission");
                finish();
                startActivity(new Intent(this, MainActivity.class));
                return;
            }
        } else {
            bindPlayerService();
        }
        handler = new ServiceHandler<>(this);
        serviceMessenger = new Messenger(handler);
        subscribeToPlayerEvents();
    }


    protected void bindPlayerService() {
        if (serviceToken == null)
            serviceToken = PlaybackController.bindToService(this, this);
    }

    private void subscribeToPlayerEvents() {
        PlayerBroadcasts.registerReceivers();
        subscriptions.add(
                PlayerBroadcasts.intentSubject
                        .a(AndroidSchedulers.mainThread())
                        .a(intent -> {
                            // Both metachanged and playstatechanged map to onMetaChanged. A
                            // trackerror builds a short toast from the trackname extra, and any
                            // other action is ignored.
                            String action = intent.getAction();
                            Log.d("BaseActivity", "receive action:" + action);
                            if (action.equals("music.technostore.mp3player.metachanged") ||
                                    action.equals("music.technostore.mp3player.playstatechanged"))
                                onMetaChanged();
                            else if (action.equals("music.technostore.mp3player.refresh"))
                                onRefresh();
                            else if (action.equals("music.technostore.mp3player.playlistchanged"))
                                onPlaylistChanged();
                            else if (action.equals("music.technostore.mp3player.trackerror")) {
                                final String errorMsg = getString(R.string.error_playing_track, intent.getStringExtra("trackname"));
                                CustomToast.makeText(this, errorMsg, false, Toast.LENGTH_SHORT).show2();
                            }
                        }, e -> {
                            // Errors are only logged; under RxJava rules the subscription ends
                            // after an error, so later broadcasts are no longer handled.
                            Logger.error("BaseActivity", "PlayerPresenter: Error sending broadcast", e);
                        }));
    }

    /**
     * Queues msg on handler for later delivery to handleMessage. If handler is still null, msg
     * goes back to the pool with recycle(), so callers must not touch msg after this call.
     */
    public void sendDelayedMessage(Message msg, long delayMs) {
        if (handler != null)
            handler.sendMessageDelayed(msg, delayMs);
        else {
            msg.recycle();
            Log.d("BaseActivity", "msg dropped");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from newBase because the activity has no base context of its own
        // yet; the wrapped context then applies that locale to every resource lookup.
        int language = AppPreferences.getInstance(newBase).getLanguage();
        super.attachBaseContext(LocaleWrapper.wrap(newBase, language));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the runtime class name, so each subclass is reported as its own screen.
        Analytics.trackScreen(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks permission again on each resume so that access granted while the activity was
        // paused leads to a bind here.
        if (PermissionHelper.hasStoragePermission(this))
            bindPlayerService();
        // Posts a listener refresh 100 ms after resume on the handler created in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMetaChanged();
            }
        }, 100);
    }

    @Override
    public void onServiceConnected(ComponentName classname, IBinder service) {
        // Listeners first refresh their metadata and then get onPlayerConnected.
        onMetaChanged();
        onPlayerConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        // Clears the token so that the next onResume can bind again.
        unbindPlayerService();
    }

    @Override
    public void onPlayerConnected() {
        //inform listeners
        for (FragmentVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onPlayerConnected();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds, disposes of the subscription and empties the listener list before the framework
        // destroy step, so no event reaches a listener after this point.
        unbindPlayerService();
        subscriptions.clear();
        listeners.clear();
        super.onDestroy();
        DeviceUtils.release();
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

    /**
     * Throws when given this activity, because each fan-out method loops over the list and would
     * call itself without end; subclasses override the callbacks instead. Null is ignored, and
     * adding a listener twice makes it receive each event twice.
     */
    public void addListener(FragmentVisibilityListener listener) {
        if (listener == this)
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * calls.
     */
    public void removeListener(FragmentVisibilityListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        com.afollestad.appthemeengine.a_2.a(this, a(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Search logs an analytics event and then opens search; the home button acts as back.
        switch (id) {
            case R.id.action_search:
                Analytics2.logEvent(this, "首页", "Search");
                Navigator.openSearch(this);
                return true;
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String a() {
        return ThemeHelper.getThemeKey(this);
    }

    public void setupPanelListener(SlidingUpPanelLayout mLayout) {
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Inverts the slide offset: an offset of 0.25 gives 0.75. Collapsed and expanded
                // states pass the end values 1.0 and 0.0.
                final float volume = 1 - slideOffset;
                PlayerBroadcasts.volumeSubject.a_(volume);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                PlayerBroadcasts.volumeSubject.a_(1.0F);
            }

            @Override
            public void onPanelExpanded(View panel) {
                PlayerBroadcasts.volumeSubject.a_(0.0F);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles only what == 256 and expects obj to be a Bundle holding MSG_ACTION_WHAT. The
        // action mapping matches the broadcast route, so both routes update listeners the same
        // way.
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

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.b.a.g_2.a(this).a();
        // Each ad manager and ThemeEvents is asked to trim the memory it holds for this activity.
        AdManager2.getInstance().trimMemory(this);
        AdManager.getInstance().trimMemory(this);
        ThemeEvents.getInstance().trimMemory(this);
    }
}
