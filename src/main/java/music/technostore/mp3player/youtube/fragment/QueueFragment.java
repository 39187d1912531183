/*
 * Shows the player's queue as a reorderable list and redraws its rows whenever the playing video
 * changes. onCreateView sets this fragment's toolbar as the action bar and builds the
 * RecyclerView. It fills the adapter from YoutubePlayerManager's playlist items and subscribes to
 * the manager's current-video-id stream, mapping each id to its index in the adapter. Dragging a
 * row's reorder handle passes the same from/to pair first to the manager and then to the adapter,
 * so the queue and the list change together. scrollToItem and the scroll listener share
 * scrollPending and pendingPosition to finish a scroll once the target row is laid out.
 */
package music.technostore.mp3player.youtube.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import com.afollestad.appthemeengine.ATE;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import music.technostore.mp3player.R;
import music.technostore.mp3player.widgets.ReorderTouchHelper;
import music.technostore.mp3player.youtube.binders.QueueTrackerBinder;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;

public class QueueFragment extends Fragment {

    private MultiTypeAdapter queueAdapter;
    private RecyclerView recyclerView;
    private AsyncTask loadTask = null;
    /**
     * Holds the current-video subscription made in onCreateView; onDestroyView disposes it
     * together with the view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        Toolbar toolbar = ((Toolbar) view.findViewById(R.id.toolbar));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Read back after setSupportActionBar, so it refers to this fragment's toolbar; the home
        // button enabled on it is handled in onOptionsItemSelected, which removes the fragment.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);  //显示返回按钮
        ab.setTitle(R.string.playing_queue);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the full refreshes on each video change and the moves after a
        // drag redraw rows without animation.
        recyclerView.setItemAnimator(null);
        queueAdapter = new MultiTypeAdapter();
        recyclerView.setAdapter(queueAdapter);

        final ReorderTouchHelper reorderAttacher = new ReorderTouchHelper();
        reorderAttacher.setDragHandleId(R.id.reorder);
        // Gets the dragged row's old and new positions and applies the same pair to the manager's
        // moveItem and then to notifyItemMoved, so moving row 2 to 0 changes the queue and the
        // visible order alike.
        reorderAttacher.setOnItemMovedListener((dragFrom, dragTo) -> {
            Log.d("queue", "onItemMoved " + dragFrom + " to " + dragTo);

            YoutubePlayerManager.getInstance().moveItem(dragFrom, dragTo);
            queueAdapter.notifyItemMoved(dragFrom, dragTo);
        });

        recyclerView.addItemDecoration(reorderAttacher);
        recyclerView.addOnItemTouchListener(reorderAttacher);
        recyclerView.addOnScrollListener(reorderAttacher.getScrollListener());
        // This listener, added after the drag helper's own, is what completes a scroll that
        // scrollToItem left pending.
        recyclerView.addOnScrollListener(scrollListener);

        // Must come after the adapter is set, since it registers the VideoItem binder and fills
        // the items that the subscription below searches.
        populateQueue();

        disposables.add(
                YoutubePlayerManager.getInstance().currentVideoIdSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .b(Schedulers.computation())
                        .b(videoId -> {
                            // Ids outside the queue give -1 and are filtered out. All rows are
                            // refreshed, so the previous row also loses its playing state.
                            List items = queueAdapter.getItems();
                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    // Compares by id and returns at the first hit, so if the queue
                                    // holds the same video twice the earlier entry is the one
                                    // matched.
                                    if (((VideoItem) items.get(i)).getId().equals(videoId)) {
                                        return i;
                                    }
                                }
                            }
                            return -1;
                        })
                        .a((Predicate<Integer>) position -> {
                            return position != -1;
                        })
                        .a(AndroidSchedulers.mainThread())
                        .subscribe(position -> {
                            queueAdapter.notifyDataSetChanged();
                        }, error -> {
                            error.printStackTrace();
                        }));

        return view;
    }

    private void populateQueue() {
        List<VideoItem> items = YoutubePlayerManager.getInstance().getPlaylistItems();
        // Registered once per onCreateView, on the adapter that call has just created.
        queueAdapter.register(VideoItem.class, new QueueTrackerBinder((AppCompatActivity) getActivity()));
        queueAdapter.setItems(items);
        queueAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed; any other item returns false so the activity can handle
        // it.
        boolean result = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                try {
                    // Removes this fragment directly rather than popping the back stack; a failing
                    // commit, such as one made after state is saved, is only printed and the item
                    // still counts as handled.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } catch (Exception error) {
                    error.printStackTrace();
                }

                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu below, which drops the ads and search items from the menu
        // before it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Chooses between the two theme key strings by the dark_theme preference, which counts as
        // false when it was never set.
        if (prefs.getBoolean("dark_theme", false)) {
            ATE.a(this, "dark_theme");
        } else {
            ATE.a(this, "light_theme");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the current-video subscription before the adapter is detached, so a later id
        // cannot trigger notifyDataSetChanged on the released adapter.
        disposables.dispose();
        recyclerView.setAdapter(null);
    }

    /**
     * Set by scrollToItem when the target lies below the last laid-out row; the next onScrolled
     * consumes it once.
     */
    private boolean scrollPending;
    private int pendingPosition;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The flag is cleared before calling scrollToItem, so that call can set it again if
            // the target is still not laid out. Example: position 40 with rows 0 to 9 shown jumps
            // to 40, and the following scroll event lines it up with the top.
            if (scrollPending) {
                scrollPending = false;
                scrollToItem(pendingPosition);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private void scrollToItem(int position) {
        // The layout positions of the first and last attached children decide which of the three
        // cases below applies.
        int first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Targets above the shown rows need only scrollToPosition.
        if (position < first) {
            recyclerView.scrollToPosition(position);
        }
        else if (position <= last) {
            // A shown target's child index is its offset from the first child; position 7 with
            // first 5 is child 2, and scrolling by that child's top brings it to the top edge.
            int top = position - first;
            if (top >= 0 && top < recyclerView.getChildCount()) {
                int topPosition = recyclerView.getChildAt(top).getTop();
                recyclerView.scrollBy(0, topPosition);
            }
        }
        else {
            // the target is not laid out yet: scroll there and finish once it is
            recyclerView.scrollToPosition(position);
            scrollPending = true;
            pendingPosition = position;
        }
    }
}
