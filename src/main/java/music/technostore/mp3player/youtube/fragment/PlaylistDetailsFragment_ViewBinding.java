/*
 * Holds the ButterKnife binding for PlaylistDetailsFragment: ButterKnife.bind in the fragment's
 * onCreateView returns an instance, and onDestroyView unbinds it. The constructor looks up nine
 * required views in the inflated layout and writes them into the fragment's fields.
 */
package music.technostore.mp3player.youtube.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

/**
 * Assigns the fragment's bound views on construction and nulls them again in unbind().
 */
public class PlaylistDetailsFragment_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind, so it also serves as the flag that shows
     * whether unbind has run.
     */
    private PlaylistDetailsFragment fragment;

    public PlaylistDetailsFragment_ViewBinding(PlaylistDetailsFragment fragment, View source) {
        this.fragment = fragment;

        // Each lookup throws an exception naming the field when the id is missing or the view has
        // the wrong type, so a layout without any one of these views cannot be bound.
        fragment.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        fragment.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        fragment.headerBackground = Utils.findRequiredViewAsType(source, R.id.top_chart_background, "field 'headerBackground'", ImageView.class);
        fragment.headerIcon = Utils.findRequiredViewAsType(source, R.id.top_chart_icon, "field 'headerIcon'", ImageView.class);
        fragment.playlistTitle = Utils.findRequiredViewAsType(source, R.id.chart_title, "field 'playlistTitle'", TextView.class);
        fragment.playlistDetail = Utils.findRequiredViewAsType(source, R.id.chart_details, "field 'playlistDetail'", TextView.class);
        fragment.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
        // contentView is typed as a plain View, so no cast check is made.
        fragment.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
    }

    @Override
    public void unbind() {
        PlaylistDetailsFragment target = this.fragment;
        // A second unbind call throws instead of returning quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        // Setting the fields to null lets the old view hierarchy be collected once the fragment's
        // view is destroyed.
        target.toolbar = null;
        target.appBarLayout = null;
        target.recyclerView = null;
        target.headerBackground = null;
        target.headerIcon = null;
        target.playlistTitle = null;
        target.playlistDetail = null;
        target.headerLayout = null;
        target.contentView = null;
    }
}
