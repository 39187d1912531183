/*
 * Shows the whole song library, or only the songs of the album, artist or folder passed in as the
 * source, as a checkable list, and lets the user add the checked songs to a playlist or delete
 * them. Creating the view sets up the toolbar and theme colors, builds the adapter with a callback
 * for selection-count changes, and then subscribes to the song stream. Each list the stream emits
 * is rebuilt into selectable items, and ids that were already checked stay checked. The adapter's
 * selected ids are the shared state: the count callback, the button coloring and both click
 * handlers all read them. Pending subscriptions sit in one disposable container that is cleared
 * when the view is destroyed.
 */
package music.technostore.mp3player.fragments;

import a.b.m;
import a.b.u;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.e_2;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.SongSelectionListAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.SelectableSong;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.tasks.DeleteSongsTask;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;

public class SongsMultipleSelectFragment extends Fragment {

    @BindView(R.id.list) RecyclerView recyclerView;
    @BindView(R.id.bottom_layout) View bottomLayout;
    @BindView(R.id.add_to_playlist_icon) ImageView addToPlaylistImageView;
    @BindView(R.id.delete_icon) ImageView deleteImageView;
    @BindView(R.id.add_to_playlist_title) TextView addToPlaylistTitleTextView;
    @BindView(R.id.delete_title) TextView deleteTitleTextView;
    @BindView(R.id.add_to_playlist_layout) View addToPlaylistView;
    @BindView(R.id.delete_layout) View deleteView;
    @BindView(R.id.seporator_line) View separateLine;

    private Unbinder unbinder;

