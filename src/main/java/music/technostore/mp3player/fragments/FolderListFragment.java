/*
 * Shows the library's folders in a list and keeps that list current. onCreateView sets up the list
 * with an empty DirectoryAdapter, then loadDirectories subscribes to DataManager's directory
 * stream; each emitted list replaces the adapter's folders, rebinds every row and hides the
 * progress bar. A second subscription rebinds the rows whenever PlayerBroadcasts reports the
 * HOME_BANNER placement. Both subscriptions live in one CompositeDisposable, which onDestroyView
 * clears before detaching the adapter. Each time the tab becomes visible, setUserVisibleHint
 * records a page view.
 */
package music.technostore.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.DirectoryAdapter;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;

/**
 * The Folders tab: the library's folders (songs grouped by parent directory) in DirectoryAdapter,
 * which adds the hidden-directory, directories and scan rows below them.
 */
public class FolderListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DirectoryAdapter adapter;
    /**
     * Made once per fragment instance and shared by both subscriptions; it is cleared rather than
     * disposed so a later onCreateView can add to it again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The tab pager takes the fragment this returns.
     */
    public Fragment build() {
        // An empty Bundle is set, and the same instance is returned for the pager.
        setArguments(new Bundle());
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(),
                ThemeHelper.getThemeKey(getActivity())), false);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        adapter = new DirectoryAdapter(getActivity(), new ArrayList<Folder>());
        recyclerView.setAdapter(adapter);

        // This must come after the adapter is created, because the subscription's callback writes
        // to the adapter.
        loadDirectories();

        // The folder rows carry native ads; a new home banner state rebinds them.
        disposables.add(PlayerBroadcasts.dataSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placement -> {
                    if (placement != AdPlacement.HOME_BANNER) return;
                    adapter.notifyDataSetChanged();
                }, error -> ThrowableExtension.printStackTrace(error)));
        return rootView;
    }

    private void loadDirectories() {
        disposables.add(DataManager.getInstance().getDirectories().source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> {
                    // A list that arrives after the fragment is detached is dropped, so views that
                    // are no longer shown are not touched.
                    if (!isAdded()) return;
                    // The footer rows follow the folders, so the whole list is rebound.
                    adapter.setDirectories(folders);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            Analytics2.trackPage(getActivity(), "Folders页面");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first, so no late emission reaches an adapter that is being
        // detached from its view.
        disposables.clear();
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
