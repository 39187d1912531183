/*
 * Keeps the queue of online videos: the item list, the current index, the loop mode and the
 * history of ids already played. It moves that index when a video ends, on next/previous, and when
 * items are reordered or removed. Each move ends in playWhenReady, which runs the ready callback
 * at once if YoutubePlayerManager reports its cover hidden, and otherwise retries on the
 * main-thread handler every 400 ms. Shuffle picks draw on remainingItems, which is built from
 * items and playedIds, and playedIds is cleared once that list comes back empty. markPlayed grows
 * the history and records each newly played item on an io scheduler.
 */
package music.technostore.mp3player.youtube.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.a.a.i;
import com.a.a.j;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.database.PlayerStorage;
import music.technostore.mp3player.youtube.model.VideoItem;

/**
 * Shared single instance reached through getInstance; the navigation methods do nothing while
 * position is -1 or the list is empty.
 */
class PlaylistManager {
    private static final String TAG = "YTPC";
    private static PlaylistManager instance;
    private List<VideoItem> items = new ArrayList<>();
    /**
     * -1 means no current item. getCurrentItem also resets it to -1 when it has fallen outside the
     * list.
     */
    private int position = -1;
    // Loop modes: 0 = loop all, 1 = shuffle, 2 = in order, 3 = repeat current video
    private int loopMode = 2;
    /**
     * Bound to the main looper, so playWhenReady retries and the ready callback they trigger run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context = null;
    /**
     * Installed by YoutubePlayerManager.getPlaylistManager and cleared by its release;
     * playWhenReady runs it once the player is ready.
     */
    private Runnable readyCallback;
    /**
     * Ids in the order they were first marked played; shuffle-mode playPrevious walks this list
     * backward.
     */
    private List<String> playedIds = new ArrayList<>();
    private PlayerStorage storage = ComponentRegistry.getInstance().getPlayerStorage();
    private float volume;

    private PlaylistManager() {
    }

    private void noop() {
    }

    /**
     * A null context never creates the instance, so the first call must pass one or it returns
     * null. Each later non-null context replaces the stored one.
     */
    public synchronized static PlaylistManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PlaylistManager();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Mode 3 matches no case, so position stays unchanged and the same item is played again.
     * Example with 3 items at position 2: order mode logs the end of the queue and returns without
     * playing, while loop-all computes 3, which is at least the size, so it wraps to 0.
     */
    public void onVideoEnded(boolean fromRemote) {
        if (position == -1 || items.size() == 0) {
            return;
        }
        switch (loopMode) {
            case 2:
                Log.d(TAG, "Video end with loop mode[Order]");
                if (position < items.size() - 1) {
                    position += 1;
                } else {
                    Log.d(TAG, "playlist queue end");
                    return;
                }
                break;
            case 0:
                Log.d(TAG, "Video end with loop mode[Loop all]");
                position += 1;
                if (position >= items.size()) {
                    position = 0;
                }
                break;
            case 1:
                Log.d(TAG, "Video end with loop mode[Shuffle all]");
                List<VideoItem> remainingItems = j.a(items).a((com.a.a.a.j<VideoItem>) item -> j.a(playedIds).d((com.a.a.a.j<String>) id -> id.equals(item.getId()))).c();
                if (remainingItems.isEmpty()) {
                    playedIds.clear();
                    Log.d(TAG, "All played, shuffle again");
                    // After the history is cleared, any index may be picked, including the item
                    // that just ended.
                    position = new Random().nextInt(items.size());
                } else {
                    Collections.shuffle(remainingItems);
                    // indexOf returns the first equal item, so a duplicate entry always resolves
                    // to its earliest position.
                    position = items.indexOf(remainingItems.get(0));
                }
                break;
        }
        Log.d(TAG, "Video end, next position is:" + position);
        playWhenReady();
    }

