/*
 * Downloads the image at a URL supplied by a subclass over the shared OkHttp client and hands the
 * response body to Glide as a stream. openStream asks getUrl for the address, runs the call
 * synchronously and wraps a successful body with its declared length. cleanup also closes the
 * response, and cancel stops both the subclass's retrofit request and the HTTP call.
 */
package music.technostore.mp3player.glide.lastfm;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;

import music.technostore.mp3player.http.ApiClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

abstract class HttpStreamFetcher extends RemoteStreamFetcher {

    /**
     * Set by subclasses in getUrl so cancel can stop that request as well.
     */
    retrofit2.Call request;
    private Response response;

    HttpStreamFetcher(LastFmSource source) {
        super(source);
    }

    private Call call;

    @Override
    protected InputStream openStream() throws IOException {
        try {
            if (!TextUtils.isEmpty(getUrl())) {
                Request request = new Request.Builder()
                        .url(getUrl())
                        .build();
                call = ApiClient.getInstance().okHttpClient.newCall(request);

                // execute blocks the calling Glide worker thread until the response arrives.
                response = call.execute();
                // A non-success status closes the response and leaves stream unset.
                if (response.isSuccessful()) {
                    long contentLength = response.body().contentLength();
                    // The body is wrapped together with its Content-Length so reads can be checked
                    // against the declared size.
                    stream = ContentLengthInputStream.obtain(response.body().byteStream(), contentLength);
                } else {
                    response.close();
                }
            }
        } catch (IOException e) {
            // Network errors, including those thrown by getUrl, are logged and swallowed, so the
            // caller receives the stream field rather than an exception.
            Log.e(getFetcherName(), "getStream() failed: " + e.toString());
        }

        return stream;
    }

    abstract String getUrl() throws IOException;


    @Override
    public void cleanup() {
        super.cleanup();
        if (response != null) response.close();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (request != null) {
            request.cancel();
        }
        if (call != null) {
            call.cancel();
        }
    }
}
