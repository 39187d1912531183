/*
 * Shows the playback queue with drag-to-reorder and a play-mode menu item. loadQueue reads queue
 * ids from PlaybackController and keeps the DataManager songs with those ids, keyed by queue
 * index. It pairs them with a SongDiffCallback diff against the adapter's songs; both are applied
 * on the main thread, and the first load scrolls to the current song. Reloads come from
 * onContentChanged and the queue-changed broadcast. The play-mode item cycles the repeat mode off
 * the main thread and then signals loadingSubject, whose subscriber redraws the icon and
 * re-enables the item. Subscriptions live in disposables until onDestroyView.
 */
package music.technostore.mp3player.fragments;

import a.b.u;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.g.j;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import android.widget.Toast;
import com.a.a.a.g;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.adapters.QueueAdapter;
import music.technostore.mp3player.diffcallbacks.SongDiffCallback;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.helpers.RepeatMode;
import music.technostore.mp3player.widgets.ReorderTouchHelper;

public class QueueFragment extends Fragment implements FragmentVisibilityListener {

    /**
     * Handle of the queue load, kept apart from disposables so that cancelLoad can deal with this
     * one alone before a new load starts.
     */
    private a.b.b.b_2 loadDisposable;
    private CompositeDisposable disposables = new CompositeDisposable();

    private QueueAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Set to false by the first successful load, so only that load scrolls to the playing song.
     */
    private boolean firstLoad = true;

    /**
     * Null until onCreateOptionsMenu runs; updateRepeatIcon and the loadingSubject subscriber both
     * check for this.
     */
    private MenuItem repeatMenuItem;