    /**
     * Unlike onVideoEnded, every non-shuffle mode steps back here and wraps around. Example with 4
     * items at position 0: the new position is 3.
     */
    public void playPrevious() {
        if (position == -1 || items.size() == 0) {
            return;
        }
        noop();
        switch (loopMode) {
            case 0:
            case 2:
            case 3:
                if (position <= 0) {
                    position = items.size() - 1;
                } else {
                    position -= 1;
                }
                break;
            case 1:
                /*
            	If any are played : play the played list queue backward
            	If play all reset queue: remove all played videoIds, and shuffle again
            	*/
                if (playedIds.size() > 0) {
                    VideoItem currentVideo = getCurrentItem();
                    String previousId = null;
                    // The previous id is the one recorded just before the current item's id. When
                    // the current id is first in the history or not in it at all, previousId stays
                    // null and a random pick is made instead.
                    if (playedIds.contains(currentVideo.getId())) {
                        int idx = playedIds.indexOf(currentVideo.getId());
                        if (idx > 0) {
                            previousId = playedIds.get(idx - 1);
                        }
                    }
                    if (previousId != null) {
                        String targetId = previousId;
                        // Looks up the queue index whose item carries the previous id. When that
                        // lookup gives no index, position falls back to the first item.
                        i idx = com.a.a.e_2.a(0, items.size()).a(index -> items.get(index).getId().equals(targetId)).b();
                        if (idx.c()) {
                            position = idx.b();
                        } else {
                            position = 0;
                        }
                    } else {
                        pickRandomUnplayed();
                    }
                } else {
                    pickRandomUnplayed();
                }
                break;
        }
        Log.d(TAG, "Play previous, next position is:" + position);
        playWhenReady();
    }

    /**
     * When remainingItems is empty, the history is cleared first. With an empty history, the index
     * is drawn at random from the whole queue. Otherwise the first entry of the shuffled
     * remainingItems becomes current.
     */
    private void pickRandomUnplayed() {
        List<VideoItem> remainingItems = j.a(items).a((com.a.a.a.j<VideoItem>) item -> j.a(playedIds).d((com.a.a.a.j<String>) id -> id.equals(item.getId()))).c();
        if (remainingItems.isEmpty()) {
            playedIds.clear();
            Log.d(TAG, "All played, shuffle again");
        }
        if (playedIds.size() == 0) {
            position = new Random().nextInt(items.size());
        } else {
            Collections.shuffle(remainingItems);
            position = items.indexOf(remainingItems.get(0));
        }
    }

    /**
     * Unlike onVideoEnded, order and repeat-one modes also advance here and wrap from the last
     * item to 0.
     */
    public void playNext() {
        if (position == -1 || items.size() == 0) {
            return;
        }
        noop();
        switch (loopMode) {
            case 0:
            case 2:
            case 3:
                if (position < items.size() - 1) {
                    position += 1;
                } else {
                    position = 0;
                }
                break;
            case 1:
                pickRandomUnplayed();
                break;
        }
        Log.d(TAG, "Play next, next position is:" + position);
        playWhenReady();
    }

    public void onPlaybackEnded() {
        onVideoEnded(false);
    }

    public VideoItem getCurrentItem() {
        if (position != -1 && position < items.size()) {
            return items.get(position);
        }
        position = -1;
        return null;
    }

    /**
     * Switches the player type from 0 to 1 and broadcasts the change first. A list that is not
     * equal to the current one replaces it by copying its items, clears the history and always
     * plays. An equal list plays only when autoPlay is requested or start differs from the current
     * position. Example: equal list, position 2, start 2, autoPlay false means nothing changes.
     */
    public void setQueue(List<VideoItem> videoItems, int start, boolean autoPlay) {
        Context ctx = ContextHolder.getInstance().getContext();
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        if (prefs.getPlayerType() == 0) {
            prefs.setPlayerType(1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("music.technostore.mp3player.player_type_change"));
        }
        if (!items.equals(videoItems)) {
            items.clear();
            items.addAll(videoItems);
            playedIds.clear();
            position = start;
            autoPlay = true;
        } else {
            if (autoPlay || position != start) {
                position = start;
                autoPlay = true;
            }
        }
        if (autoPlay) {
            playWhenReady();
        }
    }

    public void setReadyCallback(Runnable callback) {
        this.readyCallback = callback;
    }

    public int getPosition() {
        return position;
    }

