/*
 * Registers the app's two art model types with Glide so each is turned into an InputStream by its
 * own loader. ArtSource models go to the local loader and LastFmSource models go to the Last.fm
 * loader. applyOptions leaves Glide's defaults unchanged.
 */
package music.technostore.mp3player.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import music.technostore.mp3player.glide.lastfm.LastFmSource;
import music.technostore.mp3player.glide.loader.LastFmLoaderFactory;
import music.technostore.mp3player.glide.loader.LocalLoaderFactory;

public class CustomGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(ArtSource.class, InputStream.class,
                new LocalLoaderFactory.Factory());

        registry.register(LastFmSource.class, InputStream.class,
                new LastFmLoaderFactory.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
