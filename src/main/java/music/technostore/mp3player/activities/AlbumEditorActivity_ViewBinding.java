/*
 * Connects AlbumEditorActivity's annotated fields to views in its layout and routes clicks on
 * album_art to chooseAlbumArtwork. The constructor looks up each view by id in source and assigns
 * it, and ButterKnife.bind(this) in the activity yields this object as its Unbinder. unbind,
 * called from the activity's onDestroy, clears the fields and the click listener, and a second
 * call throws.
 */
package music.technostore.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class AlbumEditorActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private AlbumEditorActivity target;

    /**
     * Kept only so unbind can remove the click listener.
     */
    private View albumArtView;

    public AlbumEditorActivity_ViewBinding(AlbumEditorActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the id is missing or of the
        // wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.albumEditText = Utils.findRequiredViewAsType(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
        // One lookup serves both the albumArt field and the click handler.
        View view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
        target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
        albumArtView = view;
        // The debouncing listener ignores clicks that arrive in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseAlbumArtwork();
            }
        });
        target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'albumArtBackground'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'titleView'", TextView.class);
    }

    @Override
    public void unbind() {
        AlbumEditorActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.albumEditText = null;
        target.albumArt = null;
        target.albumArtBackground = null;
        target.titleView = null;

        // Removing the listener stops the view from calling back into the activity.
        albumArtView.setOnClickListener(null);
        albumArtView = null;
    }
}
