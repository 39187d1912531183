/*
 * Lists folders, each row showing the folder's name and a pluralized song count. A tap on a row's
 * action view passes that row's folder to the OnFolderClickListener given at construction. For the
 * index scroller, each row's section title is the first character of its folder's name. Text
 * colors are read from the theme once in the constructor and applied in each holder's constructor.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e_2;

import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

public class HiddenDirectoryAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements IndexScrollable {

    private List<Folder> folders;
    private Activity activity;

    private String themeKey;
    private int textColor;
    private int secondaryTextColor;

    /**
     * May be null, in which case taps on the action view do nothing.
     */
    private OnFolderClickListener listener;

    public HiddenDirectoryAdapter(Activity activity, List<Folder> folders,
                                  OnFolderClickListener listener) {

        this.folders = folders;
        this.activity = activity;

        themeKey = ThemeHelper.getThemeKey(activity);
        textColor = e_2.n(this.activity, themeKey);
        secondaryTextColor = e_2.p(this.activity, themeKey);

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hidden_directory, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        final Folder folder = folders.get(pos);
        final ItemHolder itemHolder = (ItemHolder) holder;

        itemHolder.name.setText(folder.name);

        // The plural form is chosen from folder.songCount, so a count of 1 and a count of 5 use
        // different strings.
        String songCount = DeviceUtils.formatSongCount(activity, R.plurals.Nsongs, folder.songCount);
        itemHolder.songCount.setText(songCount);

        // set transition name for the activity transition
        if (DeviceUtils.supportsTransitions())
            itemHolder.directoryImage.setTransitionName("transition_directory_art" + pos);

        // The listener is set again on every bind and captures the final folder, so a recycled
        // holder always reports the folder of the row it currently shows.
        itemHolder.actionView.setOnClickListener(v -> {

            if (listener == null)
                return;

            listener.onFolderClick(folder);
        });
    }

    @Override
    public int getItemCount() {
        return folders != null? folders.size() : 0;
    }

    @Override
    public String getSectionTitle(int position) {
        // Returns an empty title for a null or empty list, where get would throw.
        if (folders == null || folders.size() == 0)
            return "";

        Folder album = folders.get(position);
        // Returns the name's first character unchanged, so "Music" gives "M" and "music" gives
        // "m"; an empty folder name makes charAt throw.
        return Character.toString(album.name.charAt(0));
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger a
     * refresh.
     */
    public void setFolders(List<Folder> folders){
        this.folders = folders;
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return folders;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.directory_song_count)
        protected TextView songCount;

        @BindView(R.id.directory_name)
        protected TextView name;

        @BindView(R.id.directoryImage)
        protected ImageView directoryImage;

        @BindView(R.id.action_view)
        protected TextView actionView;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            name.setTextColor(textColor);
            songCount.setTextColor(secondaryTextColor);
            // The action text takes the theme's control color, which sets it apart from the name
            // and the count.
            actionView.setTextColor(ThemeUtils.getControlColor(itemView.getContext()));
        }
    }

    public interface OnFolderClickListener{
        void onFolderClick(Folder folder);
    }
}
