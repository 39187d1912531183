/*
 * Lists one artist's albums as cards showing a title, a pluralized song count and art, and opens
 * the album screen on tap. Colors and the placeholder are resolved once in the constructor. Each
 * holder applies the colors when it is created, and bindArtistAlbumViewHolder fills in the rest by
 * position. Unlike the grid adapter, it has no ads, section letters or popup menu.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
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
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.ThemeHelper;

public class ArtistAlbumAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<Album> albums;

    Drawable placeholder;
    private String themeKey;
    private int titleColor, detailColor;

    public ArtistAlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;

        themeKey = ThemeHelper.getThemeKey(this.activity);
        // The placeholder is looked up for the current theme key with false as the third argument,
        // and the same drawable is reused for every card.
        placeholder = AppCompatResources.getDrawable(
                this.activity, ThemeUtils.getPlaceholder(activity, themeKey, false));
        titleColor = e_2.n(this.activity, themeKey);
        detailColor = e_2.p(this.activity, themeKey);
    }

    @Override
    public ArtistAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_album, parent, false);
        return new ArtistAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtistAlbumViewHolder((ArtistAlbumViewHolder) holder, position);
    }

    public void bindArtistAlbumViewHolder(ArtistAlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        holder.titleView.setText(album.title);
        // The Nsongs plural resource lets the count pick the matching wording, for example one
        // song versus 12 songs.
        String details = DeviceUtils.getQuantityString(activity, R.plurals.Nsongs, album.songCount);
        holder.detailsView.setText(details);
        g_2.b(activity.getApplicationContext())
                .a(album)
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.artView);
        if (DeviceUtils.isLollipopOrAbove()) {
            // This uses the same name pattern as the album grid, and onClick rebuilds it from
            // getAdapterPosition, so the two must stay in step.
            holder.artView.setTransitionName("transition_album_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return albums != null ? albums.size() : 0;
    }

    /**
     * No notify call is made here, so the caller must notify the adapter for the list to refresh.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public class ArtistAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected CardView rootView;
        protected TextView titleView;
        protected TextView detailsView;
        protected ImageView artView;

        public ArtistAlbumViewHolder(View view) {
            super(view);
            rootView = (CardView) view.findViewById(R.id.root_view);
            titleView = (TextView) view.findViewById(R.id.album_title);
            detailsView = (TextView) view.findViewById(R.id.album_details);
            artView = (ImageView) view.findViewById(R.id.album_art);

            // The colors come from adapter fields set in the constructor, so every holder shares
            // the theme resolved when the adapter was created.
            titleView.setTextColor(titleColor);
            detailsView.setTextColor(detailColor);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, which appears while the item is being removed; the
            // click is ignored then.
            if (getAdapterPosition() == -1) {
                return;
            }

            // The album and the transition name both use the click-time position, so the Pair
            // names the exact art view the album screen animates from.
            Navigator.showAlbumFragment(activity, albums.get(getAdapterPosition()), new Pair<View, String>(artView, "transition_album_art" + getAdapterPosition()));
        }
    }
}
