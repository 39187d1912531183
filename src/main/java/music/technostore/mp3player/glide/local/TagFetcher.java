/*
 * Local fetcher that opens art from the source's tag stream. FallbackStreamFetcher tries it after
 * the media store fetcher yields nothing.
 */
package music.technostore.mp3player.glide.local;

import java.io.InputStream;

import music.technostore.mp3player.glide.ArtSource;

public class TagFetcher extends LocalStreamFetcher {
    String fetcherName = "TagFetcher";


    public TagFetcher(ArtSource source) {
        super(source);
    }

    @Override
    protected String getFetcherName() {
        return fetcherName;
    }

    @Override
    protected InputStream openStream() {
        return source.openTagStream();
    }
}
