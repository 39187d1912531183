/*
 * Binds a QuickControlsFragment's view fields to views found in an inflated layout, then releases
 * them later. The constructor looks up each id under the given source view and writes the result
 * straight into the fragment's fields. unbind nulls those same fields, so the fragment stops
 * holding the views. The fragment reference is the binding's only state, and unbind succeeds only
 * once per binding.
 */
package music.technostore.mp3player.subfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;
import music.technostore.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class QuickControlsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null value marks a binding that has already
   * been released.
   */
  private QuickControlsFragment target;

  public QuickControlsFragment_ViewBinding(QuickControlsFragment target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing under source, so binding stops at the first
    // absent view rather than leaving a field null; the string names the field in that error.
    target.topContainer = Utils.findRequiredView(source, R.id.topContainer, "field 'topContainer'");
    target.quickControlFrame = Utils.findRequiredView(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
    // The typed variant also casts to the given class, so a layout with another view type at this
    // id fails here rather than at later use.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
    target.mPlayPauseExpanded = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
    target.mPlayPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleExpanded = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
    target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mArtistExpanded = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
    target.mPlayQueue = Utils.findRequiredViewAsType(source, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
    target.playPauseWrapperExpanded = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the field be cleared before the views are nulled, so a second call
    // throws at the null check below.
    QuickControlsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, dropping the fragment's references to the
    // layout's views.
    target.topContainer = null;
    target.quickControlFrame = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mPlayPauseExpanded = null;
    target.mPlayPause = null;
    target.mTitle = null;
    target.mTitleExpanded = null;
    target.mArtist = null;
    target.mArtistExpanded = null;
    target.mAlbumArt = null;
    target.mBlurredArt = null;
    target.mPlayQueue = null;
    target.playPauseWrapperExpanded = null;
    target.previous = null;
    target.next = null;
  }
}
