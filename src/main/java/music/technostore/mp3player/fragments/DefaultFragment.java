/*
 * Lists the storage roots the user can browse and opens the tapped one through
 * MainActivity.openPath. Internal storage always comes first, followed by each SD card path that
 * exists. loadFolders builds the list on a new thread and posts it to uiHandler, which runs on the
 * looper of the thread that called onCreate. The handler swaps in the new list, refreshes the
 * adapter when a view exists, and stops the pull-to-refresh spinner. The adapter is made once in
 * onCreate and reads the shared folders field directly, so a view created later shows whatever
 * list has already arrived.
 */
package music.technostore.mp3player.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ScanBlocklist;
import music.technostore.mp3player.utils.ThemeHelper;

public class DefaultFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener {
    private FolderAdapter folderAdapter;
    /**
     * Each finished load replaces this list as a whole; it is never edited in place. It is null
     * until the first load arrives, and the adapter then reports zero rows.
     */
    private List<FolderItem> folders;
    private SwipeRefreshLayout refreshLayout;
    private Handler uiHandler;

    private int nameTextColor;
    private int countTextColor;

    /**
     * True from onCreateView until onDestroyView; the handler notifies the adapter only while it
     * is set.
     */
    private boolean viewReady;

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(Looper.myLooper()) {
            @SuppressWarnings("unchecked")
            @Override public void handleMessage(Message msg) {
                // The load thread can finish after the fragment has left its activity, so a late
                // result is dropped here.
                if (!isAttached()) {
                    // Not attached
                    return;
                }
                super.handleMessage(msg);
                if (msg.obj != null) {
                    folders = (List<FolderItem>)msg.obj;
                    if (viewReady)
                        folderAdapter.notifyDataSetChanged();
                    // Only a load started by a swipe leaves the spinner running, so it is stopped
                    // here once the results are in.
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };
        String accent = ThemeHelper.getAteKey(ContextHolder.getInstance().getContext());
        // Both colors are fixed here, before any FolderViewHolder exists, because each holder's
        // constructor applies them only once.
        nameTextColor = e_2.n(ContextHolder.getInstance().getContext(), accent);
            countTextColor = e_2.p(ContextHolder.getInstance().getContext(), accent);
        folderAdapter = new FolderAdapter();
        // The first load starts before the view exists; its result waits in folders until the
        // adapter reads it.
        if (folders == null) {
            loadFolders();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.SwipeRefreshLayout);

        // A downward swipe calls onRefresh, which just runs loadFolders again.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContextHolder.getInstance().getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(folderAdapter);

        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.tb_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // The toolbar from this layout replaces the activity's action bar, so the title and up
        // arrow set below belong to this screen.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setSubtitle((CharSequence) null);
        actionBar.setTitle(R.string.directories);

        // Without this, onCreateOptionsMenu would not run, and the two items it removes would stay
        // visible.
        setHasOptionsMenu(true);
        viewReady = true;

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.afollestad.appthemeengine.a_2.b(getActivity(), ThemeHelper.getAteKey(getActivity()));
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAttached()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // The fragment's own back handling gets the first chance; the activity's back
                // press runs only if handleBackPressed returns false.
                if (!handleBackPressed()) {
                    getActivity().onBackPressed();
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            // A load that is already running keeps going on its thread. Only the spinner is
            // stopped here, and the handler still receives the result later.
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // This is cleared before super, so a result that arrives afterwards only stores the list
        // and does not notify the adapter.
        viewReady = false;
        refreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadFolders();
    }

    // Collects the internal storage and every existing SD card path off the main thread
    private void loadFolders() {
        // The label is read here on the calling thread, while the fragment is attached, and is
        // handed into the thread as a final value.
        final String internalName = getString(R.string.internal_sd);
        new Thread(new Runnable() {
            @Override public void run() {
                ArrayList<String> sdPaths = ScanBlocklist.getSdCardPaths();
                ArrayList<FolderItem> folders_ =
                        new ArrayList<FolderItem>(sdPaths.size() + 1);
                // Internal storage is added without an existence check. Because isSdCard is false,
                // it gets the plain folder icon.
                folders_.add(new FolderItem(ScanBlocklist.internalPath, internalName, false));
                for (String path : sdPaths) {
                    // Null and missing paths are skipped. For example, if two SD paths are
                    // reported and one no longer exists, the list holds two items: internal
                    // storage plus one card.
                    if (path != null && new File(path).exists())
                    folders_.add(new FolderItem(path, DeviceUtils.getDisplayName(path, path), true));
                }
                // The list travels as msg.obj, and the handler assigns it to folders on its own
                // thread, so the adapter never sees a list that is still being built.
                uiHandler.obtainMessage(0, folders_).sendToTarget();
            }
        }).start();
    }

    /**
     * One row: the path passed to openPath, the label shown, and whether the SD icon is used.
     */
    private class FolderItem {
        private String path;
        private String name;
        private boolean isSdCard;
        private FolderItem(String path, String name, boolean isSdCard) {
            this.path = path;
            this.name = name;
            this.isSdCard = isSdCard;
        }
    }

    /**
     * Caches the views of one row. The colors set in onCreate are applied once, when the holder is
     * built.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView countView;
        final ImageView iconView;
        FolderViewHolder(View v) {
            super(v);
            nameView = (TextView)v.findViewById(R.id.name);
            countView = (TextView)v.findViewById(R.id.count);
            iconView = (ImageView)v.findViewById(R.id.icon);

            nameView.setTextColor(nameTextColor);
            countView.setTextColor(countTextColor);
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder_explorer, parent, false);

            return new FolderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions are always below getItemCount, which is zero while folders is null, so
            // folders is set whenever this runs.
            FolderItem folder = folders.get(position);
            FolderViewHolder f = (FolderViewHolder)holder;
            f.nameView.setText(folder.name);
            // Rows in this list never show a count.
            f.countView.setVisibility(View.GONE);
            f.iconView.setImageResource(folder.isSdCard
                    ? R.drawable.ic_folder_sd
                    : R.drawable.ic_folder);
            // The shared click listener finds the row's item through this tag instead of the
            // adapter position.
            f.itemView.setTag(folder);
            f.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return folders != null ? folders.size() : 0;
        }

        @Override
        public void onClick(View v) {
            if (!isAttached()) {
                return;
            }
            // Views without a FolderItem tag are ignored.
            if (v.getTag() instanceof FolderItem) {
                FolderItem it = (FolderItem)v.getTag();
                ((MainActivity)getActivity()).openPath(it.path);
            }
        }
    }
}
