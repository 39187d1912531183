package music.technostore.mp3player.ads;

/**
 * Where a banner may show. A placement is pushed into PlayerBroadcasts.dataSubject when its
 * banner should be loaded; the screen that owns the slot reacts.
 */
public enum AdPlacement {
    HOME_BANNER,
    YOUTUBE_BANNER,
    ALBUM_BANNER
}
