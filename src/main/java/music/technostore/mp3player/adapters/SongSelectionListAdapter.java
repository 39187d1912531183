/*
 * Puts an optional header view at position 0 and the songs after it, so every song's index is its
 * adapter position minus headerCount(). Ticks live in two places that the code keeps in step. Each
 * song's selected flag draws its row, and the size of the selectedIds list is the count reported
 * to the listener and tested by the header. A row tap toggles one song, and the header tap ticks
 * or clears all of them. Neither tap does anything while selectable is false.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.SelectableSong;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * Songs with a tick each, below a "select all" header row. The ids of the ticked songs are kept
 * in one list that the owner may edit in place (getSelectedIds); every change of the count is
 * reported to the listener as the old and the new count.
 */
public class SongSelectionListAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements IndexScrollable {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int oldCount, int newCount);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;

    private final Activity activity;
    private List<SelectableSong> items;
    /**
     * One view instance, reused by every header holder.
     */
    private final View headerView;
    private final OnSelectionChangedListener listener;
    /**
     * Ids in tick order; toggleAll rebuilds the list, and a row tap adds or removes one id.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    /**
     * False by default: ticks are hidden and taps do nothing until setSelectable(true), which does
     * not redraw by itself.
     */
    private boolean selectable;
    private final int titleColor, artistColor, accentColor, iconColor;

    public SongSelectionListAdapter(Activity activity, List<SelectableSong> items, View headerView,
                                    OnSelectionChangedListener listener) {
        this.activity = activity;
        this.items = items;
        this.headerView = headerView;
        this.listener = listener;
        String themeKey = ThemeHelper.getThemeKey(activity);
        titleColor = e_2.n(activity, themeKey);
        artistColor = e_2.p(activity, themeKey);
        // Colour of an unticked mark; ticked marks use accentColor.
        iconColor = e_2.D(activity, themeKey);
        accentColor = ThemeUtils.getAccentColor(activity);
        if (headerView != null) {
            TextView title = (TextView) headerView.findViewById(R.id.tv_title);
            if (title != null) title.setTextColor(titleColor);
            // A click on the header toggles all songs.
            headerView.setOnClickListener(v -> toggleAll());
        }
    }

    /**
     * The live list, not a copy; changes made by the owner show on the next header bind but do not
     * reach the songs' selected flags or the listener.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Does not notify; the caller does.
     */
    public void setItems(List<SelectableSong> items) {
        // selectedIds is kept as it is, so ids of songs no longer listed stay there until
        // toggleAll rebuilds the list.
        this.items = items;
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, only position 0 is TYPE_HEADER; without one, every position is a song.
        return position < headerCount() ? TYPE_HEADER : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header may still hang on a recycled holder's parent.
            ViewGroup oldParent = (ViewGroup) headerView.getParent();
            // A view can have only one parent, so it is detached before the new holder takes it.
            if (oldParent != null) oldParent.removeView(headerView);
            // ViewHolder is abstract, hence the empty subclass.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_selection, parent, false);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header uses a plain holder.
        if (!(holder instanceof SongHolder)) {
            bindHeader();
            return;
        }
        SongHolder songHolder = (SongHolder) holder;
        // With a header, position 3 binds items[2].
        SelectableSong song = items.get(position - headerCount());
        songHolder.title.setText(song.title);
        songHolder.artist.setText(song.artistName != null ? song.artistName : song.artist);
        com.bumptech.glide.Glide.with(activity.getApplicationContext())
                .load(song)
                .placeholder(ThemeUtils.getPlaceholderRes(activity, false))
                .error(ThemeUtils.getPlaceholderRes(activity, false))
                .dontAnimate()
                .into(songHolder.albumArt);
        song.showBitRate(songHolder.bitRate);
        // The row is drawn from the song's own flag, not from selectedIds.
        bindSelection(songHolder.selection, song.selected);
    }

    private void bindHeader() {
        ImageView selection = (ImageView) headerView.findViewById(R.id.iv_selection);
        if (selection != null) {
            // The header is ticked only when the list is non-empty and the id count equals the
            // song count.
            bindSelection(selection, items != null && !items.isEmpty() && selectedIds.size() == items.size());
        }
    }

    private void bindSelection(ImageView view, boolean selected) {
        // Hidden while not selectable, for the header and the rows alike.
        view.setVisibility(selectable ? View.VISIBLE : View.GONE);
        view.setImageResource(selected ? R.drawable.check_on : R.drawable.check_off);
        view.setColorFilter(selected ? accentColor : iconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Ticks every song, or clears all when all are ticked.
     */
    private void toggleAll() {
        if (!selectable || items == null) return;
        int oldCount = selectedIds.size();
        // With 10 songs and 3 ticked, all 10 become ticked and the listener gets (3, 10); with all
        // 10 ticked, all are cleared and it gets (10, 0).
        boolean selectAll = oldCount != items.size();
        // Cleared and refilled, so ids not in the current items are dropped.
        selectedIds.clear();
        for (SelectableSong song : items) {
            song.selected = selectAll;
            if (selectAll) selectedIds.add(song.id);
        }
        // Every row and the header change, hence the full refresh.
        notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged(oldCount, selectedIds.size());
    }

    @Override
    public int getItemCount() {
        // The songs plus the header, if there is one.
        return (items != null ? items.size() : 0) + headerCount();
    }

    @Override
    protected int getSectionOffset() {
        // Tells the base adapter how many rows come before the first song.
        return headerCount();
    }

    @Override
    public String getSectionTitle(int position) {
        // Positions outside the song range, including the header's, give an empty title.
        int index = position - headerCount();
        if (items == null || index < 0 || index >= items.size()) return "";
        String title = items.get(index).title;
        return title == null || title.isEmpty() ? "" : Character.toString(title.charAt(0));
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return items;
    }

    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView bitRate;
        protected ImageView selection;

        public SongHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            bitRate = (ImageView) view.findViewById(R.id.iv_bitrate);
            selection = (ImageView) view.findViewById(R.id.iv_selection);
            title.setTextColor(titleColor);
            artist.setTextColor(artistColor);
            view.findViewById(R.id.song_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With a header, adapter position 4 is items[3]; the header, or -1 for a row being
            // removed, gives a negative index and is ignored.
            int position = getAdapterPosition() - headerCount();
            if (!selectable || position < 0) return;
            SelectableSong song = items.get(position);
            int oldCount = selectedIds.size();
            // The flag and the id list change together, so the row and the counts agree.
            song.selected = !song.selected;
            if (song.selected) {
                selectedIds.add(song.id);
            } else {
                selectedIds.remove(song.id);
            }
            // Only this row is redrawn.
            notifyItemChanged(getAdapterPosition());
            // The header tick follows whether everything is ticked. It is redrawn in place: a
            // change notice would make a second holder for the one header view.
            if (headerCount() > 0) bindHeader();
            if (listener != null) listener.onSelectionChanged(oldCount, selectedIds.size());
        }
    }
}
