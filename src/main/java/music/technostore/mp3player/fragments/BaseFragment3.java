package music.technostore.mp3player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;

/**
 * Base of the detail screens with a collapsing header. Once the header artwork is loaded, its
 * palette gives the colour of the collapsed toolbar (content scrim and status bar scrim). The
 * colour is kept in the colour fields (-1 until known) so subclasses can apply it again on resume,
 * and is handed to updateFabColor (-1 when the artwork gives none).
 *
 * Subclasses use one of the two toolbar fields and one of the colour and context fields, under
 * the names they were written with; all of each kind hold the same value.
 */
public abstract class BaseFragment3 extends Fragment {

    protected CollapsingToolbarLayout collapsingToolbar;
    protected CollapsingToolbarLayout collapsingToolbarLayout;

    protected int themeColor = -1;
    protected int primaryColor = -1;
    protected int contentScrimColor = -1;
    protected int scrimColor = -1;

    protected Context context;
    protected Context host;
    protected Context hostActivity;
    protected Context themeContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.host = context;
        this.hostActivity = context;
        this.themeContext = context;
    }

    protected void onArtworkLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            updateFabColor(-1);
            return;
        }
        Palette.from(bitmap).generate(palette -> {
            if (!isAdded()) return;
            int color = pickColor(palette);
            if (color != -1) {
                themeColor = color;
                primaryColor = color;
                contentScrimColor = color;
                scrimColor = color;
                applyScrim(collapsingToolbar, color);
                applyScrim(collapsingToolbarLayout, color);
            }
            updateFabColor(color);
        });
    }

    protected void applyPalette(Bitmap bitmap) {
        onArtworkLoaded(bitmap);
    }

    protected void onHeaderBitmapLoaded(Bitmap bitmap) {
        onArtworkLoaded(bitmap);
    }

    protected void applyHeaderBitmap(Bitmap bitmap) {
        onArtworkLoaded(bitmap);
    }

    /**
     * Colour for subclasses' floating button; -1 means use the theme's colour. Does nothing here.
     */
    protected void updateFabColor(int color) {
    }

    /**
     * Vibrant first, then the darker and muted swatches; -1 when the palette has none of them.
     */
    private static int pickColor(Palette palette) {
        if (palette == null) return -1;
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) swatch = palette.getDarkVibrantSwatch();
        if (swatch == null) swatch = palette.getMutedSwatch();
        if (swatch == null) swatch = palette.getDarkMutedSwatch();
        if (swatch == null) swatch = palette.getDominantSwatch();
        return swatch != null ? swatch.getRgb() : -1;
    }

    private static void applyScrim(CollapsingToolbarLayout toolbarLayout, int color) {
        if (toolbarLayout == null) return;
        toolbarLayout.setContentScrimColor(color);
        toolbarLayout.setStatusBarScrimColor(color);
    }
}
