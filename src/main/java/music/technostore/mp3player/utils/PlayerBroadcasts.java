/*
 * Bridges player broadcasts into static fields that other code reads: registerReceivers subscribes
 * once to seven player actions, copies the song id, the playing flag and the song from metachanged
 * and playstatechanged extras, and passes every received intent on to intentSubject. It handles
 * the player_type_change action in two subscriptions, one that tears down or hands over the
 * YouTube player and moves a running sleep timer, and one that resets a non-zero player type to 0
 * and re-sends the action locally. It also runs each PlayerEvent that eventSubject delivers.
 */
package music.technostore.mp3player.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.events.PlayerEvent;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

public class PlayerBroadcasts {
    /**
     * Makes registerReceivers a one-time call; it is set only after every subscription has been
     * made.
     */
    private static boolean registered;

    public static final Map<Long, Long> durationCache = new HashMap<>();

    /**
     * Integer.MIN_VALUE until the first meta or play-state broadcast with extras; afterwards it
     * holds the long id extra cast to int, which keeps only the low 32 bits.
     */
    public static int currentSongId = Integer.MIN_VALUE;
    public static boolean isPlaying = false;
    public static Song currentSong;
    /**
     * Receives an (id, playing) pair each time a meta or play-state broadcast carries extras.
     */
    public static a.b.j.b_2<android.support.v4.g.j<Integer, Boolean>> playStateSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<Intent> intentSubject = a.b.j.b_2.a();
    /**
     * Receives the song parcelled into a meta or play-state broadcast; broadcasts without a song
     * leave it and currentSong unchanged.
     */
    public static a.b.j.a_2<Song> songSubject = a.b.j.a_2.a();
    public static a.b.j.b_2<Float> volumeSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<android.support.v4.util.Pair<Boolean, Boolean>> flagsSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<AdPlacement> dataSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<PlayerEvent> eventSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<Boolean> shuffleSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<Boolean> repeatSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<Boolean> loadingSubject = a.b.j.b_2.a();

    /**
     * The first type-change handler returns without acting while this is false.
     */
    public static boolean playerTypeHandlingEnabled;
    /**
     * Set true on each queuereloaded broadcast and never cleared in this class.
     */
    public static boolean queueReloaded;

    public static int queueSize;
    public static int currentIndex;
    public static String currentKey;
    public static List<String> pendingPaths;

