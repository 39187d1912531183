/*
 * Connects PlaylistFragment's recyclerView and progressBar fields to views in the inflated layout
 * and clears them again on unbind. findRequiredViewAsType fails if either id is missing or has the
 * wrong type. Unbinding works once: a second call throws IllegalStateException.
 */
package music.technostore.mp3player.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class PlaylistFragment_ViewBinding implements Unbinder {
    private PlaylistFragment target;

    public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source,
                R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source,
                R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PlaylistFragment target = this.target;
        if (target==null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulling target first means any later unbind call hits the check above.
        this.target = null;

        target.recyclerView = null;
        target.progressBar = null;
    }
}
