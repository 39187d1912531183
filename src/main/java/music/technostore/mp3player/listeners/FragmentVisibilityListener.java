package music.technostore.mp3player.listeners;

/**
 * Player events a screen passes on to its fragments (BaseActivity.addListener). The activity
 * dispatches onPlayerConnected, onMetaChanged, onRefresh and onPlaylistChanged; each listener
 * overrides the ones it wants. A listener that only overrides the finer names is reached through
 * the defaults: a meta change is a play-state change and a content change, a refresh is a content
 * change, a playlist change is a queue change.
 */
public interface FragmentVisibilityListener {

    default void onPlayerConnected() {
    }

    default void onMetaChanged() {
        onPlayStateChanged();
        onContentChanged();
    }

    default void onRefresh() {
        onContentChanged();
    }

    default void onPlaylistChanged() {
        onQueueChanged();
    }

    default void onPlayStateChanged() {
    }

    default void onQueueChanged() {
    }

    default void onContentChanged() {
    }

    default void reload() {
    }

    default void onShown() {
    }

    default void onHidden() {
    }

    default void onForeground() {
    }

    default void onBackground() {
    }

    default void onContentShown() {
    }

    default void onContentHidden() {
    }

    default void onSelectionChanged() {
    }
}
