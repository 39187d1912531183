/*
 * Each bind builds a fresh oval drawable in the row's colour and shows the tick only at
 * selectedPosition. On a tap the holder records its position, asks for redraws of only the
 * previous and new rows, then reports the colour int. The adapter never clears the selection by
 * itself.
 */
package music.technostore.mp3player.adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import music.technostore.mp3player.R;

/**
 * The strip of primary colours offered for a custom background theme. A tap marks the colour and
 * hands it to the listener.
 */
public class PrimaryColorsAdapter extends RecyclerView.Adapter<PrimaryColorsAdapter.ColorHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Colour ints, drawn as given.
     */
    private final List<Integer> colors;
    private final OnColorSelectedListener listener;
    /**
     * -1 until the user picks a colour.
     */
    private int selectedPosition = -1;

    public PrimaryColorsAdapter(List<Integer> colors, OnColorSelectedListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_primary_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // A new drawable per bind, so recycled rows never share one whose colour was changed.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colors.get(position));
        holder.swatch.setBackground(circle);
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return colors != null ? colors.size() : 0;
    }

    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View swatch;
        protected ImageView selected;

        public ColorHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.color_swatch);
            selected = (ImageView) view.findViewById(R.id.color_selected);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == -1) return;
            // With row 2 selected, a tap on row 5 redraws row 2 without its tick and row 5 with
            // it; the first tap has no previous row to redraw.
            int previous = selectedPosition;
            selectedPosition = position;
            if (previous != -1) notifyItemChanged(previous);
            notifyItemChanged(position);
            // The listener is optional.
            if (listener != null) {
                listener.onColorSelected(colors.get(position));
            }
        }
    }
}
