/*
 * Shows the songs of one folder. newInstance packs the folder and an optional shared-element
 * transition name into the arguments, and onCreate reads the folder back. onCreateView builds the
 * toolbar, a header and a SongsListAdapter, then starts loadSongs. loadSongs subscribes to
 * DataManager's song stream filtered by folder path and replaces the adapter's list on each
 * emission, while a second subscription rebinds every row on play-state events. Both subscriptions
 * are held in disposables and cleared in onDestroyView before the adapter is detached.
 */
package music.technostore.mp3player.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;

/**
 * The songs of one library folder (the songs whose path is inside it), opened from the Folders
 * tab by Navigator.showFolderFragment. The header plays them all; its manage button opens the
 * multi-select screen on the folder.
 */
public class FolderDetailFragment extends BaseFragment {

    private Folder folder;
    private RecyclerView recyclerView;
    private SongsListAdapter adapter;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * transitionName is stored only when transition is true, and onCreateView reads it only in
     * that case.
     */
    public static FolderDetailFragment newInstance(Folder folder, boolean transition, String transitionName) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("Extra_Folder", folder);
        arguments.putBoolean("transition", transition);
        if (transition) {
            arguments.putString("transition_name", transitionName);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView uses the arguments and folder without null checks, so the fragment has
            // to be created through newInstance.
            folder = (Folder) getArguments().getSerializable("Extra_Folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder_detail, container, false);
        ImageView folderArt = (ImageView) rootView.findViewById(R.id.folder_art);
        // setTransitionName exists from API 21, hence the version check; older devices get no
        // shared-element name.
        if (getArguments().getBoolean("transition") && Build.VERSION.SDK_INT >= 21) {
            folderArt.setTransitionName(getArguments().getString("transition_name"));
        }
        ((TextView) rootView.findViewById(R.id.folder_path)).setText(folder.path);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The fragment's own toolbar was just made the activity's action bar, so the up arrow and
        // the folder name appear on this toolbar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(folder.name);

        // The header is inflated with no parent; the adapter places it as its header row.
        View headerView = inflater.inflate(R.layout.header_shuffle_songs, null, false);
        headerView.findViewById(R.id.manage_songs).setOnClickListener(v -> {
            // Ignores taps that arrive after the fragment was removed, when getActivity() could be
            // null.
            if (!isAdded()) return;
            Navigator.openMultipleSelect(getActivity(), folder);
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        adapter = new SongsListAdapter(getActivity(), new ArrayList<Song>(), headerView, false, false);
        recyclerView.setAdapter(adapter);

        // The adapter has to exist before loading, because the subscriber writes into it.
        loadSongs();

        disposables.add(PlayerBroadcasts.playStateSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()),
                        error -> ThrowableExtension.printStackTrace(error)));
        return rootView;
    }

    private void loadSongs() {
        disposables.add(DataManager.getInstance()
                .getSongsFiltered(song -> FileExtensions.isInFolder(song.path, folder.path)).source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    // Emissions that arrive after the fragment was removed are dropped.
                    if (!isAdded()) return;
                    adapter.setSongs(songs);
                    adapter.notifyDataSetChanged();
                    // Runs after the rows are reset, so the header is refreshed against the new
                    // song list.
                    adapter.refreshHeader();
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start, so returning to this screen records another page view.
        Analytics.trackPage(getActivity(), "Folder详情页面");
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first, so no emission reaches the adapter after it is
        // detached.
        disposables.clear();
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
