package music.technostore.mp3player.http.lastfmapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import music.technostore.mp3player.http.ApiClient;
import music.technostore.mp3player.http.lastfmapi.callbacks.ArtistCallback;
import music.technostore.mp3player.http.lastfmapi.models.ArtistInfo;
import music.technostore.mp3player.http.lastfmapi.models.ArtistQuery;
import music.technostore.mp3player.http.lastfmapi.models.LastfmUserSession;
import music.technostore.mp3player.http.lastfmapi.models.ScrobbleInfo;
import music.technostore.mp3player.http.lastfmapi.models.ScrobbleQuery;
import music.technostore.mp3player.http.lastfmapi.models.UserLoginInfo;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Client of the Last.fm web service (API 2.0): artist info, sign-in and scrobbles.
 * <p>
 * Every call goes to one address with a "method" parameter. The parameters of a call are the
 * fields of its query model under their SerializedName (ArtistQuery, ScrobbleQuery), plus method,
 * api_key and format=json. The sign-in (auth.getMobileSession) is signed (api_sig); calls made for
 * a user (track.scrobble) also carry the session key of the logged-in user (LastfmUserSession)
 * and are signed.
 * <p>
 * The address, the API key and the shared secret are settings, read once when the client is
 * built: the default SharedPreferences values {@link #PREF_BASE_URL}, {@link #PREF_API_KEY} and
 * {@link #PREF_API_SECRET}; when a preference is not set, the system property of the same name;
 * else the address of Last.fm and an empty key and secret. The address must end with "/".
 */
public class LastfmApi {
    private static final String TAG = "LastfmApi";

    public static final String PREF_BASE_URL = "lastfm_base_url";
    public static final String PREF_API_KEY = "lastfm_api_key";
    public static final String PREF_API_SECRET = "lastfm_api_secret";

    private static final String DEFAULT_BASE_URL = "https://ws.audioscrobbler.com/2.0/";

    private static final String METHOD_ARTIST_INFO = "artist.getinfo";
    private static final String METHOD_MOBILE_SESSION = "auth.getMobileSession";
    private static final String METHOD_SCROBBLE = "track.scrobble";

    private static LastfmApi sInstance;

    private final Context mContext;
    private final Gson mGson = new Gson();
    private final LastfmService mService;
    private final String mApiKey;
    private final String mApiSecret;

    /**
     * The calls of the service. Answers are JSON, read by Gson into the models.
     */
    interface LastfmService {
        @GET(".")
        Call<ArtistInfo> getArtistInfo(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST(".")
        Call<UserLoginInfo> getMobileSession(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST(".")
        Call<ScrobbleInfo> scrobble(@FieldMap Map<String, String> params);
    }

    LastfmApi(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mApiKey = setting(preferences, PREF_API_KEY, "");
        mApiSecret = setting(preferences, PREF_API_SECRET, "");
        mService = new Retrofit.Builder()
                .baseUrl(setting(preferences, PREF_BASE_URL, DEFAULT_BASE_URL))
                .client(ApiClient.getInstance().okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .build()
                .create(LastfmService.class);
    }

    public static synchronized LastfmApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LastfmApi(context);
        }
        return sInstance;
    }

    private static String setting(SharedPreferences preferences, String name, String defaultValue) {
        return preferences.getString(name, System.getProperty(name, defaultValue));
    }

    /**
     * Looks the artist up and answers on the main thread: onArtistLoaded with the artist, or
     * onError when the call fails or the answer holds no artist (a Last.fm error answer such as
     * {"error":6,"message":"The artist you supplied could not be found"}).
     */
    public void getArtistInfo(ArtistQuery query, final ArtistCallback callback) {
        getArtistInfoRequest(query).enqueue(new Callback<ArtistInfo>() {
            @Override
            public void onResponse(Call<ArtistInfo> call, Response<ArtistInfo> response) {
                ArtistInfo artistInfo = response.body();
                if (response.isSuccessful() && artistInfo != null && artistInfo.mArtist != null) {
                    callback.onArtistLoaded(artistInfo.mArtist);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ArtistInfo> call, Throwable t) {
                Log.e(TAG, "artist info failed: " + t);
                callback.onError();
            }
        });
    }

    /**
     * The artist.getinfo call, not yet made: a LastFmSource hands it to Glide's LastFmImageFetcher,
     * which runs it on its own thread.
     */
    public Call<ArtistInfo> getArtistInfoRequest(ArtistQuery query) {
        return mService.getArtistInfo(params(METHOD_ARTIST_INFO, query));
    }

    /**
     * What a sign-in answers, on the main thread.
     */
    public interface SessionCallback {
        void onSession(LastfmUserSession session);

        /**
         * @param message Last.fm's error message, or null when the call failed without one
         */
        void onError(String message);
    }

    /**
     * Signs the user in with name and password (auth.getMobileSession, a signed POST) and saves
     * the session Last.fm answers as the logged-in one.
     */
    public void getMobileSession(String username, String password, final SessionCallback callback) {
        Map<String, String> credentials = new TreeMap<>();
        credentials.put("username", username);
        credentials.put("password", password);
        Map<String, String> params = params(METHOD_MOBILE_SESSION, credentials);
        params.put("api_sig", signature(params));
        mService.getMobileSession(params).enqueue(new Callback<UserLoginInfo>() {
            @Override
            public void onResponse(Call<UserLoginInfo> call, Response<UserLoginInfo> response) {
                UserLoginInfo info = response.body();
                if (response.isSuccessful() && info != null && info.mSession != null) {
                    info.mSession.update(mContext);
                    callback.onSession(info.mSession);
                } else {
                    callback.onError(errorMessage(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<UserLoginInfo> call, Throwable t) {
                Log.e(TAG, "sign-in failed: " + t);
                callback.onError(null);
            }
        });
    }

    /**
     * The message of a Last.fm error answer ({"error":4,"message":"..."}), or null when the
     * answer has no body or is not one.
     */
    private String errorMessage(ResponseBody body) {
        try {
            JsonElement message = mGson.fromJson(body.string(), JsonObject.class).get("message");
            return message == null ? null : message.getAsString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Sends one scrobble for the logged-in user, in the background. Does nothing when no user is
     * logged in; a failed scrobble is only logged.
     */
    public void scrobble(ScrobbleQuery query) {
        LastfmUserSession session = LastfmUserSession.getSession(mContext);
        if (session == null) {
            return;
        }
        Map<String, String> params = params(METHOD_SCROBBLE, query);
        params.put("sk", session.mSessionKey);
        params.put("api_sig", signature(params));
        mService.scrobble(params).enqueue(new Callback<ScrobbleInfo>() {
            @Override
            public void onResponse(Call<ScrobbleInfo> call, Response<ScrobbleInfo> response) {
                Log.d(TAG, "scrobble answered " + response.code());
            }

            @Override
            public void onFailure(Call<ScrobbleInfo> call, Throwable t) {
                Log.e(TAG, "scrobble failed: " + t);
            }
        });
    }

    /**
     * The query model's fields under their serialized names (null fields are left out), with
     * method, api_key and format. A TreeMap keeps them sorted by name, as the signature needs.
     */
    private Map<String, String> params(String method, Object query) {
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> field : mGson.toJsonTree(query).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        params.put("method", method);
        params.put("api_key", mApiKey);
        params.put("format", "json");
        return params;
    }

    /**
     * Last.fm's api_sig: the MD5, in lower-case hex, of every parameter's name and value in the
     * order of their names (format left out), followed by the shared secret, in UTF-8.
     */
    private String signature(Map<String, String> sortedParams) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : sortedParams.entrySet()) {
            if (!"format".equals(param.getKey())) {
                text.append(param.getKey()).append(param.getValue());
            }
        }
        text.append(mApiSecret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
