package music.technostore.mp3player.youtube.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.a.b_2;
import com.squareup.a.e_2;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import music.technostore.mp3player.http.ApiClient;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.youtube.R;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The online part's data: the client of the chart server (charts, genres and their tracks) and
 * the local database of the online videos (the videos table of VideoTable and the history of
 * HistoryDao, in youtube.db).
 * <p>
 * The chart server answers JSON at three paths under its address:
 * <ul>
 * <li>{@code categories}: the list of categories (id, title, trackerCount), without tracks;</li>
 * <li>{@code categories?ids=1,2}: those categories with their tracks (trackers: id, title,
 * artist, duration);</li>
 * <li>{@code videos?ids=a,b}: the info of those videos.</li>
 * </ul>
 * The address is a setting, read once when the client is built: the default SharedPreferences
 * value {@link #PREF_BASE_URL}; when it is not set, the system property of the same name; else
 * {@link #DEFAULT_BASE_URL}. It must end with "/".
 * <p>
 * Category ids: 1-5 the charts (Billboard, UK, Spotify, iTunes, YouTube), 6 the top tracks,
 * 7 the latest tracks, 8-19 the genres.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";

    public static final String PREF_BASE_URL = "online_base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/online/";

    private static final String DATABASE_NAME = "youtube.db";
    private static final int DATABASE_VERSION = 1;

    private final Context context;
    private final OnlineService service;
    private b_2 database;

    /**
     * The calls of the chart server.
     */
    interface OnlineService {
        @GET("categories")
        Call<List<Category>> getCategories();

        @GET("categories")
        Call<List<Category>> getCategories(@Query("ids") String ids);

        @GET("videos")
        Call<List<VideoItem>> getVideos(@Query("ids") String ids);
    }

    /**
     * Creates the tables of the online videos: VideoTable's and the history.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            VideoTable.getInstance().createTable(db);
            HistoryDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            VideoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            VideoTable.getInstance().onDowngrade(db, oldVersion, newVersion);
        }
    }

    private DatabaseManager(Context context) {
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString(PREF_BASE_URL,
                System.getProperty(PREF_BASE_URL, DEFAULT_BASE_URL));
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiClient.getInstance().okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build()
                .create(OnlineService.class);
    }

    private static final class InstanceHolder {
        private static final DatabaseManager instance =
                new DatabaseManager(ContextHolder.getInstance().getContext());
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The database of the online videos, opened on first use.
     */
    public synchronized b_2 getDatabase() {
        if (database == null) {
            database = new e_2.a_2().a().a(new OpenHelper(context), Schedulers.io());
        }
        return database;
    }

    /**
     * All categories, without their tracks. The answer comes on the main thread.
     */
    public void getCategories(Callback<List<Category>> callback) {
        service.getCategories().enqueue(callback);
    }

    /**
     * The categories with these ids, with their tracks. The answer comes on the main thread.
     */
    public void getCategories(int[] ids, Callback<List<Category>> callback) {
        service.getCategories(join(ids)).enqueue(callback);
    }

    private static String join(int[] ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(id);
        }
        return text.toString();
    }

    /**
     * Refreshes, in the background, the stored info (title, artist, duration) of the videos of
     * the user's online playlist from the chart server. Videos the server doesn't know keep what
     * is stored; a failed call changes nothing.
     */
    public static void syncPlaylist(int playlistId) {
        Completable.fromAction(() -> {
            List<String> ids = PlaylistProvider.getVideoIds(new Playlist(playlistId, "", 0))
                    .c(Collections.<String>emptyList());
            if (ids.isEmpty()) {
                return;
            }
            StringBuilder text = new StringBuilder();
            for (String id : ids) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(id);
            }
            Response<List<VideoItem>> response = getInstance().service.getVideos(text.toString()).execute();
            List<VideoItem> videos = response.body();
            if (response.isSuccessful() && videos != null && !videos.isEmpty()) {
                ComponentRegistry.getInstance().getVideoDao().insertAll(videos);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> Log.e(TAG, "playlist sync failed: " + e));
    }

    /**
     * The header art of a category's page (Glide loads it, so it is a bitmap): the chart and
     * track-list pictures for ids 1-7, the default music picture for the others.
     */
    public static int getIconResId(int id) {
        switch (id) {
            case 1:
                return R.drawable.billboard_bg;
            case 2:
                return R.drawable.uk_bg;
            case 3:
                return R.drawable.spotify_bg;
            case 4:
                return R.drawable.itunes_bg;
            case 5:
                return R.drawable.youtube_bg;
            case 6:
                return R.drawable.trackers_top_bg;
            case 7:
                return R.drawable.trackers_news_bg;
            default:
                return R.drawable.ic_music_default_big;
        }
    }

    /**
     * The icon of a chart's row in the chart list.
     */
    public static int getChartIcon(int id) {
        return getIconResId(id);
    }

    /**
     * The icon of a genre's cell in the genre grid.
     */
    public static int getGenreIcon(int id) {
        return R.drawable.ic_music_default_big;
    }

    /**
     * The analytics label of a chart's click: its name.
     */
    public static String getClickCount(int id) {
        switch (id) {
            case 1:
                return "Billboard";
            case 2:
                return "UK Charts";
            case 3:
                return "Spotify";
            case 4:
                return "iTunes";
            case 5:
                return "Youtube";
            default:
                return "Chart " + id;
        }
    }
}