    @Override
    public void onContentChanged() {
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_queue, container, false);

        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.playing_queue);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, reorders and diff updates are shown at once.
        recyclerView.setItemAnimator(null);

        // The adapter starts empty; rows appear when loadQueue delivers.
        adapter = new QueueAdapter(getActivity(), new ArrayList<Song>());

        recyclerView.setAdapter(adapter);

        ReorderTouchHelper reorderHelper = new ReorderTouchHelper();
        reorderHelper.setDragHandleId(R.id.reorder);
        // The adapter is updated first so the drag looks immediate: for from 2 and to 5, the song
        // taken out at 2 is inserted at 5. The same move is then sent to PlaybackController
        // through BackgroundExecutor.
        reorderHelper.setOnItemMovedListener((from, to) -> {
            Log.d("queue", "onItemMoved " + from + " to " + to);
            Song s = adapter.getSong(from);
            adapter.removeSong(from);
            adapter.addSong(to, s);
            adapter.notifyItemMoved(from, to);
            disposables.add(BackgroundExecutor.runAsync(() ->
                    PlaybackController.moveQueueItem(from, to)));
        });
        recyclerView.addItemDecoration(reorderHelper);
        recyclerView.addOnItemTouchListener(reorderHelper);
        recyclerView.addOnScrollListener(reorderHelper.getScrollListener());
        recyclerView.addOnScrollListener(scrollListener);
        // When the controller is not connected, the list stays empty until onContentChanged or a
        // queue-changed broadcast calls reload.
        if (PlaybackController.isConnected()) reload();
        ((BaseActivity) getActivity()).addListener(this);
        // Each play-state event marks every row as changed, so all rows are bound again.
        disposables.add(PlayerBroadcasts.playStateSubject.g().a(AndroidSchedulers.mainThread()).a(songState -> {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }, error -> {
            ThrowableExtension.printStackTrace(error);
        }));
        disposables.add(PlayerBroadcasts.intentSubject.a(AndroidSchedulers.mainThread()).a(artRequest -> {
            // Only the queue-changed action triggers a reload; other actions on this subject are
            // ignored.
            if (artRequest.getAction().equals("music.technostore.mp3player.queuechanged")) {
                reload();
            }
        }, error -> {
            Logger.error("Queue", "PlayerPresenter: Error sending broadcast", error);
        }));
        disposables.add(PlayerBroadcasts.loadingSubject.a(AndroidSchedulers.mainThread()).a(accentColor -> {
            // Each event on loadingSubject redraws the icon with a toast and re-enables the item
            // that was disabled when the mode was cycled.
            updateRepeatIcon(true);
            if (repeatMenuItem != null) repeatMenuItem.setEnabled(true);
        }, error -> {
            ThrowableExtension.printStackTrace(error);
        }));
        return rootView;
    }

    // Finishes a scroll that had to jump to a position outside the visible range first
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This flag is set only when the target was below the visible rows. The next scroll
            // callback, which follows the jump, runs the alignment again now that the target is on
            // screen.
            if (scrollPending) {
                scrollPending = false;
                scrollToQueuePosition(pendingPosition);
            }
        }
    };

    /**
     * Together, scrollPending and pendingPosition carry a jump past the last visible row over to
     * the next onScrolled call.
     */
    private boolean scrollPending;
    private int pendingPosition;

    private void scrollToQueuePosition(int pos) {
        Log.e("QueueFragment", "Smooth scroll to position" + pos);
        // The layout positions of the first and last attached rows decide which of the three cases
        // below applies.
        int firstVisible = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisible = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Example with rows 10 to 17 attached: position 3 is simply jumped to. Position 12 gives
        // delta 2, and scrolling by that child's top brings it to the top edge. Position 30 is
        // jumped to first and then aligned by the pending pass.
        if (pos < firstVisible) {
            recyclerView.scrollToPosition(pos);
        } else if (pos <= lastVisible) {
            int delta = pos - firstVisible;
            if (delta >= 0 && delta < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(delta).getTop();
                recyclerView.scrollBy(0, top);
            }
        } else {
            recyclerView.scrollToPosition(pos);
            scrollPending = true;
            pendingPosition = pos;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.menu_shuffle:
                // The item stays disabled until loadingSubject fires or the mode change fails, so
                // repeated taps cannot pile up.
                if (!isAdded()) return false;
                menuItem.setEnabled(false);
                // cycleRepeatMode is given Schedulers.single, whose one thread runs mode changes
                // in order. Success signals loadingSubject with true, and failure re-enables the
                // item here.
                disposables.add(a.b.b_2.a(() -> {
                            PlaybackController.cycleRepeatMode();
                        }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(() -> PlayerBroadcasts.loadingSubject.a_(true), error -> {
                            ThrowableExtension.printStackTrace(error);
                            menuItem.setEnabled(true);
                        }));
                break;
            case android.R.id.home:
                try {
                    // Up removes this fragment directly instead of going back; a failed commit is
                    // only logged.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return true;
            default:
                break;
        }

        // The play-mode item also returns false here, after its work has been started.
        return false;
    }

    /**
     * This array is indexed by RepeatMode ordinal, so its order must follow the enum's declaration
     * order.
     */
    private int[] repeatIcons = new int[]{R.drawable.ic_order_loop_all, R.drawable.ic_order_shuffle_all, R.drawable.ic_order_loop_none, R.drawable.ic_order_loop_one};

    public void updateRepeatIcon(final boolean showToast) {
        // There is nothing to draw before the menu exists or while the fragment is detached.
        if (!isAdded()) return;
        if (repeatMenuItem == null) return;
        a.b.b.b_2 repeatDisposable = u.b(() ->
                PlaybackController.getRepeatMode())
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(mode -> {
                    // Checked again because the result can arrive after the fragment has been
                    // removed.
                    if (!isAdded()) return;
                    // MAX is drawn and announced as LOOP_ALL.
                    if (mode == RepeatMode.MAX) mode = RepeatMode.LOOP_ALL;
                    Drawable base = AppCompatResources.getDrawable(getActivity(), repeatIcons[mode.ordinal()]);
                    // A ScaleDrawable draws nothing at level 0. At level 100 of 10000 with scale
                    // 0.2, each side shrinks by 0.2 × 9900 / 10000, about 19.8%, leaving the icon
                    // at roughly 80% of its size.
                    Drawable scaled = new ScaleDrawable(base, 0, 0.2f, 0.2f);
                    scaled.setLevel(100);
                    repeatMenuItem.setIcon(scaled);
                    int color = getActivity().getTitleColor();
                    // A white primary color would hide the icon, so tint it black instead
                    if (ThemeUtils.getPrimaryColor(getActivity()) == Color.WHITE) {
                        color = Color.BLACK;
                    }
                    // The tint is applied to the drawable the menu item now holds, which is the
                    // scaled one set just above.
                    Drawable d = repeatMenuItem.getIcon();
                    d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    // The toast and analytics event happen only when true is passed, as from the
                    // loadingSubject subscriber; the first draw from onCreateOptionsMenu passes
                    // false.
                    if (showToast) {
                        int textRes;
                        String desc;
                        // textRes picks the toast text, while desc is only the analytics value;
                        // any mode without its own case gets the order text.
                        switch (mode) {
                            case LOOP_ALL:
                                textRes = R.string.repeat_loop;
                                desc = "循环";
                                break;
                            case LOOP_ONE:
                                textRes = R.string.repeat_repeat;
                                desc = "单曲循环";
                                break;
                            case SHUFFLE_ALL:
                                textRes = R.string.repeat_shuffle;
                                desc = "随机";
                                break;

                            default:
                                textRes = R.string.repeat_order;
                                desc = "顺序";
                                break;
                        }
                        // A failed toast is logged and does not stop the analytics event below.
                        try {
                            CustomToast.makeText(getActivity(), getString(textRes), false, Toast.LENGTH_SHORT).show2();
                        } catch (Throwable t) {
                            ThrowableExtension.printStackTrace(t);
                        }
                        Analytics2.logEvent(getActivity(), "播放器队列循环模式", desc);
                    }
                }, error ->
                        ThrowableExtension.printStackTrace(error));
        disposables.add(repeatDisposable);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is needed so that onCreateOptionsMenu runs and repeatMenuItem gets set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_play_mode, menu);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
        // The item is captured before the first icon draw, which needs it.
        repeatMenuItem = menu.findItem(R.id.menu_shuffle);
        updateRepeatIcon(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme key follows the dark_theme preference, which defaults to false.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false)) {
            com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.a_2.a(this, "light_theme");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics2.logScreen(getActivity(),"播放队列界面");
    }

    /**
     * Reloads the playing queue into [adapter].
     */
    @Override
    public void reload() {
        loadQueue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending load is not in disposables, so it is handled separately through cancelLoad.
        cancelLoad();
        disposables.dispose();
        recyclerView.setAdapter(null);
    }

    private void loadQueue() {
        cancelLoad();
        // Snapshot of the songs on screen, taken before the load starts, so the diff compares
        // against what the adapter held at that moment.
        final List<Song> current = new ArrayList<>(adapter.getQueue());
        loadDisposable = u.b(() -> {
                    List<Long> ids = new ArrayList<>();
                    // Queue ids are copied into a list so that indexOf below can give each id's
                    // queue position.
                    final long[] q = PlaybackController.getQueueIds();
                    for (long l : q) {
                        ids.add(l);
                    }
                    // A song is kept when its id equals some queue id. Each kept song is then
                    // given ids.indexOf(s.id), its queue index, and the list is paired with the
                    // SongDiffCallback diff against current.
                    return (j) DataManager.getInstance().getSongsFiltered(songs ->
                            com.a.a.j.a(ids).c((com.a.a.a.j<Long>) k -> k == songs.id)
                    ).e(songs ->
                            com.a.a.j.a(songs).c((com.a.a.a.e_2<Song, Integer>) s -> ids.indexOf(s.id)).c()
                    ).e(songs -> j.a(songs,
                            android.support.v7.d.c_2.a(new SongDiffCallback(songs, current)))).f();
                }
        ).b(Schedulers.newThread()).a(AndroidSchedulers.mainThread())
                .a(songs -> {
                    // The result is dropped when the fragment is detached or nothing came back.
                    if (isAdded() && songs != null) {
                        // songs.a is the new list and songs.b the diff; the list is set first, and
                        // the diff is then applied to the adapter.
                        adapter.setQueue((List) songs.a);
                        ((android.support.v7.d.c_2.b_2) songs.b).a(adapter);
                        // On the first load, scroll to the song that is currently playing
                        if (firstLoad) {
                            firstLoad = false;
                            // The match test compares each song's id with
                            // PlayerBroadcasts.currentSongId. When a match is reported, its
                            // position goes to scrollToQueuePosition.
                            disposables.add(u.b(() ->
                                    com.a.a.j.a((List<Song>) songs.a).a((g<Song>) (i, s) -> s.id == PlayerBroadcasts.currentSongId))
                                    .b(Schedulers.newThread())
                                    .a(AndroidSchedulers.mainThread())
                                    .a(fbd -> {
                                        if (fbd.c())
                                            scrollToQueuePosition(fbd.b().a());
                                    }, error ->
                                            ThrowableExtension.printStackTrace(error)));
                        }
                    }
                }, error ->
                        ThrowableExtension.printStackTrace(error));
    }

    private void cancelLoad() {
        // This runs before each load and from onDestroyView. The field is nulled only when v_() is
        // false; otherwise the old handle stays until the next assignment.
        if (loadDisposable != null && !loadDisposable.v_()) {
            loadDisposable.a();
            loadDisposable = null;
        }
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }
}
