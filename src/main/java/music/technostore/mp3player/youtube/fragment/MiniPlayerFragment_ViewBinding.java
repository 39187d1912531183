/*
 * Connects a MiniPlayerFragment to the views of its inflated layout and routes four clickable
 * views to the fragment's handler methods. The constructor looks up each view in source and stores
 * it on the target's fields. It also keeps every clickable view in a private field so that unbind
 * can later detach its listener. unbind reverses all of this and works only once, because a second
 * call finds target null and throws.
 */
package music.technostore.mp3player.youtube.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;

import music.technostore.mp3player.R;
import music.technostore.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class MiniPlayerFragment_ViewBinding implements Unbinder {
  private MiniPlayerFragment target;

  /**
   * Kept only so unbind can remove the listener. Unlike the develop_with_youtube and play_queue
   * views, favourite is also exposed to the target as an ImageView field.
   */
  private View favouriteView;

  private View fullscreenModeView;

  private View developWithYoutubeView;

  private View playQueueView;

  public MiniPlayerFragment_ViewBinding(final MiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is absent or the view has another type. A layout that drops one of these ids therefore fails
    // here at bind time, not later with a null.
    target.player_container =Utils.findRequiredViewAsType(source, R.id.player_container,"field 'player_container'", FrameLayout.class);
    target.toolbar =Utils.findRequiredViewAsType(source, R.id.toolbar,"field 'toolbar'", Toolbar.class);
    target.shuffle =Utils.findRequiredViewAsType(source, R.id.shuffle,"field 'shuffle'", ImageView.class);
    // Looked up as a plain View first because this view serves two purposes: the cast below fills
    // the field, and the listener is attached to the uncast reference.
    view =Utils.findRequiredView(source, R.id.favourite,"method 'onFavouriteClicked'");
    target.favourite =Utils.castView(view,R.id.favourite,"field 'favourite'", ImageView.class);
    favouriteView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a fast double tap calls onFavouriteClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavouriteClicked();
      }
    });
    target.previous =Utils.findRequiredViewAsType(source, R.id.previous,"field 'previous'", MaterialIconView.class);
    target.next =Utils.findRequiredViewAsType(source, R.id.next,"field 'next'", MaterialIconView.class);
    target.songtitle =Utils.findRequiredViewAsType(source, R.id.song_title,"field 'songtitle'", TextView.class);
    target.songartist =Utils.findRequiredViewAsType(source, R.id.song_artist,"field 'songartist'", TextView.class);
    // These four use the optional lookup, which leaves the field null when the layout lacks the
    // id. Fragment code must null-check them, while every other field bound here is non-null after
    // construction.
    target.songduration =Utils.findOptionalViewAsType(source, R.id.song_duration,"field 'songduration'", TextView.class);
    target.elapsedtime =Utils.findOptionalViewAsType(source, R.id.song_elapsed_time,"field 'elapsedtime'", TextView.class);
    target.mProgress =Utils.findOptionalViewAsType(source, R.id.song_progress,"field 'mProgress'", SeekBar.class);
    target.mPlayPause =Utils.findOptionalViewAsType(source, R.id.playpause,"field 'mPlayPause'", PlayPauseButton.class);
    target.playPauseFloating =Utils.findRequiredViewAsType(source, R.id.playpausefloating,"field 'playPauseFloating'", FloatingActionButton.class);
    view =Utils.findRequiredView(source, R.id.fullscreen_mode,"field 'fullscreenMode' and method 'onFullscreenMode'");
    target.fullscreenMode =Utils.castView(view,R.id.fullscreen_mode,"field 'fullscreenMode'", ImageView.class);
    fullscreenModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFullscreenMode();
      }
    });
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background_image,"field 'backgroundView'", ImageView.class);
    target.loadingView =Utils.findRequiredViewAsType(source, R.id.loading_view,"field 'loadingView'", SpinKitView.class);
    // No target field receives this view; it exists only to deliver clicks to
    // onDevelopWithYoutubeClicked. The play_queue view below works the same way.
    view =Utils.findRequiredView(source, R.id.develop_with_youtube,"method 'onDevelopWithYoutubeClicked'");
    developWithYoutubeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDevelopWithYoutubeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_queue,"method 'onQueueClicked'");
    playQueueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQueueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field, optional ones included, stops the fragment from holding on to the
    // old view tree once its view is destroyed.
    target.player_container = null;
    target.toolbar = null;
    target.shuffle = null;
    target.favourite = null;
    target.previous = null;
    target.next = null;
    target.songtitle = null;
    target.songartist = null;
    target.songduration = null;
    target.elapsedtime = null;
    target.mProgress = null;
    target.mPlayPause = null;
    target.playPauseFloating = null;
    target.fullscreenMode = null;
    target.backgroundView = null;
    target.loadingView = null;

    // Listeners are removed as well, because each anonymous listener captures target and would
    // otherwise keep the fragment reachable from the views.
    favouriteView.setOnClickListener(null);
    favouriteView = null;
    fullscreenModeView.setOnClickListener(null);
    fullscreenModeView = null;
    developWithYoutubeView.setOnClickListener(null);
    developWithYoutubeView = null;
    playQueueView.setOnClickListener(null);
    playQueueView = null;
  }
}
