/*
 * Displays a folder listing in a RecyclerView. Each DirectoryItem row shows its name and an icon,
 * and a folder row also shows a summary of its sub-folder and media-file counts. Media-file rows
 * get a menu button. The list comes in through setItems. Clicking a row passes that row's
 * DirectoryItem, stored as the row view's tag, to the host MainActivity's playItem. The popup menu
 * and its actions look up the Song for the item's path, and when none exists they scan that path
 * once and retry from the scanner callback. Colours and the song icon come from theme keys read
 * when the adapter is built.
 */
package music.technostore.mp3player.folders;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.scanner.MediaScanner;
import music.technostore.mp3player.tasks.DeleteSongsTask;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;

/**
 * The adapter is itself the click listener for every row, so a row's data reaches onClick through
 * the view tag rather than through a separate listener per row.
 */
public class DirectoryAdapter extends RecyclerView.Adapter
        implements View.OnClickListener{

    /**
     * Supplies strings and icons when binding. It is cast to MainActivity on row click and passed
     * to the playlist and ringtone dialogs.
     */
    private FragmentActivity activity;
    /**
     * Held by reference and never copied here. It is null until setItems runs, and getItemCount
     * then reports 0. setItems only swaps the reference and sends no change notification.
     */
    private List<DirectoryItem> items;
    /**
     * Theme key of the activity, used only to pick the song icon for media rows.
     */
    private String themeName;

    /**
     * These three values are computed once in the constructor and applied in each
     * DirectoryViewHolder constructor. Nothing recomputes them later.
     */
    private int primaryTextColor;
    private int secondaryTextColor;
    private int iconColor;

    public DirectoryAdapter(FragmentActivity activity) {
        this.activity = activity;
        themeName = ThemeHelper.getThemeKey(activity);

        // The colours use the theme key of the ContextHolder context, whereas themeName above uses
        // the activity's key.
        String key = ThemeHelper.getThemeKey(ContextHolder.getInstance().getContext());
        primaryTextColor = e_2.n(ContextHolder.getInstance().getContext(), key);
        secondaryTextColor = e_2.p(ContextHolder.getInstance().getContext(), key);
        iconColor = e_2.D(ContextHolder.getInstance().getContext(), key);
    }

    public void setItems(List<DirectoryItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder always builds a DirectoryViewHolder, whatever
        // the viewType.
        bindItem((DirectoryViewHolder) viewHolder, position);
    }

    /**
     * Inflates item_directory without attaching it, so RecyclerView can add the view itself.
     */
    public DirectoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(view);
    }

    /**
     * Holders are recycled, so every branch sets the visibility of countText and menuButton
     * explicitly. Otherwise a row could keep the state of the item bound to it before.
     */
    public void bindItem(DirectoryViewHolder holder, int position) {
        DirectoryItem item = items.get(position);
        holder.nameText.setText(item.name);
        // A file row has no count line. A media file gets the theme's song icon and a menu button,
        // and any other file gets a generic icon and no menu.
        if(!item.isFolder){
            holder.countText.setVisibility(View.GONE);
            holder.iconImage.setImageResource(item.isMedia ? ThemeUtils.getSongIcon(activity, themeName,
                    false) : R.drawable.ic_unknow);

            if(item.isMedia){
               holder.menuButton.setVisibility(View.VISIBLE);
            }else {
                holder.menuButton.setVisibility(View.GONE);
            }
        }else {
            holder.menuButton.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.iconImage.setImageResource(R.drawable.ic_folder_open);

            // Clearing first means a recycled row never keeps a previous folder's summary.
            holder.countText.setText("");
            if(item.isEmpty){
                holder.countText.setText(R.string.directory_empty);
            }else {
                // Joins the counts with ", " and picks singular or plural strings. For example, 1
                // sub-folder and 3 media files give count_sub_folder formatted with 1, then ", ",
                // then count_media_files formatted with 3.
                StringBuilder builder = new StringBuilder();
                if(item.subFolderCount > 0){
                    builder.append(activity.getString(item.subFolderCount == 1 ? R.string.count_sub_folder : R.string.count_sub_folders,
                            item.subFolderCount));
                }
                if(item.mediaFileCount > 0){
                    if(builder.length() > 0){
                        builder.append(", ");
                    }
                    builder.append(activity.getString(item.mediaFileCount ==1 ? R.string.count_media_file : R.string.count_media_files,item.mediaFileCount));
                }
                // The zero fallback appears only when mediaFileCount is exactly 0 and no
                // sub-folder text was added. With the -1 defaults from DirectoryItem the line
                // stays blank.
                if(builder.length() == 0 && item.mediaFileCount == 0){
                    builder.append(activity.getString(R.string.count_media_file,0));
                }
                holder.countText.setText(builder);
            }
        }

        // The tag carries the item to onClick. The same listener is attached on every bind.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // Views without a DirectoryItem tag are ignored.
        if(view.getTag() instanceof DirectoryItem){
            DirectoryItem item = (DirectoryItem) view.getTag();
            ((MainActivity)activity).playItem(item);
        }
    }

    /**
     * An inner, non-static class, so it can read the adapter's colours, items and activity. Each
     * holder applies the theme colours once, at creation.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView countText;
        final ImageView iconImage;
        final ImageView menuButton;
        /**
         * The popup currently open for this row. It is set when built and cleared in the menu's
         * onDismiss.
         */
        private PopupMenuHelper popupMenu;
        DirectoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.directory_name);
            countText = (TextView)  itemView.findViewById(R.id.directory_song_count);
            iconImage =  itemView.findViewById(R.id.directoryImage);
            menuButton = itemView.findViewById(R.id.popup_menu);
            menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            nameText.setTextColor(primaryTextColor);
            countText.setTextColor(secondaryTextColor);

            menuButton.setOnClickListener((View view)->{
                showPopupMenu(true);
            });
        }

        /**
         * The position is read at call time, not bind time, so it stays right after rows move.
         * NO_POSITION aborts. showDialog decides whether a scan may start. The retry from the scan
         * callback passes false, so a path that still has no song causes no second scan.
         */
        private void showPopupMenu(boolean showDialog){
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            final int position = getAdapterPosition();
            final Context context = menuButton.getContext();
            final DirectoryItem item = items.get(position);

            if(!item.isMedia){
                return;
            }

            // A null song and an id of -1 both mean the path has no media store entry.
            final Song song = SongRepository.getSongFromPath(context, item.path);
            if(song == null || song.id == -1){
                // the file is not in the media store yet: scan it once, then retry
                if(showDialog){
                    // The scan covers only this path, with an empty second list. The retry comes
                    // from the callback's onDeleted. onError does nothing, so the menu simply does
                    // not appear.
                    MediaScanner.scan(Collections.singletonList(item.path), Collections.<String>emptyList(), false, false,
                            new MediaScanner.Callback() {
                                @Override
                                public void onDeleted() {
                                    showPopupMenu(false);
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                }
                return;
            }

            // After popup_song is inflated, each listed entry is forced visible. A selection goes
            // to handleMenuItem with scanning allowed, and the popup title is the song's title.
            popupMenu = new PopupMenuHelper.PopupMenuBuilder(context, new PopupMenuHelper.MenuCallback() {
                @Override
                public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                    menuInflater.inflate(R.menu.popup_song, menu);
                    menu.findItem(R.id.popup_song_share).setVisible(true);
                    menu.findItem(R.id.edit_tags).setVisible(true);
                    menu.findItem(R.id.set_as_ringtone).setVisible(true);
                    menu.findItem(R.id.popup_song_delete).setVisible(true);
                    menu.findItem(R.id.song_info).setVisible(true);
                }

                @Override
                public void onMenuItemSelected(MenuItem menuItem) {
                    handleMenuItem(menuItem, true);
                }

                @Override
                public void onDismiss() {
                    popupMenu = null;
                }
            }).setTitle(song.title).show();
        }

        /**
         * Looks the Song up again from the path instead of reusing the one the popup found. Like
         * showPopupMenu, it may scan once and then retry itself with showDialog false.
         */
        private void handleMenuItem(MenuItem item, boolean showDialog){
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final int position = getAdapterPosition();
            final Activity context = activity;
            final DirectoryItem dirItem = items.get(position);

            if(!dirItem.isMedia){
                return;
            }

            final Song song = SongRepository.getSongFromPath(context, dirItem.path);
            if(song == null || song.id == -1){
                if(showDialog){
                    MediaScanner.scan(Collections.singletonList(dirItem.path), Collections.<String>emptyList(), false, false,
                            new MediaScanner.Callback() {
                                @Override
                                public void onDeleted() {
                                    handleMenuItem(item, false);
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                }
                return;
            }

            // Each action works on a one-element list or array holding only this song. Every
            // action except song_info first logs an analytics event under the same category.
            switch (item.getItemId()) {
                case R.id.popup_song_play:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Play");
                    // Play-all runs on BackgroundExecutor and starts at index 0 of the single-song
                    // array. The other actions are called on the current thread.
                    BackgroundExecutor.execute(() -> {
                        PlaybackController.playAll(context,
                                new long[]{song.id},
                                0,
                                -1L,
                                DeviceUtils.SourceType.NA, false);
                    });
                    break;
                case R.id.popup_song_play_next:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "PlayNext");
                    PlaybackController.playNext(
                            context,
                            new long[]{song.id},
                            -1L,
                            DeviceUtils.SourceType.NA
                    );
                    break;
                case R.id.popup_song_addto_queue:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Add to queue");
                    PlaybackController.addToQueue(
                            context,
                            new long[]{song.id},
                            -1L,
                            DeviceUtils.SourceType.NA
                    );
                    break;
                case R.id.popup_song_addto_playlist:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Add to playlist");
                    // The playlist dialog takes the file path, not the song id.
                    PlaylistBackup.showAddToPlaylistDialog(
                            activity,
                            Collections.singletonList(song.path)
                    );
                    break;
                case R.id.popup_song_share:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Share");
                    DeviceUtils.shareTrack(context,
                            song.path);
                    break;
                case R.id.popup_song_delete:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Delete from device");
                    // A DeleteSongsTask for this one song is built and passed to
                    // PlayerBroadcasts.eventSubject.
                    PlayerBroadcasts.eventSubject.a_(new DeleteSongsTask(context, Collections.singletonList(song)));
                    break;
                case R.id.set_as_ringtone:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Set as ringtone");
                    DeviceUtils.setRingtone(
                            activity,
                            song
                    );
                    break;
                case R.id.song_info:
                    // The info dialog is built and shown straight away.
                    DeviceUtils.createSongInfoDialog(
                            context,
                            song
                    ).show();
                    break;
                case R.id.edit_tags:
                    Analytics2.logEvent(context,"文件浏览歌曲更多", "Edit tags");
                    Navigator.startSongTagEditor(
                            context,
                            song
                    );
                    break;
            }
        }
    }



}