    @SuppressLint("CheckResult")
    public static void registerReceivers() {
        if (registered)
            return;

        // Seven actions share one subscription; the handler treats metachanged and
        // playstatechanged alike, handles queuereloaded on its own, and passes all seven to
        // intentSubject.
        IntentFilter iF = new IntentFilter();
        iF.addAction("music.technostore.mp3player.playstatechanged");
        iF.addAction("music.technostore.mp3player.metachanged");
        iF.addAction("music.technostore.mp3player.refresh");
        iF.addAction("music.technostore.mp3player.playlistchanged");
        iF.addAction("music.technostore.mp3player.trackerror");
        iF.addAction("music.technostore.mp3player.queuechanged");
        iF.addAction("music.technostore.mp3player.queuereloaded");

        final Context context = ContextHolder.getInstance().getContext();

        // BackpressureStrategy.LATEST keeps only the newest pending broadcast when handling falls
        // behind, so a burst of play-state changes may be seen as just its last one.
        com.cantrowitz.rxbroadcast.f.a(ContextHolder.getInstance().getContext(), iF)
                .a(io.reactivex.BackpressureStrategy.LATEST)
                .a(AndroidSchedulers.mainThread())
                .a(intent -> {
                    String action = intent.getAction();
                    final Bundle extras = intent.getExtras();

                    if ("music.technostore.mp3player.metachanged".equals(action) ||
                            "music.technostore.mp3player.playstatechanged".equals(action)) {
                        if (extras != null) {
                            // The id update and the song update are wrapped as two separate tasks,
                            // each with its own error callback, so a failure in one is printed and
                            // the other still runs.
                            a.b.b_2.a(() -> {
                                currentSongId = (int) extras.getLong("id");
                                isPlaying = extras.getBoolean("playing");
                                android.support.v4.g.j<Integer, Boolean> data = android.support.v4.g.j.a(currentSongId, isPlaying);
                                playStateSubject.a_(data);
                            })
                                    .b(AndroidSchedulers.mainThread())
                                    .a(() -> {
                                    }, e -> {
                                        ThrowableExtension.printStackTrace(e);
                                    });

                            a.b.b_2.a(() -> {
                                // A broadcast without a song extra ends this task early.
                                Song song = extras.getParcelable("song");
                                if (song == null)
                                    return;

                                currentSong = song;
                                songSubject.a_(song);
                            })
                                    .b(AndroidSchedulers.mainThread())
                                    .a(() -> {
                                    }, ThrowableExtension::printStackTrace);
                        }
                    } else if ("music.technostore.mp3player.queuereloaded".equals(action)) {
                        queueReloaded = true;
                        // Only player type 0 passes the reload on to PlaybackController;
                        // queueReloaded is set for every type.
                        if (AppPreferences.getInstance(context).getPlayerType() == 0) {
                            BackgroundExecutor.execute(PlaybackController::onQueueReloaded);
                        }
                    }

                    // Reached for every filtered action, after the action-specific handling above.
                    intentSubject.a_(intent);

                }, e -> {
                    Logger.error("Session", "PlayerPresenter: Error sending broadcast", e);
                });

        com.cantrowitz.rxbroadcast.f.b(context, new IntentFilter("music.technostore.mp3player.player_type_change"))
                .a(AndroidSchedulers.mainThread())
                .a(intent -> {
                    if (!playerTypeHandlingEnabled)
                        return;

                    // Type 0: hides the YouTube player view if it is showing, stops the
                    // power-saving service, releases the YouTube player, then moves a running
                    // sleep timer over to PlaybackController.
                    if (AppPreferences.getInstance(context).getPlayerType() == 0) {
                        if (YoutubePlayerManager.getInstance().getPlayerView(context).isShowing()) {
                            YoutubePlayerManager.getInstance().getPlayerView(context).hide();
                        }
                        PowerSavingHelper.stopPowerSavingService(context);
                        YoutubePlayerManager.getInstance().release();

                        if (SleepTimer.getInstance().isRunning()) {
                            SleepTimer.getInstance().getCountdown()
                                    .b(-1L)
                                    .a(Schedulers.single())
                                    .a(rem -> {
                                        // The remaining seconds become milliseconds for
                                        // PlaybackController, e.g. 90 becomes 90000, and the local
                                        // timer is restarted at 3 seconds.
                                        PlaybackController.setSleepTimer(rem * 1000L);
                                        SleepTimer.getInstance().start(3, false);
                                    }, ThrowableExtension::printStackTrace);
                        }
                    } else {
                        // Any other type: reads PlaybackController's remaining sleep time,
                        // broadcasts the app's stop action, and hands the remaining time to the
                        // callback below.
                        a.b.u.b(() -> {
                            long rem = PlaybackController.getSleepTimerRemaining();
                            Intent veryfyPlayersIntent = new Intent("music.technostore.mp3player.stop");
                            // setPackage limits delivery to receivers inside this app.
                            veryfyPlayersIntent.setPackage(context.getPackageName());
                            context.sendBroadcast(veryfyPlayersIntent);
                            return rem;
                        })
                                .b(Schedulers.io())
                                .a(rem -> {
                                    // Integer division by 1000 turns 90500 ms into 90 seconds;
                                    // anything under 1000 ms gives 0, so no timer is started.
                                    int timerSeconds = (int) (rem / 1000);
                                    if (timerSeconds > 0) {
                                        SleepTimer.getInstance().start(timerSeconds, false);
                                    }
                                }, ThrowableExtension::printStackTrace);
                    }
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                });

        com.cantrowitz.rxbroadcast.f.a(context, new IntentFilter("music.technostore.mp3player.player_type_change"))
                .a(Schedulers.newThread())
                .a(intent -> {
                    // Resets a non-zero type to 0 and re-sends the action through
                    // LocalBroadcastManager; if that broadcast reaches this handler again, the
                    // stored type is already 0 and nothing more happens.
                    if (AppPreferences.getInstance(context).getPlayerType() != 0) {
                        AppPreferences.getInstance(context).setPlayerType(0);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("music.technostore.mp3player.player_type_change"));
                    }
                }, (a.b.e.f<Throwable>) ThrowableExtension::printStackTrace);

        // Posted requests (a DeleteSongsTask, say) run on the main thread.
        eventSubject.a(AndroidSchedulers.mainThread())
                .a(PlayerEvent::run, e -> Logger.error("Session", "PlayerEvent failed", e));

        registered = true;
    }
}
