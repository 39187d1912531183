/*
 * Local fetcher that opens art through the source's media store stream. FallbackStreamFetcher
 * tries it first, and a null return means no art was found there.
 */
package music.technostore.mp3player.glide.local;

import java.io.InputStream;

import music.technostore.mp3player.glide.ArtSource;

public class MediaStoreFetcher extends LocalStreamFetcher {
    String fetcherName = "MediaStoreFetcher";

    public MediaStoreFetcher(ArtSource source) {
        super(source);
    }

    @Override
    protected String getFetcherName() {
        return fetcherName;
    }

    @Override
    protected InputStream openStream() {
        return source.openMediaStoreStream();
    }

}