    public int getLoopMode() {
        return loopMode;
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0. Leaving shuffle clears the history, so a later shuffle
     * starts fresh.
     */
    public int cycleLoopMode() {
        switch (loopMode) {
            case 0:
                loopMode = 1;
                break;
            case 1:
                playedIds.clear();
                loopMode = 2;
                break;
            case 2:
                loopMode = 3;
                break;
            case 3:
                loopMode = 0;
                break;
        }
        return loopMode;
    }

    /**
     * Returns true only when the player reported ready and the callback ran. Pending callbacks are
     * removed first so earlier retries do not pile up.
     */
    public boolean playWhenReady() {
        handler.removeCallbacksAndMessages(null);
        YoutubePlayerManager playerManager = YoutubePlayerManager.getInstance();
        if (playerManager.isCoverHidden()) {
            if (readyCallback != null) {
                readyCallback.run();
            }
            return true;
        } else {
            // While the cover is still shown, checks again every 400 ms until playWhenReady
            // succeeds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!playWhenReady()) {
                        handler.postDelayed(this, 400);
                    }
                }
            }, 400);
        }
        return false;
    }

    /**
     * Keeps position on the same item after the move. Example with A B C D and position 2 (C):
     * moving 0 to 3 gives B C D A, and since 2 lies in (0,3] position becomes 1. Moving 3 to 1
     * instead gives A D B C, and position becomes 3.
     */
    public void moveItem(int fromPosition, int toPosition) {
        VideoItem currentVideo = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, currentVideo);
        if (position == fromPosition) {
            position = toPosition;
        } else if (position <= toPosition && position > fromPosition) {
            position -= 1;
        } else if (position >= toPosition && position < fromPosition) {
            position += 1;
        }
    }

    /**
     * Only the first report of an id adds it to the history. The item saved is whatever
     * getCurrentItem returns at that moment.
     */
    public void markPlayed(String videoId) {
        if (!playedIds.contains(videoId)) {
            playedIds.add(videoId);
            final VideoItem current = getCurrentItem();
            a.b.b_2.a(() -> recordPlay(current)).b(Schedulers.io()).a(() -> {
            }, e -> ThrowableExtension.printStackTrace(e));
        }
    }

    /**
     * History is written only when saving the video itself returns true.
     */
    private void recordPlay(VideoItem video) {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        if (!registry.getVideoStore().save(video)) {
            return;
        }
        registry.getHistoryStore().add(video);
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        if (this.volume != volume) {
            this.volume = volume;
        }
    }

    /**
     * Shuffle (1) from now on; resetHistory also forgets the ids played, so any item may come
     * next.
     */
    public void enableShuffle(boolean resetHistory) {
        if (resetHistory) {
            playedIds.clear();
        }
        loopMode = 1;
    }

    public void clearPlayedIds() {
        playedIds.clear();
    }

    /**
     * Forces shuffle mode and a random start. The list must not be empty, because
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    public void setPlaylist(List<VideoItem> list) {
        loopMode = 1;
        position = -1;
        setQueue(list, new Random().nextInt(list.size()), true);
    }

    /**
     * The index is taken before removal. An item removed before the current one shifts position
     * down by one. When the current item is removed, a new one is chosen and played unless the
     * queue is now empty.
     */
    public void removeItem(VideoItem item) {
        final int index = items.indexOf(item);
        items.remove(item);
        if (index < position) {
            position -= 1;
        } else if (index == position) {
            // Steps back first so the non-shuffle branch below can move forward again. Example
            // with 5 items and position 2 removed: position becomes 1, then 2, which is the item
            // that followed. Removing the last item (position 4) gives 3, which is at least
            // size-1, so position wraps to 0.
            if (position > 0) {
                position -= 1;
            }
            if (items.size() == 0) {
                return;
            }
            noop();
            switch (loopMode) {
                case 0:
                case 2:
                case 3:
                    if (position == 0 || position >= items.size() - 1) {
                        position = 0;
                    } else {
                        position += 1;
                    }
                    break;
                case 1:
                    pickRandomUnplayed();
                    break;
            }
            Log.d(TAG, "Play next, next position is:" + position);
            playWhenReady();
        }
    }
}
