/*
 * Base Glide fetcher for local art. loadData keeps the stream returned by the subclass's
 * openStream so cleanup can close it, and close errors are ignored. cancel does nothing because
 * opening a local stream is not interrupted here.
 */
package music.technostore.mp3player.glide.local;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import music.technostore.mp3player.glide.ArtSource;

abstract class LocalStreamFetcher implements DataFetcher<InputStream> {
    protected ArtSource source;
    protected InputStream stream;

    LocalStreamFetcher(ArtSource source) {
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
        // Appends the fetcher name to the source key, so a key K gives K_MediaStoreFetcher or
        // K_TagFetcher.
        return source.getKey() + "_" + getFetcherName();
    }

    protected abstract String getFetcherName();

    protected abstract InputStream openStream() throws IOException;
}
