/*
 * Lists theme colors, each a pair of a color value and its preview drawable, marks the row
 * matching the current theme color and reports taps to a ThemeSelectionListener. The current color
 * is read with the theme key at construction and on refresh. bindHolder compares each row against
 * it and records the match in selectedPosition. A tap either hands the special entries to the
 * listener or saves the new color and rebinds the old and new rows.
 */
package music.technostore.mp3player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e_2;

import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class ThemeColorListAdapter extends RecyclerView.Adapter{
    private Context context;
    private ThemeSelectionListener listener;
    /**
     * selectedPosition is -1 for no selection and is also rewritten by bindHolder whenever a bound
     * row matches currentColor.
     */
    private int currentColor, selectedPosition = -1;
    private List<Pair<Integer, Drawable>> themes;

    private String themeKey;

    public ThemeColorListAdapter(Context context, List<Pair<Integer, Drawable>> themes, ThemeSelectionListener listener, int selectedPosition){
        this.context = context;
        this.themeKey = ThemeHelper.getThemeKey(context);
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.themes = themes;

        currentColor = e_2.h(context, themeKey);
    }

    public void refresh(){
        currentColor = e_2.h(context, themeKey);
        // Rebinding every row moves the selector mark to whichever pair now equals the re-read
        // color.
        notifyItemRangeChanged(0, themes.size());
    }

    public List<Pair<Integer, Drawable>> getThemes() {
        return themes;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @BindView(R.id.iv_color)
        protected ImageView theme_color;
        @BindView(R.id.iv_selector)
        protected ImageView theme_selector;
        @BindView(R.id.premium_icon)
        protected ImageView premiumTag;

        public ItemHolder(View view){
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if(pos == -1)  return;

            // The old row is rebound first so its selector is redrawn, even when the tap then goes
            // to the custom entry.
            if(selectedPosition >= 0) notifyItemChanged(selectedPosition);

            // -2 marks the custom theme entry
            if(themes.get(pos).first == -2 && listener != null){
                listener.onCustomThemeRequested();
                return;
            }

            // Tapping the already selected row changes nothing.
            if(selectedPosition == pos) return;
            selectedPosition = pos;
            currentColor = themes.get(pos).first;

            notifyItemChanged(pos);
            // A color value of 0 stands for the default theme: the listener is told and nothing is
            // saved.
            if(currentColor == 0 && listener != null){
                listener.onDefaultThemeRequested();
                return;
            }

            // Only ordinary colors reach here; the color is saved before the listener hears of the
            // row.
            ThemeUtils.saveThemeColor(context, currentColor);
            if(listener != null)    listener.onThemeSelected(pos);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        bindHolder((ItemHolder)w, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ItemHolder createHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_theme_color, viewGroup, false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return new ItemHolder(view);
    }

    public void bindHolder(ItemHolder itemHolder, int i){
        Pair<Integer, Drawable> pair = themes.get(i);
        itemHolder.theme_color.setImageDrawable(themes.get(i).second);

        // Selection follows the data, not the tap: if two pairs hold the current color, the one
        // bound last owns selectedPosition.
        if(currentColor == pair.first){
            selectedPosition = i;
            itemHolder.theme_selector.setVisibility(View.VISIBLE);
        }
        else
            itemHolder.theme_selector.setVisibility(View.GONE);

        if(ThemeUtils.isPremiumColor(pair.first))
            itemHolder.premiumTag.setVisibility(View.VISIBLE);
        else
            itemHolder.premiumTag.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Tap callbacks: a saved color with its row, the entry with value 0, and the entry with value
     * -2.
     */
    public interface ThemeSelectionListener{
        void onThemeSelected(int position);
        void onDefaultThemeRequested();
        void onCustomThemeRequested();
    }
}
