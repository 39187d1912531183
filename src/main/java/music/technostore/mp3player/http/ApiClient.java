package music.technostore.mp3player.http;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client of the app. The Last.fm calls (LastfmApi) and the artist image
 * downloads (HttpStreamFetcher) share it, so they share its connection pool and threads.
 */
public class ApiClient {

    private static ApiClient sInstance;

    public final OkHttpClient okHttpClient;

    private ApiClient() {
        okHttpClient = new OkHttpClient();
    }

    public static synchronized ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }
}
