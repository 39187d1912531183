/*
 * Shows the user's playlists in a RecyclerView and handles row taps and per-row popup menus.
 * bindHolder fills each row: the two favourite lists, matched by name, get fixed icons, other
 * lists load art from a path or a URI, a type icon marks non-local lists, and row 0 also carries a
 * shared header view and, when conditions hold, an ad. Tapping a row opens a local playlist screen
 * for type 0 or an online category for type 1. Menu actions load the playlist's content, either
 * song ids through loadSongIds or video items refreshed from stored info, then pass it on the main
 * thread to playback, the queue or add-to-playlist dialogs.
 */
package music.technostore.mp3player.adapters;

import a.b.e.g;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.a.m;
import com.a.a.h;
import com.a.a.j;
import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.ViewUtils;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.dialog.PlaylistPickerDialog;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.OnlineQueue;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
  private View headerView;
  private FragmentActivity activity;
  private List<Playlist> playlists;

  /**
   * Compared with each playlist's name in bindHolder to recognise the two favourite lists; both
   * are read from string resources in the constructor.
   */
  private String myFavouriteTitle;
  private String myFavouriteOnlineTitle;

  int[] transparentColors = new int[] {
      R.color.pink_transparent,
      R.color.green_transparent,
      R.color.blue_transparent,
      R.color.red_transparent,
      R.color.purple_transparent
  };

  private Drawable placeholderDrawable;

  private String themeKey;

  /**
   * Passed as both width and height to every art load in bindHolder; set once in the constructor.
   */
  private int artSize;
  private boolean useBlurArt;

  /**
   * Resolved once from the theme key: popupTintColor tints each holder's menu icon at creation,
   * and the two text colours are reapplied on every bind.
   */
  private int popupTintColor, primaryTextColor, secondaryTextColor;

  public class ItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.album_title) protected TextView title;
    @BindView(R.id.album_artist) protected TextView artist;
    @BindView(R.id.album_art) protected ImageView albumArt;
    @BindView(R.id.popup_menu) protected ImageView popupMenu;
    @BindView(R.id.playlist_type_icon) protected ImageView playlistTypeIcon;
    @BindView(R.id.ad_layout) protected LinearLayout adWrapper;
    @BindView(R.id.header_layout) protected LinearLayout headerLayout;

    /**
     * Holds the popup while it is open; onDismiss sets it back to null.
     */
    private PopupMenuHelper popupHelper;

    public ItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      popupMenu.setColorFilter(popupTintColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void bindPlaylist(Playlist playlist) {
      // A new listener is set on every bind and captures that bind's playlist; tapping a row of
      // any type other than 0 or 1 does nothing.
      itemView.setOnClickListener(v -> {
        if (playlist.type == 0) {
          // The transition name is built from the position at click time, matching the name
          // bindHolder gave albumArt for that row, so the shared-element transition can find the
          // art.
          Navigator.showPlaylistFragment(activity, playlist, new Pair<View, String>(
              albumArt,
              "transition_playlist_art" + getAdapterPosition()));
        }else if (playlist.type == 1) {
          // The playlist id is narrowed to int for the category id, and songCount becomes its
          // tracker count.
          Category category = new Category((int)playlist.id, playlist.name);
          category.setTrackerCount(playlist.songCount);
          PowerSavingHelper.showCategory(activity, category);
        }
      });

      setupPopupMenu(playlist);
    }

    private void setupPopupMenu(Playlist playlist) {
      popupMenu.setOnClickListener(v -> {
        Analytics2.sendEvent(activity, "Playlist更多", "点击");
        popupHelper = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
          @Override
          public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
            menuInflater.inflate(R.menu.popup_song, menu);

            int pos = getAdapterPosition();

            // Delete and rename appear only for native lists past the first three rows, so rows 0,
            // 1 and 2 keep the visibility set in the menu resource. For example, a native list at
            // pos 3 shows both items, and one at pos 2 does not.
            if (Playlist.PlaylistType.fromId(playlists.get(pos).id) == Playlist.PlaylistType.NativeList && pos > 2) {
              menu.findItem(R.id.popup_delete).setVisible(true);
              menu.findItem(R.id.popup_rename).setVisible(true);
            }

            int albumSongSortOrder = AppPreferences.getInstance(activity).getPlayerType();

            // Play next and add to queue are hidden for every non-local playlist, and for local
            // ones unless the player type is 0 (the local player).
            if (playlist.type == 0 && albumSongSortOrder != 0 || playlist.type != 0) {
              menu.findItem(R.id.popup_song_play_next).setVisible(false);
              menu.findItem(R.id.popup_song_addto_queue).setVisible(false);
            }

            // -4 is the list that the Play action reads from the favourites DAO; hiding this item
            // means the add-to-playlist branch never receives it.
            if (playlist.id == -4) {
              menu.findItem(R.id.popup_song_addto_playlist).setVisible(false);
            }
          }

          @Override
          public void onMenuItemClick(MenuItem item) {
            ItemHolder.this.onMenuItemSelected(item);
          }

          @Override
          public void onDismiss() {
            popupHelper = null;
          }
        })
            .setTitle(playlist.name)
            .show();
      });
    }

    private void onMenuItemSelected(MenuItem item) {
      // The position is read when the item is clicked. -1 means the row left the adapter while the
      // menu was open, so no action runs.
      int pos = getAdapterPosition();

      if (pos == -1) return;

      // The playlist is looked up by its current position, not taken from the one captured at bind
      // time, so the action matches the row as it is now.
      final Playlist playlist = playlists.get(pos);

      switch (item.getItemId()) {
        case R.id.popup_song_play_next:
          Analytics2.sendEvent(activity, "Playlist更多", "PlayNext");
          // The ids are produced on the io scheduler inside loadSongIds and consumed on the main
          // thread. -1 and SourceType.NA are passed to playNext unchanged.
          loadSongIds(playlist)
              .a(AndroidSchedulers.mainThread())
              .a(ids -> {
                PlaybackController.playNext(activity, ids, -1, DeviceUtils.SourceType.NA);
              }, err -> ThrowableExtension.printStackTrace(err));
          break;
        case R.id.popup_song_play:
          Analytics2.sendEvent(activity, "Playlist更多", "Play");
          // Non-local lists play through the online player, which needs the overlay permission
          // first; without it only the permission dialog is shown.
          if (playlist.type != 0) {
            if (!PermissionHelper.canDrawOverlays(activity)) {
              PermissionHelper.showOverlayPermissionDialog(activity);
              return;
            }

            a.b.u.b(() -> {
              // The favourites list (-4) comes straight from the favourites DAO with no refresh;
              // other lists are read from PlaylistProvider and then refreshed below.
              if (playlist.id == -4L) {
                return ComponentRegistry.getInstance().getFavoriteDao().getVideos(-1);
              }

              List<VideoItem> playlistVideos = (List<VideoItem>) PlaylistProvider.getVideos((int)playlist.id).c(Collections.emptyList());

              List<String> playlistVideoIds = new ArrayList<>();
              // The ids are collected in playlist order, so a single DAO query can fetch the
              // stored info for all of the videos.
              for (VideoItem item1 : playlistVideos) {
                playlistVideoIds.add(item1.getId());
              }

              List<VideoItem> realInfoList = ComponentRegistry.getInstance().getVideoInfoDao().getByIds(playlistVideoIds);

              // Refresh each stored video with the latest info that is available.
              return j.a(playlistVideos).a((com.a.a.a.e_2<VideoItem, VideoItem>) video -> {
                // Each video is matched to an info entry by comparing ids, so n videos against m
                // entries costs up to n×m comparisons (20 and 20 give 400). With a match, the
                // video takes the entry's artist, title and duration; with no match, it keeps its
                // stored fields.
                h<VideoItem> realVideoOptional = j.a(realInfoList).a((com.a.a.a.j<VideoItem>) online -> online.getId().equals(video.getId())).e();
                if (realVideoOptional != null && realVideoOptional.c()) {
                  VideoItem realVideo = realVideoOptional.b();
                  video.setArtist(realVideo.getArtist());
                  video.setTitle(realVideo.getTitle());
                  video.setDuration(realVideo.getDuration());
                }
                return video;
              }).c();
            }).a(AndroidSchedulers.mainThread()).a(playlistVideos -> {
              // An empty result leaves the player untouched and opens nothing.
              if (playlistVideos.size() == 0) return;

              Analytics2.sendEvent(activity, "Online歌曲播放方式", "Shuffle All");
              // The list is set before shuffle is turned on and before the player opens, so the
              // player starts on the new, shuffled queue.
              YoutubePlayerManager.getInstance().setPlaylist(playlistVideos);
              OnlineQueue.getInstance().enableShuffle();

              PowerSavingHelper.openPlayer(activity);
            }, err -> ThrowableExtension.printStackTrace(err));
          }else {
            // For local lists, the ids are loaded on io and then, from the main thread, playAll is
            // handed to BackgroundExecutor, starting at index 0 with shuffle off.
            loadSongIds(playlist)
                .a(AndroidSchedulers.mainThread())
                .a(ids -> BackgroundExecutor.execute(() -> PlaybackController.playAll(activity, ids, 0, -1,
                    DeviceUtils.SourceType.NA, false)),
                    err -> ThrowableExtension.printStackTrace(err));
          }
          break;
        case R.id.popup_rename:
          Analytics2.sendEvent(activity, "Playlist更多", "Rename");
          // Rename and delete are left to DeviceUtils dialogs, which receive the playlist itself.
          DeviceUtils.showRenamePlaylistDialog(activity, playlist);
          break;
        case R.id.popup_delete:
          Analytics2.sendEvent(activity, "Playlist更多", "Delete");
          DeviceUtils.showDeletePlaylistDialog(activity, playlist);
          break;
        case R.id.popup_song_addto_playlist:
          Analytics2.sendEvent(activity, "Playlist更多", "Add to playlist");
          // Local playlists pass the song paths, in list order, to the add-to-playlist dialog.
          if (playlist.type == 0) {
            playlist.getSongs()
                .d(Collections.emptyList())
                .a((g<List<Song>, List>) songs -> j.a(songs).a((com.a.a.a.e_2<Song, String>) song -> song.path).c())
                .a(AndroidSchedulers.mainThread())
                .a(paths -> {
                  PlaylistBackup.showAddToPlaylistDialog(activity, paths);
                }, err -> {
                  ThrowableExtension.printStackTrace(err);
                });
          }else {
            // This is the same refresh as in the Play branch but without the -4 case, because
            // onCreateMenu hides this item for that list. The refreshed videos go to the playlist
            // picker.
            a.b.u.b(() -> {
              List<VideoItem> playlistVideos = (List<VideoItem>) PlaylistProvider.getVideos((int) playlist.id).c(Collections.emptyList());

              List<String> playlistVideoIds = new ArrayList<>();
              for (VideoItem item1 : playlistVideos) {
                playlistVideoIds.add(item1.getId());
              }

              List<VideoItem> realInfoList = ComponentRegistry.getInstance().getVideoInfoDao().getByIds(playlistVideoIds);

              return j.a(playlistVideos).a((com.a.a.a.e_2<VideoItem, VideoItem>) video -> {
                h<VideoItem> realVideoOptional = j.a(realInfoList).a((com.a.a.a.j<VideoItem>) online -> online.getId().equals(video.getId())).e();
                if (realVideoOptional != null && realVideoOptional.c()) {
                  VideoItem realVideo = realVideoOptional.b();
                  video.setArtist(realVideo.getArtist());
                  video.setTitle(realVideo.getTitle());
                  video.setDuration(realVideo.getDuration());
                }
                return video;
              }).c();
            }).a(AndroidSchedulers.mainThread()).a(playlistVideos -> {
                  new PlaylistPickerDialog.PlaylistDialogBuilder(activity)
                      .setTitle(activity.getString(R.string.add_to_playlist))
                      .setVideos(playlistVideos)
                      .show();

            }, err -> ThrowableExtension.printStackTrace(err));
          }
          break;
        case R.id.popup_song_addto_queue:
          Analytics2.sendEvent(activity, "Playlist更多", "Add to queue");
          // Like play next, the ids come from loadSongIds and are appended with -1 and
          // SourceType.NA.
          loadSongIds(playlist)
              .a(AndroidSchedulers.mainThread())
              .a(ids -> {

                PlaybackController.addToQueue(activity, ids, -1, DeviceUtils.SourceType.NA);
              }, err -> {
                ThrowableExtension.printStackTrace(err);
              });
          break;
      }
    }

    /**
     * adWrapper is made visible before the ad manager fills it. With no ad ready, this falls back
     * to hideAd, so a recycled row drops any earlier ad.
     */
    public void showAd() {
      if (AdManager2.getInstance().hasAd()) {
        adWrapper.setVisibility(View.VISIBLE);
        AdManager2.getInstance().showAd(activity, adWrapper);
      }else {
        hideAd();
      }
    }

    public void hideAd() {
      adWrapper.setVisibility(View.GONE);
      // Children are removed only when there are some, so that the ad views do not stay attached
      // to a row that no longer shows them.
      if (adWrapper.getChildCount() > 0) adWrapper.removeAllViews();
    }
  }

  @Override
  public void onBindViewHolder(ItemHolder holder, int position) {
    bindHolder(holder, position);
  }

  @Override
  public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * The list is kept as given, not copied; setPlaylists and getPlaylists both work on this same
   * object.
   */
  public PlaylistAdapter(FragmentActivity activity, List<Playlist> mPlaylists, View headerView) {
    this.playlists = mPlaylists;
    this.activity = activity;
    this.headerView = headerView;

    new Random().nextInt(transparentColors.length);

    // One theme key drives the placeholder art and all three colours below.
    themeKey = ThemeHelper.getThemeKey(activity);

    placeholderDrawable = AppCompatResources.getDrawable(activity,  ThemeUtils.getDefaultArtRes(this.activity, themeKey, false, false));

    popupTintColor = e_2.D(this.activity, themeKey);
    primaryTextColor = e_2.n(this.activity, themeKey);
    secondaryTextColor = e_2.p(this.activity, themeKey);

    artSize = com.zjsoft.funnyad.effects.b_2.a(this.activity, 50.0F);

    useBlurArt = ThemeUtils.useBlurArt(this.activity);

    myFavouriteTitle = activity.getString(R.string.my_favourite_title);
    myFavouriteOnlineTitle = activity.getString(R.string.my_favourite_online_title);
  }

  public ItemHolder createHolder(ViewGroup parent, int viewType) {
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);

    return new ItemHolder(layoutView);
  }

  public void bindHolder(ItemHolder viewholder, int position) {
    final Playlist currentPlaylist = playlists.get(position);

    // The two favourite lists are recognised by their stored name being equal to the localized
    // title. The first shows the my_favourite string and a fixed icon; the second keeps its title
    // and shows the online favourite icon. Blur mode picks the blur variant of either icon.
    if (myFavouriteTitle.equals(currentPlaylist.name)) {
      viewholder.title.setText(activity.getString(R.string.my_favourite));
      viewholder.albumArt.setImageDrawable(AppCompatResources.getDrawable(activity,
          useBlurArt ? R.drawable.ic_my_favourite_blur : R.drawable.ic_my_favourite_white));
    }else if (myFavouriteOnlineTitle.equals(currentPlaylist.name)) {
      viewholder.title.setText(R.string.my_favourite_online_title);
      viewholder.albumArt.setImageDrawable(AppCompatResources.getDrawable(activity,
          useBlurArt ? R.drawable.favorite_online_blur : R.drawable.favorite_online_white));
    }else {
      viewholder.title.setText(currentPlaylist.name);
      // artPath takes priority, and artUri is used only when artPath is null. Both loads use the
      // placeholder and a size of artSize by artSize.
      if (currentPlaylist.artPath != null) {
        g_2.b(activity.getApplicationContext())
            .a(currentPlaylist.artPath)
            .j()
            .a(placeholderDrawable)
            .b(placeholderDrawable)
            .a()
            .a(artSize, artSize)
            .a(viewholder.albumArt);
      }else {
        g_2.b(activity.getApplicationContext())
            .a(currentPlaylist.artUri)
            .j()
            .a(placeholderDrawable)
            .b(placeholderDrawable)
            .a()
            .a(artSize, artSize)
            .a(viewholder.albumArt);
      }
    }

    // Type 0 hides the icon; type 1 shows a cloud icon tinted with the accent colour; type 2 only
    // makes the view visible and keeps whatever image it already has. Other types leave the
    // visibility from the row's previous bind.
    switch (currentPlaylist.type) {
      case 0:
        viewholder.playlistTypeIcon.setVisibility(View.GONE);
        break;
      case 1:
        viewholder.playlistTypeIcon.setVisibility(View.VISIBLE);
        viewholder.playlistTypeIcon.setImageResource(R.drawable.icon_cloud);
        com.afollestad.appthemeengine.c.b_2.a(viewholder.playlistTypeIcon.getDrawable(), ThemeUtils.getAccentColor(activity));
        break;
      case 2:
        viewholder.playlistTypeIcon.setVisibility(View.VISIBLE);
        break;
    }

    // makeLabel picks the plural form of Nsongs that matches songCount.
    String songCount = DeviceUtils.makeLabel(activity, R.plurals.Nsongs, currentPlaylist.songCount);
    viewholder.artist.setText(songCount);

    viewholder.title.setTextColor(primaryTextColor);
    viewholder.artist.setTextColor(secondaryTextColor);

    // The transition name is only set on Lollipop and later; it must match the name built in the
    // tap handler.
    if (DeviceUtils.isLollipop()) {
      viewholder.albumArt.setTransitionName("transition_playlist_art" + position);
    }

    // The ad shows on row 0 only when queueSize equals 2 with playerTypeHandlingEnabled, or 1
    // without it. For example, enabled with queueSize 2 gives (1)+1 = 2 and the ad shows; enabled
    // with queueSize 1 hides it.
    if (position == 0 && PlayerBroadcasts.queueSize == (PlayerBroadcasts.playerTypeHandlingEnabled ? 1 : 0) + 1) {
      viewholder.showAd();
    }else {
      viewholder.hideAd();
    }

    // The first row hosts the header view.
    if (position == 0) {
      // headerView is a single shared view and may still sit in an older row-0 holder. Android
      // throws if a view that already has a parent is added, so it is detached first.
      ViewUtils.detachFromParent(headerView);
      viewholder.headerLayout.addView(headerView);
      viewholder.headerLayout.setVisibility(View.VISIBLE);
    }else {
      // Any other row, including a holder that was row 0 before, drops the header and collapses
      // the container.
      if (viewholder.headerLayout.getChildCount() > 0) {
        viewholder.headerLayout.removeAllViews();
      }

      viewholder.headerLayout.setVisibility(View.GONE);
    }

    // Click and menu listeners are bound last, after all the views are filled.
    viewholder.bindPlaylist(currentPlaylist);
  }

  /**
   * Maps the playlist's songs, in list order, to a long array of their ids, with Schedulers.io()
   * passed as the scheduler; callers then switch to the main thread. For example, songs with ids 5
   * and 9 give [5, 9].
   */
  public a.b.u<long[]> loadSongIds(final Playlist playlist) {
    return playlist.getSongs()
        .d(Collections.emptyList())
        .a((g<List<Song>, long[]>) list -> j.a(list)
                .a((m<Song>) song -> song.id)
                .a())
        .b(Schedulers.io());
  }

  @Override
  public int getItemCount() {
    // A null list shows no rows instead of throwing.
    return playlists != null ? playlists.size() : 0;
  }

  /**
   * The contents are replaced in place, so any holder of the old list object sees the change.
   * Passing this adapter's own list (from getPlaylists) empties it, because clear runs before
   * addAll. No change notification is sent here, so the RecyclerView redraws only once the caller
   * notifies the adapter.
   */
  public void setPlaylists(List<Playlist> playlists) {
    this.playlists.clear();
    this.playlists.addAll(playlists);
  }

  /**
   * Returns the live list the adapter reads from, so edits to it change what the next bind shows.
   */
  public List<Playlist> getPlaylists() {
    return this.playlists;
  }
}
