/*
 * Shows a list of SelectableSong rows in a RecyclerView and lets the user toggle each row's check
 * mark by tapping it. The constructor resolves the theme title colour and the placeholder, checked
 * and unchecked drawables once, and every bound row reuses them. A tap flips the song's selected
 * flag, asks the adapter to rebind that row so bindHolder redraws the check mark, and reports the
 * running selected count to the listener. The adapter keeps the caller's songs list as given, so
 * the flags in that list carry the selection state.
 */
package music.technostore.mp3player.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.SongsMultipleSelectFragment;
import music.technostore.mp3player.model.SelectableSong;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class MultipleSelectionAdapter extends RecyclerView.Adapter<MultipleSelectionAdapter.ItemHolder> {
  private FragmentActivity activity;
  private List<SelectableSong> songs;
  private SongsMultipleSelectFragment.SelectionListener listener;

  private Drawable placeholderDrawable;

  private Drawable selectedDrawable, unselectedDrawable;

  private int titleColor;

  /**
   * Starts at 0 and moves by one on each tap in ItemHolder.onClick. It is never recomputed from
   * the flags already in the list.
   */
  private int selectedCount;

  public MultipleSelectionAdapter(FragmentActivity activity, List<SelectableSong> songs,
                                  SongsMultipleSelectFragment.SelectionListener listener) {
    this.activity = activity;
    this.songs = songs;
    this.listener = listener;
    titleColor = e_2.n(activity, ThemeHelper.getThemeKey(activity));
    placeholderDrawable = AppCompatResources.getDrawable(activity, ThemeUtils.getPlaceholderRes(activity, false));
    selectedDrawable = AppCompatResources.getDrawable(activity, R.drawable.check_on);
    unselectedDrawable = AppCompatResources.getDrawable(activity, R.drawable.check_off);
  }

  public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.song_title) protected TextView title;
    @BindView(R.id.song_artist) protected TextView artist;
    @BindView(R.id.albumArt) protected ImageView albumArt;
    @BindView(R.id.iv_bitrate) protected ImageView bitRate;
    @BindView(R.id.iv_selection) protected ImageView selection;
    @BindView(R.id.song_layout) protected View songLayout;

    public ItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      title.setTextColor(titleColor);
      songLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // -1 (RecyclerView.NO_POSITION) means this holder's row is no longer in the adapter, for
      // example while it is being removed, so the tap is ignored rather than indexing songs with
      // -1.
      if (getAdapterPosition() == -1) return;
      int pos = getAdapterPosition();
      SelectableSong song = songs.get(pos);
      // The flag is flipped before the rebind request so that bindHolder reads the new value and
      // draws the matching check mark.
      song.selected = !song.selected;
      notifyItemChanged(getAdapterPosition());
      // Two taps on the same row cancel out: +1, then -1.
      if (song.selected) {
        selectedCount++;
      }else {
        selectedCount--;
      }

      // With a null listener the selection is still tracked, but nobody is told the count.
      if (listener != null) {
        listener.onSelectionCountChanged(selectedCount);
      }
    }
  }

  @Override
  public void onBindViewHolder(ItemHolder holder, int position) {
    bindHolder(holder, position);
  }

  @Override
  public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public ItemHolder createHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself; attaching it here would
    // give the view a parent twice.
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_selection, parent, false);
    return new ItemHolder(layoutView);
  }

  public void bindHolder(ItemHolder viewholder, int position) {
    final SelectableSong currentSong = songs.get(position);

    viewholder.title.setText(currentSong.title);
    viewholder.artist.setText(currentSong.artist);

    g_2.b(activity.getApplicationContext())
        .a(currentSong)
        .a(placeholderDrawable)
        .b(placeholderDrawable)
        .a()
        .d()
        .a(viewholder.albumArt);

    // The song itself decides how to fill the bitrate badge view.
    currentSong.showBitRate(viewholder.bitRate);

    // Both branches set an icon because holders are recycled; otherwise a reused row could keep
    // the previous song's check mark.
    if (currentSong.selected) {
      viewholder.selection.setImageDrawable(selectedDrawable);
    }else {
      viewholder.selection.setImageDrawable(unselectedDrawable);
    }
  }

  @Override
  public int getItemCount() {
    return songs.size();
  }
}
