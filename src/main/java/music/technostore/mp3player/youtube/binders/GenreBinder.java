/*
 * Shows each Category as a grid tile through MultiType's ItemViewBinder. onCreateViewHolder
 * inflates item_genre_grid, and onBindViewHolder sets the icon that DatabaseManager returns for
 * the category id, sets the title, and wires a tap that opens playlist details for that category.
 * The Context from the constructor is kept only for that tap handler.
 */
package music.technostore.mp3player.youtube.binders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.drakeet.multitype.ItemViewBinder;

import music.technostore.mp3player.R;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

public class GenreBinder extends ItemViewBinder<Category, GenreBinder.GenreViewHolder> {

    private Context context;

    public GenreBinder(Context context) {
        this.context = context;
    }

    @Override
    protected GenreViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_genre_grid, parent, false);
        return new GenreViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(GenreViewHolder holder, Category category) {
        holder.icon.setImageResource(DatabaseManager.getGenreIcon(category.getId()));
        holder.title.setText(category.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // The handler gets a new Category holding just the id and title of the bound one.
            Category genre = new Category(category.getId(), category.getTitle());
            PowerSavingHelper.showPlaylistDetails(context, genre);
        });
    }


    static class GenreViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.genre_icon)
        ImageView icon;
        @BindView(R.id.genre_title)
        TextView title;

        public GenreViewHolder(View itemView) {
            super(itemView);

            // bind runs after super so itemView exists, and it fills icon and title from the ids
            // in the @BindView annotations.
            ButterKnife.bind(this, itemView);
        }

    }
}
