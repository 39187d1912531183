/*
 * Binds the three ImageViews of a theme color row into ThemeColorListAdapter.ItemHolder and
 * releases them on unbind; every lookup is required, so a layout missing any of these ids fails at
 * construction.
 */
package music.technostore.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class ThemeColorListAdapter$ItemHolder_ViewBinding implements Unbinder {
  private ThemeColorListAdapter.ItemHolder target;

  public ThemeColorListAdapter$ItemHolder_ViewBinding(ThemeColorListAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.theme_color = Utils.findRequiredViewAsType(source, R.id.iv_color, "field 'theme_color'", ImageView.class);
    target.theme_selector = Utils.findRequiredViewAsType(source, R.id.iv_selector, "field 'theme_selector'", ImageView.class);
    target.premiumTag = Utils.findRequiredViewAsType(source, R.id.premium_icon, "field 'premiumTag'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThemeColorListAdapter.ItemHolder target = this.target;
    // Unbind works once; the target reference is cleared before the fields, so a repeat call is
    // caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theme_color = null;
    target.theme_selector = null;
    target.premiumTag = null;
  }
}
