/*
 * Lists one directory's visible subfolders and audio files, taking the path from the newInstance
 * arguments. onCreate normalizes the path and starts loadFiles, which scans with
 * Schedulers.newThread() given to its chain and posts each finished list through WeakHandler.
 * handleMessage stores the list in items and pushes it to the DirectoryAdapter. When folders are
 * present a scan posts twice: first the bare entries, then copies carrying per-folder counts.
 * Swipe-to-refresh reruns the same scan, and onDestroyView clears the subscriptions held in
 * disposables.
 */
package music.technostore.mp3player.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import music.technostore.mp3player.R;
import music.technostore.mp3player.folders.DirectoryAdapter;
import music.technostore.mp3player.folders.DirectoryItem;
import music.technostore.mp3player.data.Directory;
import music.technostore.mp3player.utils.AlbumMatcher;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class FileListFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built with the fragment, so it delivers on the Looper of the thread that created the
     * fragment. It holds the fragment only weakly, so a scan that outlives the fragment does not
     * keep it in memory.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private DirectoryAdapter adapter;
    private String path;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last list delivered by WeakHandler; while it is set, onCreate skips the initial scan.
     */
    private List<DirectoryItem> items;
    private boolean sendPageView;
    /**
     * True between onCreateView and onDestroyView; WeakHandler calls notifyDataSetChanged only
     * while it holds.
     */
    private boolean visible;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static FileListFragment newInstance(String path, boolean pageView) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("sendPV", pageView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.getAteKey(ContextHolder.getInstance().getContext());
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("path");
            sendPageView = args.getBoolean("sendPV");
            if (!TextUtils.isEmpty(path)) {
                // Normalized to an absolute path, so that the equality test against the external
                // storage root in onCreateView compares absolute forms.
                path = new File(path).getAbsolutePath();
            }
        }
        adapter = new DirectoryAdapter(getActivity());
        if (items == null) {
            // Skipped when items is already set, so an instance that kept its list does not
            // rescan.
            loadFiles();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean pageView = sendPageView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        // Without a path there is nothing to list. The fragment asks the activity to go back and
        // returns the inflated view without wiring any of it.
        if (TextUtils.isEmpty(path)) {
            getActivity().onBackPressed();
            return rootView;
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tb_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        FragmentActivity context = getActivity();
        final String theme = ThemeHelper.getAteKey(context);
        // When e_2.h returns -1 for the current theme key, the subtitle is colored with e_2.p's
        // color through HTML. substring(2) drops the alpha byte from the hex form: 0xFF336699
        // gives "ff336699" and then "336699".
        if (e_2.h(getActivity(), theme) == -1) {
            int color = e_2.p(context, theme);
            String hexColor = Integer.toHexString(color).substring(2);
            actionBar.setSubtitle(Html.fromHtml("<font color='#" + hexColor + "'>" + path + "</font>"));
        } else {
            actionBar.setSubtitle(path);
        }

        // The external storage root gets the fixed storage title; every other folder uses
        // DeviceUtils.getPathLabel.
        if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            actionBar.setTitle(R.string.storage);
        } else {
            actionBar.setTitle(DeviceUtils.getPathLabel(path));
        }

        setHasOptionsMenu(true);

        visible = true;

        return rootView;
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
        // Menu events are ignored once isAlive() is false. For home, handleBackPress gets the
        // first chance, and the activity's back handling runs only when it returns false.
        if (!isAlive()) return false;

        if (item.getItemId() == android.R.id.home) {
            if (!handleBackPress()) {
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running refresh spinner when the fragment is paused.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }


    @Override
    public void onDestroyView() {
        // Disposes the scan subscription before the view goes away. visible is cleared, so a late
        // message still updates the adapter but does not notify a list that no longer exists.
        disposables.clear();
        visible = false;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadFiles();
    }

    private void loadFiles() {
        // The scan runs inside a.b.b_2.a with Schedulers.newThread() and
        // AndroidSchedulers.mainThread() passed to its chain. Results are not returned through
        // that chain; they are posted to handler, and errors are only printed.
        disposables.add(a.b.b_2.a(() -> {
            if (path == null) {
                return;
            }
            // Keeps folders whose names do not start with a dot and files that
            // AlbumMatcher.isAudioFile accepts, so hidden folders and non-audio files never reach
            // the list.
            File[] files = new File(path).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathName) {
                    if (pathName.isDirectory()) {
                        // hide directories starting with a dot
                        return !pathName.getName().startsWith(".");
                    } else {
                        return AlbumMatcher.isAudioFile(pathName.getName());
                    }

                }
            });
            // listFiles returns null when path is not a readable directory. An empty list is
            // posted so the adapter is cleared and a refresh spinner still stops.
            if (files == null) {
                handler.obtainMessage(0, new ArrayList<DirectoryItem>(0)).sendToTarget();
                return;
            }
            Directory directory = new Directory(ContextHolder.getInstance().getContext());

            List<DirectoryItem> items = new ArrayList<>(files.length);
            boolean hasFolders = false;
            for (File file : files) {
                // A file removed between listing and this loop is skipped.
                if (!file.exists()) {
                    continue;
                }
                DirectoryItem item = new DirectoryItem();
                item.path = file.getAbsolutePath();
                item.name = file.getName();
                item.isFolder = file.isDirectory();
                if (item.isFolder) {
                    hasFolders = true;
                } else if (AlbumMatcher.isAudioFile(item.name)) {
                    item.isMedia = true;
                    item.entry = directory.findEntry(item.path);
                }
                items.add(item);
            }
            // Folders sort before files. Within each group, names compare after lowercasing in
            // Locale.ENGLISH, and names equal after lowercasing fall back to a case-sensitive
            // compare. Example: folder "Zed" and files "beta" and "Alpha" sort as Zed, Alpha,
            // beta.
            Collections.sort(items, new Comparator<DirectoryItem>() {
                public int compare(DirectoryItem lhs, DirectoryItem rhs) {
                    if (lhs.isFolder && !rhs.isFolder)
                        return -1;
                    if (!lhs.isFolder && rhs.isFolder)
                        return 1;
                    String name1 = lhs.name;
                    String name2 = rhs.name;

                    if (lhs.name != null) {
                        name1 = lhs.name.toLowerCase(Locale.ENGLISH);
                    }
                    if (rhs.name != null) {
                        name2 = rhs.name.toLowerCase(Locale.ENGLISH);
                    }

                    if (!name1.equals(name2)) {
                        return name1.compareTo(name2);
                    } else {
                        if (lhs.name != null) {
                            return lhs.name.compareTo(rhs.name);
                        }
                    }
                    return -1;
                }
            });
            // post list first without collecting data about what exists inside the folders
            handler.obtainMessage(0, items).sendToTarget();
            // The second pass runs only when the first found a folder. It builds a new list from
            // item.copy() results and sets the counts on those copies.
            if (hasFolders) {
                List<DirectoryItem> secondItems = new ArrayList<>(items.size());
                for (DirectoryItem item : items) {
                    item = item.copy();
                    secondItems.add(item);
                    if (item.isFolder) {
                        item.subFolderCount = 0;
                        item.mediaFileCount = 0;
                        // Counts start at zero and isEmpty at true. A folder counts as non-empty
                        // as soon as listFiles returns any entry, even a hidden one, so isEmpty
                        // false can come with both counts at 0.
                        item.isEmpty = true;
                        File[] children = new File(item.path).listFiles();
                        if (children != null && children.length != 0) {
                            item.isEmpty = false;
                            for (File f : children) {
                                // Hidden entries and vanished files are not counted. Plain files
                                // that are not audio are seen but added to neither total.
                                if (f.getName().startsWith(".") || !f.exists()) {
                                    continue;
                                }
                                if (f.isDirectory()) {
                                    item.subFolderCount++;
                                } else if (AlbumMatcher.isAudioFile(f.getName())) {
                                    item.mediaFileCount++;
                                }
                            }
                        }
                    }
                }
                handler.obtainMessage(0, secondItems).sendToTarget();
            }
        })
                .b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(() -> {
                }, t -> ThrowableExtension.printStackTrace(t)));
    }

    /**
     * Receives every list the scan posts; msg.what is always 0 and is never checked, only msg.obj.
     */
    private static final class WeakHandler extends Handler {

        private WeakReference<FileListFragment> activity;

        public WeakHandler(FileListFragment fragment) {
            this.activity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activity == null) return;
            FileListFragment fragment = activity.get();
            // Messages that arrive after the fragment has been collected, or while isAlive() is
            // false, are dropped.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (msg.obj != null) {
                // Each message replaces the whole list, so the second, counted pass overwrites the
                // first.
                fragment.items = (List<DirectoryItem>) msg.obj;
                fragment.adapter.setItems(fragment.items);
                if (fragment.visible) {
                    fragment.adapter.notifyDataSetChanged();
                }
                // Ends a swipe-to-refresh once its data has arrived.
                if (fragment.refreshLayout != null && fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }
            }
            super.handleMessage(msg);
        }
    }

}
