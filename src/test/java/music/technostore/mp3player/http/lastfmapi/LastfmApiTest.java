package music.technostore.mp3player.http.lastfmapi;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.http.lastfmapi.callbacks.ArtistCallback;
import music.technostore.mp3player.http.lastfmapi.models.AlbumInfo;
import music.technostore.mp3player.http.lastfmapi.models.AlbumQuery;
import music.technostore.mp3player.http.lastfmapi.models.ArtistQuery;
import music.technostore.mp3player.http.lastfmapi.models.LastfmArtist;
import music.technostore.mp3player.http.lastfmapi.models.LastfmUserSession;
import music.technostore.mp3player.http.lastfmapi.models.ScrobbleQuery;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LastfmApiTest {

    private static final String ARTIST_ANSWER = "{\"artist\":{\"name\":\"Nina Simone\","
            + "\"image\":["
            + "{\"#text\":\"http://img/34s.png\",\"size\":\"small\"},"
            + "{\"#text\":\"http://img/64s.png\",\"size\":\"medium\"},"
            + "{\"#text\":\"http://img/174s.png\",\"size\":\"large\"},"
            + "{\"#text\":\"http://img/300x300.png\",\"size\":\"extralarge\"},"
            + "{\"#text\":\"http://img/mega.png\",\"size\":\"mega\"},"
            + "{\"#text\":\"http://img/any.png\",\"size\":\"\"}],"
            + "\"bio\":{\"summary\":\"Singer and pianist.\",\"yearformed\":\"1954\"}}}";

    private static final String ALBUM_ANSWER = "{\"album\":{\"name\":\"Pastel Blues\","
            + "\"artist\":\"Nina Simone\",\"image\":["
            + "{\"#text\":\"http://img/a34s.png\",\"size\":\"small\"},"
            + "{\"#text\":\"http://img/a174s.png\",\"size\":\"large\"},"
            + "{\"#text\":\"http://img/a300x300.png\",\"size\":\"extralarge\"}]}}";

    private static final String ERROR_ANSWER =
            "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";

    private MockWebServer server;
    private Application context;
    private LastfmApi api;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LastfmApi.PREF_BASE_URL, server.url("/2.0/").toString())
                .putString(LastfmApi.PREF_API_KEY, "test-key")
                .putString(LastfmApi.PREF_API_SECRET, "test-secret")
                .commit();
        api = new LastfmApi(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void artistAnswerReachesTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody(ARTIST_ANSWER));
        Result result = new Result();

        api.getArtistInfo(new ArtistQuery("Nina Simone"), result);
        result.await();

        assertNotNull(result.artist);
        assertEquals(6, result.artist.mArtwork.size());
        assertEquals("http://img/64s.png", result.artist.mArtwork.get(1).mUrl);
        assertEquals("http://img/mega.png", result.artist.mArtwork.get(4).mUrl);
        assertEquals("Singer and pianist.", result.artist.mBio.mSummary);

        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/2.0/", url.encodedPath());
        assertEquals("artist.getinfo", url.queryParameter("method"));
        assertEquals("Nina Simone", url.queryParameter("artist"));
        assertEquals("test-key", url.queryParameter("api_key"));
        assertEquals("json", url.queryParameter("format"));
    }

    @Test
    public void albumAnswerGivesTheImageUrl() throws Exception {
        server.enqueue(new MockResponse().setBody(ALBUM_ANSWER));

        AlbumInfo info = api.getAlbumInfoRequest(new AlbumQuery("Pastel Blues", "Nina Simone"))
                .execute().body();

        assertNotNull(info);
        assertEquals("http://img/a174s.png", info.getImageUrl());
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("album.getinfo", url.queryParameter("method"));
        assertEquals("Pastel Blues", url.queryParameter("album"));
        assertEquals("Nina Simone", url.queryParameter("artist"));
    }

    @Test
    public void errorAnswerReachesOnError() throws Exception {
        server.enqueue(new MockResponse().setBody(ERROR_ANSWER));
        server.enqueue(new MockResponse().setResponseCode(400).setBody(ERROR_ANSWER));

        Result ok = new Result();
        api.getArtistInfo(new ArtistQuery("Nobody"), ok);
        ok.await();
        Result badRequest = new Result();
        api.getArtistInfo(new ArtistQuery("Nobody"), badRequest);
        badRequest.await();

        assertTrue(ok.error);
        assertNull(ok.artist);
        assertTrue(badRequest.error);
        assertNull(badRequest.artist);
    }

    @Test
    public void scrobbleCarriesArtistTitleAndTime() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"scrobbles\":{\"@attr\":{\"accepted\":1,\"ignored\":0}}}"));
        LastfmUserSession session = new LastfmUserSession();
        session.mUsername = "listener";
        session.mSessionKey = "session-key";
        session.update(context);

        api.scrobble(new ScrobbleQuery("Nina Simone", "Sinnerman", 1500000000L));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        assertEquals("track.scrobble", form.get("method"));
        assertEquals("Nina Simone", form.get("artist"));
        assertEquals("Sinnerman", form.get("track"));
        assertEquals("1500000000", form.get("timestamp"));
        assertEquals("session-key", form.get("sk"));
        assertEquals(md5("api_keytest-key" + "artistNina Simone" + "methodtrack.scrobble"
                        + "sksession-key" + "timestamp1500000000" + "trackSinnerman" + "test-secret"),
                form.get("api_sig"));
    }

    @Test
    public void noScrobbleWithoutSession() throws Exception {
        api.scrobble(new ScrobbleQuery("Nina Simone", "Sinnerman", 1500000000L));

        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Records the callback; Retrofit answers on the main looper, which the test runs by hand.
     */
    private static class Result implements ArtistCallback {
        LastfmArtist artist;
        boolean error;
        boolean done;

        @Override
        public void onArtistLoaded(LastfmArtist artist) {
            this.artist = artist;
            done = true;
        }

        @Override
        public void onError() {
            error = true;
            done = true;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer within 10 s", done);
        }
    }
}
