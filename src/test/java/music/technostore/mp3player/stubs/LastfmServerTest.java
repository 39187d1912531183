package music.technostore.mp3player.stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LastfmServerTest {

    private LastfmServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        File folder = new File(getClass().getResource("/lastfm/artist.getinfo.json").toURI()).getParentFile();
        server = new LastfmServer(folder, 0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answersArtistInfoWithImagesOnItself() throws Exception {
        String host = server.getBaseUrl().replace("/2.0/", "");
        Response response = get(server.getBaseUrl()
                + "?method=artist.getinfo&artist=Nina+Simone&api_key=k&format=json");

        assertEquals(200, response.code());
        String body = response.body().string();
        assertTrue(body, body.startsWith("{\"artist\":"));
        assertTrue(body, body.contains("\"" + host + "/files/artist.png\""));

        Response image = get(host + "/files/artist.png");
        assertEquals(200, image.code());
        assertEquals(179, image.body().bytes().length);
    }

    @Test
    public void answersAnUnknownMethodWithALastfmError() throws Exception {
        Response response = get(server.getBaseUrl() + "?method=artist.gettoptracks&artist=A");

        assertEquals(400, response.code());
        assertTrue(response.body().string().contains("\"error\":6"));
    }

    @Test
    public void answersAScrobble() throws Exception {
        Response response = client.newCall(new Request.Builder()
                .url(server.getBaseUrl())
                .post(new FormBody.Builder()
                        .add("method", "track.scrobble")
                        .add("artist", "Nina Simone")
                        .add("track", "Sinnerman")
                        .add("timestamp", "1500000000")
                        .add("format", "json")
                        .build())
                .build()).execute();

        assertEquals(200, response.code());
        assertTrue(response.body().string().contains("\"accepted\":1"));
    }

    private Response get(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
