/*
 * Connects the fragment's annotated fields and click handlers to views in the inflated layout, and
 * undoes that connection on unbind. The constructor finds each required view by id and stores it
 * in the target's field. For the two action layouts it also installs click listeners that call the
 * fragment's handlers. unbind nulls every field and listener and may run only once.
 */
package music.technostore.mp3player.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class SongsMultipleSelectFragment_ViewBinding implements Unbinder {
    private SongsMultipleSelectFragment target;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View addToPlaylistClick;
    private View deleteClick;

    /**
     * Every lookup is required: a missing id or a view of the wrong type throws, and the quoted
     * field name appears in the message.
     */
    public SongsMultipleSelectFragment_ViewBinding(final SongsMultipleSelectFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
        target.addToPlaylistImageView = Utils.findRequiredViewAsType(source, R.id.add_to_playlist_icon, "field 'addToPlaylistImageView'", ImageView.class);
        target.deleteImageView = Utils.findRequiredViewAsType(source, R.id.delete_icon, "field 'deleteImageView'", ImageView.class);
        target.addToPlaylistTitleTextView = Utils.findRequiredViewAsType(source, R.id.add_to_playlist_title, "field 'addToPlaylistTitleTextView'", TextView.class);
        target.deleteTitleTextView = Utils.findRequiredViewAsType(source, R.id.delete_title, "field 'deleteTitleTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.add_to_playlist_layout, "field 'addToPlaylistView' and method 'onAddToPlaylistClicked'");
        target.addToPlaylistView = view;
        addToPlaylistClick = view;
        // The debouncing listener drops further clicks until the main thread has handled the
        // first, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAddToPlaylistClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_layout, "field 'deleteView' and method 'onDeleteClicked'");
        target.deleteView = view;
        deleteClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDeleteClicked();
            }
        });
        target.separateLine = Utils.findRequiredView(source, R.id.seporator_line, "field 'separateLine'");
    }

    @Override
    public void unbind() {
        SongsMultipleSelectFragment target = this.target;
        // A second call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.bottomLayout = null;
        target.addToPlaylistImageView = null;
        target.deleteImageView = null;
        target.addToPlaylistTitleTextView = null;
        target.deleteTitleTextView = null;
        target.addToPlaylistView = null;
        target.deleteView = null;
        target.separateLine = null;

        // The listeners are removed too, because they hold the fragment and would otherwise still
        // call its handlers after the views are released.
        addToPlaylistClick.setOnClickListener(null);
        addToPlaylistClick = null;
        deleteClick.setOnClickListener(null);
        deleteClick = null;
    }
}
