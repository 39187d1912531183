/*
 * Copies the views of ThemeColorChooserActivity's layout into that activity's fields and attaches
 * click listeners that call its methods; unbind undoes all of it. The constructor must run once
 * the layout is set, since every lookup is required. unbind may run only once, and it clears the
 * fields and detaches the listeners, so the views no longer call into the activity.
 */
package music.technostore.mp3player.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

/**
 * Binds ThemeColorChooserActivity's views and sends the subscribe, rewarded-video and
 * change-background clicks to their methods.
 */
public class ThemeColorChooserActivity_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null target marks the bindings as released.
     */
    private ThemeColorChooserActivity target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View rewardView;
    private View subscribeView;
    private View changeBackgroundView;

    public ThemeColorChooserActivity_ViewBinding(ThemeColorChooserActivity target, View source) {
        this.target = target;

        // A missing view, or one of the wrong type, makes the lookup throw with the quoted field
        // description in the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.color_list, "field 'recyclerView'", RecyclerView.class);
        target.primaryColorList = Utils.findRequiredViewAsType(source, R.id.primary_color_list, "field 'primaryColorList'", RecyclerView.class);
        target.previewContainer = Utils.findRequiredView(source, R.id.preview_container, "field 'previewContainer'");
        target.mPreviewHeader = Utils.findRequiredViewAsType(source, R.id.preview_header, "field 'mPreviewHeader'", ImageView.class);
        target.mPreviewContent = Utils.findRequiredViewAsType(source, R.id.preview_content, "field 'mPreviewContent'", ImageView.class);
        target.backgroundSettingLayout = Utils.findRequiredView(source, R.id.background_settings_layout, "field 'backgroundSettingLayout'");
        target.mBottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'mBottomLayout'");
        target.blurSeekBar = Utils.findRequiredViewAsType(source, R.id.blur_seekbar, "field 'blurSeekBar'", SeekBar.class);
        target.alphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alpha_seekbar, "field 'alphaSeekBar'", SeekBar.class);
        target.themeTypeLayout = Utils.findRequiredView(source, R.id.theme_type_layout, "field 'themeTypeLayout'");
        target.purchaseLayout = Utils.findRequiredView(source, R.id.purchase_layout, "field 'purchaseLayout'");
        target.premiumIcon = Utils.findRequiredViewAsType(source, R.id.premium_icon, "field 'premiumIcon'", ImageView.class);

        // This view is both assigned to a field and wired to a click method, so the description
        // names both.
        View view = Utils.findRequiredView(source, R.id.btn_watch_rewarded_ad, "field 'rewardButton' and method 'onClickWatchRewardVideo'");
        target.rewardButton = view;
        rewardView = view;
        // The debouncing listener ignores further clicks that arrive before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickWatchRewardVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'subscribeButton' and method 'onClickSubscribe'");
        target.subscribeButton = view;
        subscribeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSubscribe();
            }
        });
        // This view is only wired to a method; the activity keeps no field for it.
        view = Utils.findRequiredView(source, R.id.change_background, "method 'onChangeBackgroundClicked'");
        changeBackgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeBackgroundClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ThemeColorChooserActivity target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second call hits the check above.
        this.target = null;

        // Nulling the fields lets the activity drop its references to the views.
        target.recyclerView = null;
        target.primaryColorList = null;
        target.previewContainer = null;
        target.mPreviewHeader = null;
        target.mPreviewContent = null;
        target.backgroundSettingLayout = null;
        target.mBottomLayout = null;
        target.blurSeekBar = null;
        target.alphaSeekBar = null;
        target.themeTypeLayout = null;
        target.purchaseLayout = null;
        target.premiumIcon = null;
        target.rewardButton = null;
        target.subscribeButton = null;

        // The listeners must be removed as well, because they call into the target through the
        // captured constructor argument, not through the cleared field.
        rewardView.setOnClickListener(null);
        rewardView = null;
        subscribeView.setOnClickListener(null);
        subscribeView = null;
        changeBackgroundView.setOnClickListener(null);
        changeBackgroundView = null;
    }
}
