/*
 * Connects a BaseNowplayingFragment to the views of its inflated layout. The constructor copies
 * each looked-up view into a field of the fragment and keeps the fragment as its target; unbind
 * later clears those same fields and drops the target. The constructor has to run after the layout
 * exists, since it reads every view from source. unbind runs once, when the views are discarded.
 * Both methods touch the same set of fields, so a field added to one has to be added to the other
 * as well.
 */
package music.technostore.mp3player.nowplaying;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;
import music.technostore.mp3player.timely.TimelyView;
import music.technostore.mp3player.widgets.CircularSeekBar;
import music.technostore.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Binds the views shared by every now-playing layout. Each layout holds only some of them, so
 * every lookup is optional: a view missing from the layout leaves its field null, and the fragment
 * null-checks every use.
 */
public class BaseNowplayingFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, so a null here means the bindings were already
     * cleared.
     */
    private BaseNowplayingFragment target;

    /**
     * source is the root of the inflated layout, and every lookup below searches its view tree by
     * id.
     */
    public BaseNowplayingFragment_ViewBinding(BaseNowplayingFragment target, View source) {
        this.target = target;

        // The typed lookups throw when a view is found but is not of the given class.
        target.albumart = Utils.findOptionalViewAsType(source, R.id.album_art, "field 'albumart'", ImageView.class);
        target.mProgress = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'mProgress'", SeekBar.class);
        target.mCircularProgress = Utils.findOptionalViewAsType(source, R.id.progress_bar_circular, "field 'mCircularProgress'", CircularSeekBar.class);
        target.mPlayPause = Utils.findOptionalViewAsType(source, R.id.playpause, "field 'mPlayPause'", PlayPauseButton.class);
        target.songtitle = Utils.findOptionalViewAsType(source, R.id.song_title, "field 'songtitle'", TextView.class);
        target.songalbum = Utils.findOptionalViewAsType(source, R.id.song_album, "field 'songalbum'", TextView.class);
        target.songartist = Utils.findOptionalViewAsType(source, R.id.song_artist, "field 'songartist'", TextView.class);
        target.songduration = Utils.findOptionalViewAsType(source, R.id.song_duration, "field 'songduration'", TextView.class);
        target.elapsedtime = Utils.findOptionalViewAsType(source, R.id.duration_elapsed, "field 'elapsedtime'", TextView.class);
        target.shuffle = Utils.findOptionalViewAsType(source, R.id.shuffle, "field 'shuffle'", ImageView.class);
        target.recyclerView = Utils.findOptionalViewAsType(source, R.id.album_art_recyclerview, "field 'recyclerView'", RecyclerView.class);
        // The five timely views are bound one by one under their own ids, so a layout without them
        // leaves all five null.
        target.timelyView11 = Utils.findOptionalViewAsType(source, R.id.timelyView11, "field 'timelyView11'", TimelyView.class);
        target.timelyView12 = Utils.findOptionalViewAsType(source, R.id.timelyView12, "field 'timelyView12'", TimelyView.class);
        target.timelyView13 = Utils.findOptionalViewAsType(source, R.id.timelyView13, "field 'timelyView13'", TimelyView.class);
        target.timelyView14 = Utils.findOptionalViewAsType(source, R.id.timelyView14, "field 'timelyView14'", TimelyView.class);
        target.timelyView15 = Utils.findOptionalViewAsType(source, R.id.timelyView15, "field 'timelyView15'", TimelyView.class);
        target.favourite = Utils.findOptionalViewAsType(source, R.id.favourite_toggle, "field 'favourite'", ImageView.class);
        target.next = Utils.findOptionalViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
        target.previous = Utils.findOptionalViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
        target.playPauseFloating = Utils.findOptionalViewAsType(source, R.id.playpause_toggle, "field 'playPauseFloating'", FloatingActionButton.class);
        // This lookup has no class check, so a view of any class with this id is accepted; if the
        // id is absent, the field is null like the optional lookups.
        target.playPauseWrapper = source.findViewById(R.id.playpause_wrapper);
        target.hourColon = Utils.findOptionalViewAsType(source, R.id.hour_colon, "field 'hourColon'", TextView.class);
    }

    @Override
    public void unbind() {
        // The fragment is copied into a local first, so its fields can still be cleared after
        // this.target is set to null below.
        BaseNowplayingFragment target = this.target;
        // Unbinding is one-shot: a second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind hits the check above.
        this.target = null;

        // Nulling every field releases the fragment's references to views of a layout that is
        // being discarded.
        target.albumart = null;
        target.mProgress = null;
        target.mCircularProgress = null;
        target.mPlayPause = null;
        target.songtitle = null;
        target.songalbum = null;
        target.songartist = null;
        target.songduration = null;
        target.elapsedtime = null;
        target.shuffle = null;
        target.recyclerView = null;
        target.timelyView11 = null;
        target.timelyView12 = null;
        target.timelyView13 = null;
        target.timelyView14 = null;
        target.timelyView15 = null;
        target.favourite = null;
        target.next = null;
        target.previous = null;
        target.playPauseFloating = null;
        target.playPauseWrapper = null;
        target.hourColon = null;
    }
}
