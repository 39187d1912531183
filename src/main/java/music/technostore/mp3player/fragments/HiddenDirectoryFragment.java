/*
 * Lists the directories that are hidden from the library and lets the user unhide them.
 * onCreateView builds the toolbar and the list, then calls loadHiddenDirectories, whose
 * subscription fills the adapter and hides the progress bar. Clicking a row unhides that directory
 * through ProviderHelper and notifies PlaylistFragment. The load subscription is kept in a
 * composite that onDestroyView disposes.
 */
package music.technostore.mp3player.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.HiddenDirectoryAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.provider.ProviderHelper;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;

public class HiddenDirectoryFragment extends BaseFragment3 {

    private RecyclerView recyclerView;
    private HiddenDirectoryAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Holds the load subscription so that onDestroyView can end it together with the view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.hidden_directory);
        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);

        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(), ThemeHelper.getThemeKey(getActivity())), false);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        // The adapter starts with an empty list, so the screen shows no rows until
        // loadHiddenDirectories delivers data.
        adapter = new HiddenDirectoryAdapter(getActivity(), Collections.emptyList(), directory -> {
            // A click can arrive after the fragment is detached, when getActivity() would be null;
            // such clicks are ignored.
            if (!isAdded()) return;
            ProviderHelper.getInstance().unhideDirectory(getActivity(), directory.path);
            // Playlists built from library folders can change when a directory is unhidden, so
            // PlaylistFragment is told through host.
            PlaylistFragment.notifyPlaylistUpdated(host, -1);
        });
        recyclerView.setAdapter(adapter);

        // The load starts only after the adapter is attached, so the success callback always finds
        // a non-null adapter to fill.
        loadHiddenDirectories();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.afollestad.appthemeengine.a_2.b(getActivity(), ThemeHelper.getThemeKey(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops the search action from this screen's options menu.
        menu.removeItem(R.id.action_search);

    }

    @Override
    public void onDestroyView() {
        // Ends any load still running, so its callback cannot touch views that are being
        // destroyed.
        disposables.dispose();
        super.onDestroyView();
    }

    private void loadHiddenDirectories() {
        // The bar is hidden only in the success callback; an error is just logged and leaves the
        // bar visible.
        progressBar.setVisibility(View.VISIBLE);

        disposables.add(DataManager.getInstance().getHiddenDirectories()
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(list -> {
                    // Replaces the adapter's whole folder list, so a full notifyDataSetChanged is
                    // used rather than item-level updates.
                    adapter.setFolders(list);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                }));
    }
}
