/*
 * Tries local art sources in order for one ArtSource: the media store stream first, then the
 * picture from the file's tags. It returns the first non-null stream, or null when both sources
 * fail. The current field tracks whichever sub-fetcher ran last, so cleanup and cancel reach the
 * one that produced the returned stream.
 */
package music.technostore.mp3player.glide.local;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

import music.technostore.mp3player.glide.ArtSource;

public class FallbackStreamFetcher implements DataFetcher<InputStream> {

    private ArtSource source;

    private DataFetcher<InputStream> current;

    private boolean allowFallback = false;

    public FallbackStreamFetcher(ArtSource source, boolean allowFallback) {
        this.source = source;
        this.allowFallback = allowFallback;
    }

    /**
     * Turns any exception from a sub-fetcher into null after cleaning that fetcher up, so a failed
     * source falls through to the next one instead of failing the whole load.
     */
    private InputStream loadWith(DataFetcher<InputStream> fetcher, Priority priority) {
        InputStream rc;
        try {
            rc = fetcher.loadData(priority);

        } catch (Exception e) {
            if (fetcher != null) {
                fetcher.cleanup();
            }
            rc = null;
        }
        return rc;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {

        InputStream rc;

        // Reassigning current drops the previous fetcher, which is harmless: a fetcher that
        // returned null holds no open stream, and one that threw was already cleaned up in
        // loadWith.
        current = new MediaStoreFetcher(source);
        rc = loadWith(current, priority);
        if (rc != null) {
            return rc;
        }

        current = new TagFetcher(source);


        rc = loadWith(current, priority);
        if (rc != null) {
            return rc;
        }


        return rc;
    }

    @Override
    public void cleanup() {
        if (current != null) {
            current.cleanup();
        }
    }

    @Override
    public void cancel() {
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public String getId() {
        // The cache key comes from the source alone, so both fallback paths share it.
        return source.getKey();
    }
}
