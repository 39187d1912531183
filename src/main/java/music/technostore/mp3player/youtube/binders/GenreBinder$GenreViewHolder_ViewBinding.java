/*
 * Binds a GenreBinder.GenreViewHolder's icon and title to the genre_icon and genre_title views of
 * its item layout, and unbind sets both fields back to null. Because unbind also clears target, a
 * second call throws.
 */
package music.technostore.mp3player.youtube.binders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class GenreBinder$GenreViewHolder_ViewBinding implements Unbinder {
  private GenreBinder.GenreViewHolder target;

  public GenreBinder$GenreViewHolder_ViewBinding(GenreBinder.GenreViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the required view is missing.
    target.icon = Utils.findRequiredViewAsType(source, R.id.genre_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.genre_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    GenreBinder.GenreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
  }
}