    private SongSelectionListAdapter adapter;
    private Serializable source;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Puts the source into the arguments bundle. A null source leaves the key absent, so onCreate
     * reads null and loadSongs shows the whole library.
     */
    public static SongsMultipleSelectFragment newInstance(Serializable source) {
        SongsMultipleSelectFragment fragment = new SongsMultipleSelectFragment();

        Bundle args = new Bundle();
        if (source != null) {
            args.putSerializable("Arg_source", source);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source is read from the arguments rather than passed to a constructor, because the
        // system keeps the arguments when it re-creates the fragment.
        if (getArguments() != null) {
            source = getArguments().getSerializable("Arg_source");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Binding has to happen before setupToolbar, because setupToolbar writes to the bound
        // bottom layout and separator line.
        unbinder = ButterKnife.bind(this, view);

        setupToolbar(view);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final View selectAllHeaderView = LayoutInflater.from(context).inflate(R.layout.header_select_all, null, false);

        // The callback gets the selection count before and after each change. Colors only need
        // refreshing when the count crosses zero: 0→1 enables the buttons and 1→0 grays them,
        // while 2→3 only changes the title. It returns at once if the fragment is detached,
        // because getActivity is then null.
        adapter = new SongSelectionListAdapter(getActivity(), Collections.emptyList(), selectAllHeaderView, (oldCount, newCount) -> {
            if (!isAdded()) return;

            if (newCount == 0 || oldCount == 0) {
                updateActionButtonColors();
            }

            showSelectedCount(newCount);
        });

        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);
        // Nothing is selected yet: the actions start grayed and disabled.
        updateActionButtonColors();

        // This runs after the adapter exists because the mapping step in loadSongs reads the
        // adapter's selected ids.
        loadSongs();

        return view;
    }

    /**
     * Uses a plural resource, so counts such as 1 and 5 get the right wording in the action bar
     * title.
     */
    private void showSelectedCount(final int totalCount) {
        final String title = DeviceUtils.getQuantityString(getActivity(), R.plurals.NNNtracks_selected,
                totalCount);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Makes the layout's toolbar the activity's action bar, so the titles set here and later in
     * showSelectedCount appear on it. The host must be an AppCompatActivity, or the cast throws.
     */
    private void setupToolbar(View rootView) {
        Context context = rootView.getContext();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(DeviceUtils.getQuantityString(context, R.plurals.NNNtracks_selected, 0));

        updateBottomLayoutColor();

        // The separator line is shown only for non-plain themes.
        if (!ThemeUtils.isPlainTheme(context)) {
            separateLine.setVisibility(View.VISIBLE);
        } else {
            separateLine.setVisibility(View.GONE);
        }
    }

    /**
     * While nothing is selected, both actions are grayed and disabled. Otherwise they are enabled,
     * and their titles take the text color resolved for the current theme name.
     */
    private void updateActionButtonColors() {
        if (!isAdded()) return;

        FragmentActivity activity = getActivity();
        String themeName = ThemeHelper.getThemeName(activity);
        int textColor = e_2.n(activity, themeName);
        int theme = e_2.h(activity, themeName);

        if (adapter.getSelectedIds().isEmpty()) {
            deleteImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            addToPlaylistTitleTextView.setTextColor(Color.GRAY);
            deleteTitleTextView.setTextColor(Color.GRAY);

            addToPlaylistView.setEnabled(false);
            deleteView.setEnabled(false);
        } else {
            // Plain themes tint the icons with the text color. Other themes tint them with the int
            // in theme, and when that int is -1 the icons keep their previous tint, for example
            // the gray from an empty selection.
            if (ThemeUtils.isPlainTheme(activity)) {
                addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
                deleteImageView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
            } else {
                if (theme != -1) {
                    addToPlaylistImageView.setColorFilter(new PorterDuffColorFilter(theme, PorterDuff.Mode.SRC_IN));
                    deleteImageView.setColorFilter(new PorterDuffColorFilter(theme, PorterDuff.Mode.SRC_IN));
                }
            }
            addToPlaylistTitleTextView.setTextColor(textColor);
            deleteTitleTextView.setTextColor(textColor);

            addToPlaylistView.setEnabled(true);
            deleteView.setEnabled(true);
        }
    }

    /**
     * A theme value of 0 takes a color resolved from the theme name. Values 1 to 7 each pick a
     * bottom_player_theme_bg color resource. Any other value leaves resId at -1.
     */
    private void updateBottomLayoutColor() {
        FragmentActivity activity = getActivity();
        String themeName = ThemeHelper.getThemeName(activity);
        int theme = e_2.h(getActivity(), themeName);

        if (theme == 0) {
            bottomLayout.setBackgroundColor(e_2.e(activity, themeName));
        } else {
            int resId = -1;
            switch (theme) {
                case 1:
                    resId = R.color.bottom_player_theme_bg1;
                    break;
                case 2:
                    resId = R.color.bottom_player_theme_bg2;
                    break;
                case 3:
                    resId = R.color.bottom_player_theme_bg3;
                    break;
                case 4:
                    resId = R.color.bottom_player_theme_bg4;
                    break;
                case 5:
                    resId = R.color.bottom_player_theme_bg5;
                    break;
                case 6:
                    resId = R.color.bottom_player_theme_bg6;
                    break;
                case 7:
                    resId = R.color.bottom_player_theme_bg7;
                    break;
            }
            // An unknown theme index falls back to the color -1 (white)
            bottomLayout.setBackgroundColor(resId == -1 ? -1 : ContextCompat.getColor(activity, resId));
        }
    }

    /**
     * With no source, the full song stream is used. Otherwise each song is kept by matching album
     * id, artist id or folder path against the source, and a source of any other type keeps every
     * song.
     */
    private void loadSongs() {
        m<List<Song>> songsRecordsObsv;

        if (source == null) {
            songsRecordsObsv = DataManager.getInstance().getSongsRelay();
        } else {
            Predicate<Song> filter = song -> {
                if (source instanceof Album) {
                    return song.albumId == ((Album) source).id;
                } else if (source instanceof Artist) {
                    return song.artistId == ((Artist) source).id;
                } else if (source instanceof Folder) {
                    return FileExtensions.isInFolder(song.path, ((Folder) source).path);
                }

                return true;
            };
            songsRecordsObsv = DataManager.getInstance().getSongsFiltered(filter::test);
        }

        // Each emitted list is mapped to selectable items. Only the final subscriber hands them to
        // the adapter, and errors are only printed.
        disposables.add(songsRecordsObsv
                .a(AndroidSchedulers.mainThread())
                .e((Function<List<Song>, List<SelectableSong>>) songs -> {
                    List<SelectableSong> result = new ArrayList<>();
                    final List<Long> selectedSongIds = adapter.getSelectedIds();

                    // Remove stale selected
                    List<Long> stillPresentIds = com.a.a.j.a(selectedSongIds)
                            .a((Predicate<Long>) selectedSongId -> com.a.a.j.a(songs)
                                    .c((Predicate<Song>) song -> selectedSongId.equals(song.id)))
                            .c();
                    selectedSongIds.clear();
                    selectedSongIds.addAll(stillPresentIds);

                    // Each song's selected flag comes from comparing the kept ids with its id, so
                    // a song that survives a reload keeps its check mark.
                    for (Song song : songs) {
                        SelectableSong selectableSong = new SelectableSong(song);
                        // equals compares the Long values. With ==, boxed ids outside the small
                        // Long cache, such as 1000, would be compared by reference and fail to
                        // match.
                        selectableSong.selected = com.a.a.j.a(selectedSongIds).c((Predicate<Long>) songId -> songId.equals(song.id));
                        result.add(selectableSong);
                    }

                    // Index-scroller sections are built only after every item has been added, so
                    // they follow the final list order.
                    IndexScrollerUtils.buildSections(result);

                    return result;
                })
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(songs -> {
                    // The whole item list is replaced, so every row is rebound rather than only a
                    // changed range.
                    adapter.setItems(songs);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionListener = null;
    }

    @Override
    public void onDestroyView() {
        // Releasing the bindings and then clearing the subscriptions means a list that arrives
        // later never reaches the nulled views.
        super.onDestroyView();
        unbinder.unbind();
        disposables.clear();
    }

    @OnClick(R.id.add_to_playlist_layout)
    public void onAddToPlaylistClicked() {
        if (!isAdded()) return;

        // Looks up the selected ids in the full library list and passes only the matching songs'
        // file paths to the playlist dialog.
        u<List<String>> deviceSongFilenamesObsv = u.b(() -> {
            List<String> deviceSongFilenames = com.a.a.j.a((List<Song>) DataManager.getInstance().getSongsRelay()
                    .c(Collections.emptyList()))
                    .a((Predicate<Song>) song -> adapter.getSelectedIds().contains(song.id))
                    .a((com.annimon.stream.function.Function<Song, String>) song -> song.path)
                    .c();
            return deviceSongFilenames;
        });
        disposables.add(deviceSongFilenamesObsv
                .b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(deviceSongFilenames -> {
                    // Check if fragment is already removed on this step
                    if (!isAdded()) return;

                    PlaylistBackup.showAddToPlaylistDialog(getActivity(), deviceSongFilenames);
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    @OnClick(R.id.delete_layout)
    public void onDeleteClicked() {
        if (!isAdded()) return;

        // Uses the same lookup as adding to a playlist, but keeps whole Song objects, because
        // DeleteSongsTask takes songs rather than paths.
        u<List<Song>> deviceSongsObsv = u.b(() -> {
            List<Song> songs = com.a.a.j.a((List<Song>) DataManager.getInstance().getSongsRelay()
                    .c(Collections.emptyList()))
                    .a((Predicate<Song>) song -> adapter.getSelectedIds().contains(song.id))
                    .c();
            return songs;
        });
        disposables.add(deviceSongsObsv
                .b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(songs -> {
                    // Check if fragment is already removed on this step
                    if (!isAdded()) return;

                    // No deletion happens in this fragment. A DeleteSongsTask built from the
                    // selected songs is handed to PlayerBroadcasts.eventSubject.
                    PlayerBroadcasts.eventSubject.a_(new DeleteSongsTask(getActivity(), songs));
                }, Throwable::printStackTrace));
    }

    /**
     * Receives selection-count changes. The fragment holds one in a field and clears it in
     * onDetach.
     */
    public interface SelectionListener {

        void onSelectionCountChanged(int count);
    }

    private SelectionListener selectionListener;
}
