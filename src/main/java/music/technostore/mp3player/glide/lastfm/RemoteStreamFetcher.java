/*
 * Base Glide fetcher for remote art. loadData stores whatever openStream returns so cleanup can
 * close it later, and close errors are ignored. getId builds the cache key from the artist name
 * and the subclass's fetcher name.
 */
package music.technostore.mp3player.glide.lastfm;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

abstract class RemoteStreamFetcher implements DataFetcher<InputStream> {
    protected LastFmSource source;
    protected InputStream stream;

    RemoteStreamFetcher(LastFmSource source) {
        this.source = source;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        this.stream = openStream();
        return this.stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        // For artist Foo and LastFmImageFetcher this gives Foo_LastFmFetcher, so requests for the
        // same artist share one key.
        return source.getArtistName() + "_" + getFetcherName();
    }

    protected abstract String getFetcherName();

    protected abstract InputStream openStream() throws IOException;
}
