/*
 * Binding class that sets NowPlaying7Fragment's view fields from the inflated view and clears them
 * on unbind. It extends the base fragment's binding and calls super before its own lookups and
 * after its own clearing, so base fields are handled too. Each instance can be unbound only once.
 */
package music.technostore.mp3player.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class NowPlaying7Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
    private NowPlaying7Fragment fragment;

    public NowPlaying7Fragment_ViewBinding(NowPlaying7Fragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;

        fragment.mBlurredArt = Utils.findRequiredViewAsType(view, R.id.album_art_blurred, "field 'mBlurredArt'", ImageView.class);
        // The play queue button is the only optional lookup here, so the field may be null when
        // the layout lacks play_queue; every other id must be present.
        fragment.mPlayQueueButton = Utils.findOptionalViewAsType(view, R.id.play_queue, "field 'mPlayQueueButton'", ImageView.class);
        fragment.mEqualizerButton = Utils.findRequiredViewAsType(view, R.id.equalizer, "field 'mEqualizerButton'", ImageView.class);
        fragment.mAdLayout = Utils.findRequiredViewAsType(view, R.id.ad_wrap, "field 'mAdLayout'", ViewGroup.class);
        fragment.closeButton = Utils.findRequiredViewAsType(view, R.id.ad_close, "field 'closeButton'", ImageView.class);
        fragment.mAlbumLayout = Utils.findRequiredViewAsType(view, R.id.album_art_wrap, "field 'mAlbumLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        NowPlaying7Fragment fragment = this.fragment;
        // A second unbind throws, because the fragment reference is set to null on the first call.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.mBlurredArt = null;
        fragment.mPlayQueueButton = null;
        fragment.mEqualizerButton = null;
        fragment.mAdLayout = null;
        fragment.closeButton = null;
        fragment.mAlbumLayout = null;

        // The base binding is cleared last, after this class's own fields are set to null.
        super.unbind();
    }
}
