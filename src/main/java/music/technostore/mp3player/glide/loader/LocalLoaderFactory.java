/*
 * Glide model loader that turns an ArtSource into a FallbackStreamFetcher, passing its enabled
 * flag on as the fetcher's allowFallback. The nested Factory is registered by CustomGlideModule
 * and always builds the loader with enabled set to true.
 */
package music.technostore.mp3player.glide.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import music.technostore.mp3player.glide.ArtSource;
import music.technostore.mp3player.glide.local.FallbackStreamFetcher;

public class LocalLoaderFactory implements ModelLoader<ArtSource, InputStream> {

    private boolean enabled;

    public LocalLoaderFactory(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ArtSource lastFmSource, int width, int height) {

        // Creates a new fetcher for each request because each one keeps its own current
        // sub-fetcher and stream; width and height are not used.
        return new FallbackStreamFetcher(lastFmSource, enabled);
    }

    public static class Factory implements ModelLoaderFactory<ArtSource, InputStream> {

        @Override
        public ModelLoader<ArtSource, InputStream> build(Context context, GenericLoaderFactory multiFactory) {

            return new LocalLoaderFactory(true);
        }

        /**
         * The factory holds nothing, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
