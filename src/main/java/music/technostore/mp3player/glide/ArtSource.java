package music.technostore.mp3player.glide;

import java.io.InputStream;

/**
 * Model that Glide resolves to local album art, either from the media store or from the file's tags.
 */
public interface ArtSource {

    InputStream openMediaStoreStream();

    InputStream openTagStream();

    /**
     * Key that FallbackStreamFetcher reports as the Glide cache id.
     */
    String getKey();

}
