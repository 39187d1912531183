/*
 * Fetches an artist picture from Last.fm in two steps. getUrl runs the source's artist-info
 * request to find the image URL, and the inherited download then opens that URL. openStream reads
 * only the image bounds first. For large images it decodes a downsampled bitmap and re-encodes it
 * as JPEG, so Glide receives a smaller stream.
 */
package music.technostore.mp3player.glide.lastfm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import music.technostore.mp3player.http.lastfmapi.models.ArtistInfo;

public class LastFmImageFetcher extends HttpStreamFetcher {
    public LastFmImageFetcher(LastFmSource source) {
        super(source);
    }

    @Override
    protected String getFetcherName() {
        return "LastFmFetcher";
    }

    @Override
    String getUrl() throws IOException {
        // Stored in the inherited field so cancel can stop this request too.
        request = source.getArtistInfoRequest();
        if (request == null) {
            // A null request or a null body yields a null URL, which makes the parent skip the
            // HTTP call.
            return null;
        }
        ArtistInfo model = (ArtistInfo) request.execute().body();
        if (model == null) {
            return null;
        }
        return model.getImageUrl();
    }

    @Override
    protected InputStream openStream() throws IOException {
        InputStream stream = (super.openStream());

        // mark and reset need a stream that supports them, and BufferedInputStream adds that
        // support.
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }
        // The bounds pass may read up to 102400 bytes and still be rewound by reset.
        stream.mark(102400);
        // temporarily read only bounds of the image
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, o);

        // After reset, the sample size is the largest power of two not above the longer side
        // divided by 1024. A 3000 by 2000 image gives 3000/1024 = 2, so size 2; a 5000 px side
        // gives 4; anything under 2048 px gives 1.
        stream.reset();

        // downsample large images toward 1024 px
        o.inSampleSize = Math.max(1, Integer.highestOneBit(Math.max(o.outWidth, o.outHeight) / 1024));

        // if there is no need to resample, return the stream
        if (o.inSampleSize == 1) {
            return stream;
        }

        // finally resample
        o.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The downsampled bitmap is re-encoded at JPEG quality 80, and recycle then frees its
        // pixels because the bytes are already copied.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        bitmap.recycle();

        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }
}
