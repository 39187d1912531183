/*
 * Binds a list of Artist objects to rows and gives section titles from the artists' first letters
 * for the fast-scroll index. Theme colours are read once in the constructor and applied when each
 * row holder is made. A row tap passes the artist and its image to Navigator, with a transition
 * name built from the position, so the image can be shared into the next screen. onBindViewHolder
 * sets the same name on the image.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * The artist list: image (from Last.fm), name and album and song counts. A tap opens the artist's
 * detail screen. The A-Z index is shown only when the fragment enables it.
 */
public class ArtistsAdapter extends SectionedAdapter<ArtistsAdapter.ItemHolder> implements IndexScrollable {

    private Activity activity;
    private List<Artist> artists;
    /**
     * Fixed for the adapter's life; rows pick up a theme change only through a new adapter.
     */
    private int primaryTextColor, secondaryTextColor;

    public ArtistsAdapter(Activity activity, List<Artist> artists) {
        this.activity = activity;
        this.artists = artists;
        String themeKey = ThemeHelper.getThemeKey(activity);
        primaryTextColor = e_2.n(activity, themeKey);
        secondaryTextColor = e_2.p(activity, themeKey);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_row, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.name.setText(artist.name);
        // Albums and songs joined by a bullet, each with the plural form its count selects.
        holder.details.setText(DeviceUtils.getQuantityString(activity, R.plurals.screens_Nalbums, artist.albumCount)
                + " \u2022 " + DeviceUtils.getQuantityString(activity, R.plurals.Nsongs, artist.songCount));
        int placeholder = ThemeUtils.getArtistPlaceholder(activity);
        g_2.b(activity.getApplicationContext())
                .a(artist)
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.image);
        // Transition names exist only from Lollipop, so older devices skip this step.
        if (DeviceUtils.isLollipop()) {
            // onClick builds the same name from the adapter position.
            holder.image.setTransitionName("transition_artist_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return artists != null ? artists.size() : 0;
    }

    @Override
    public String getSectionTitle(int position) {
        // The first character of the name as typed, e.g. "the Band" gives "t"; a null or empty
        // name, or an empty list, gives an empty title.
        if (artists == null || artists.isEmpty() || artists.get(position).name == null
                || artists.get(position).name.isEmpty()) return "";
        return Character.toString(artists.get(position).name.charAt(0));
    }

    /**
     * Turns the index on or off through the base adapter.
     */
    public void setIndexEnabled(boolean enabled) {
        setSectionsEnabled(enabled);
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Does not notify; the caller dispatches its diff.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return artists;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected TextView details;
        protected ImageView image;

        public ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.artist_name);
            details = (TextView) view.findViewById(R.id.artist_details);
            image = (ImageView) view.findViewById(R.id.artist_image);
            // Colours are set once per holder, not on every bind.
            name.setTextColor(primaryTextColor);
            details.setTextColor(secondaryTextColor);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView's no-position value, seen while the row is being removed or the
            // layout is pending; such taps are ignored.
            if (position == -1) return;
            // The name must match the one set in onBindViewHolder for the shared image to animate.
            Navigator.showArtistFragment(activity, artists.get(position),
                    new Pair<View, String>(image, "transition_artist_art" + position));
        }
    }
}
