/*
 * Glide model loader that turns a LastFmSource into a LastFmImageFetcher. The nested Factory is
 * what CustomGlideModule registers, and Glide calls its build to obtain the loader. Each
 * getResourceFetcher call returns a new fetcher, and the requested width and height are not passed
 * on.
 */
package music.technostore.mp3player.glide.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import music.technostore.mp3player.glide.lastfm.LastFmImageFetcher;
import music.technostore.mp3player.glide.lastfm.LastFmSource;

public class LastFmLoaderFactory implements ModelLoader<LastFmSource, InputStream> {


    private boolean enabled;

    public LastFmLoaderFactory(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(LastFmSource lastFmSource, int width, int height) {
        return new LastFmImageFetcher(lastFmSource);
    }

    public static class Factory implements ModelLoaderFactory<LastFmSource, InputStream> {

        @Override
        public ModelLoader<LastFmSource, InputStream> build(Context context, GenericLoaderFactory multiFactory) {

            // Always builds the loader with enabled set to true.
            return new LastFmLoaderFactory(true);
        }

        /**
         * The factory holds no resources, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
