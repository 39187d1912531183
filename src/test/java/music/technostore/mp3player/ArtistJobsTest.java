/*
 * Robolectric tests of the Artists tab and of artwork, run with native graphics so real pixels can
 * be read from the shown bitmaps. Each Last.fm test starts a LastfmServer from a folder of answer
 * files and passes its base URL to start(). start() clears the static singletons of Glide,
 * LastfmApi and ContextHolder, stores the URL in the default preferences and launches the
 * activity. Rows and images are found by walking the whole view tree, and pictures are compared by
 * their centre pixel, either exactly or through near(). The TagPictures shadow supplies embedded
 * pictures from a static map keyed by file path.
 */
package music.technostore.mp3player;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.http.ApiClient;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.models.ArtistInfo;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.LastfmServer;
import music.technostore.mp3player.utils.ContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Artists tab, the artist screen with its Last.fm image, local artwork. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class ArtistJobsTest {

    /**
     * ARGB colours read back from a shown image's centre pixel; the placeholder is compared
     * exactly, the Last.fm picture with the near() tolerance.
     */
    private static final int PLACEHOLDER = 0xFF78909C;   // drawable/ic_music_default_big
    private static final int LASTFM_IMAGE = 0xFF3F51B5;  // src/test/resources/lastfm/files/artist.png

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set only by the tests that need Last.fm, so stopServers stops it only when it was started.
     */
    private LastfmServer lastfm;

    @After
    public void stopServers() throws Exception {
        if (lastfm != null) {
            lastfm.stop();
        }
    }

    /**
     * The Artists tab lists the artists with their Last.fm images; one opens with its
     * album, songs and Last.fm image.
     */
    @Test
    public void artistsTabOpensAnArtistWithItsLastfmImage() throws Exception {
        lastfm = new LastfmServer(new File("src/test/resources/lastfm"), 0);
        lastfm.start();
        // The base URL is taken after start() on the server and is stored by start(), so the app's
        // Last.fm client calls this server.
        MainActivity activity = start(Jobs.threeSongs(temp.newFolder("music")), lastfm.getBaseUrl());
        Jobs.selectTab(activity, "Artists");
        assertNotNull(artistRow(activity, "Artist Two"));
        // Both rows must show the served picture before the test goes on; near() absorbs small
        // channel shifts from scaling or decoding.
        assertTrue(Jobs.settleUntil(() -> near(shownColor(artistImage(activity, "Artist One")), LASTFM_IMAGE)
                && near(shownColor(artistImage(activity, "Artist Two")), LASTFM_IMAGE)));

        // artistRow climbs to the RecyclerView's direct child, so the click lands on the whole
        // row, not on the name text.
        artistRow(activity, "Artist One").performClick();
        Jobs.settle();

        ImageView header = activity.findViewById(R.id.artist_art);
        // the medium image goes in blurred, the mega one as it is: both are the served picture
        assertTrue(Jobs.settleUntil(() -> near(shownColor(header), LASTFM_IMAGE)));
        List<String> texts = Jobs.texts(artistScreen(activity));
        assertTrue(texts.toString(), texts.contains("Album One"));
        assertTrue(texts.toString(), texts.contains("First Song") && texts.contains("Second Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));
    }

    /** Of the sizes an artist answer offers, the artist's picture is the largest. */
    @Test
    public void artistPictureIsTheLargestSize() {
        ArtistInfo info = new Gson().fromJson("{\"artist\":{\"image\":[{\"#text\":\"m.png\",\"size\":\"medium\"},"
                + "{\"#text\":\"l.png\",\"size\":\"large\"},{\"#text\":\"x.png\",\"size\":\"mega\"}]}}", ArtistInfo.class);
        assertEquals("x.png", info.getImageUrl());
    }

    /** Last.fm answering an error (artist not found) leaves the placeholder; the songs still show. */
    @Test
    public void lastfmErrorKeepsTheArtistScreen() throws Exception {
        lastfm = new LastfmServer(temp.newFolder("lastfm"), 0);   // no answer files: every call gets error 6
        lastfm.start();
        MainActivity activity = start(Jobs.threeSongs(temp.newFolder("music")), lastfm.getBaseUrl());
        Jobs.selectTab(activity, "Artists");

        artistRow(activity, "Artist Two").performClick();
        Jobs.settle();
        // Waits until OkHttp has no call in flight, so the error answer has come back before the
        // placeholder is checked; the settle after it lets the handling of that answer run.
        assertTrue(Jobs.settleUntil(() -> ApiClient.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0));
        Jobs.settle();

        // Exact equality: the header must still show the placeholder bitmap itself.
        assertEquals(PLACEHOLDER, shownColor(activity.findViewById(R.id.artist_art)));
        assertTrue(Jobs.texts(artistScreen(activity)).contains("Third Song"));
    }

    /** An "<unknown>" artist is not looked up on Last.fm; its song shows under the placeholder. */
    @Test
    public void unknownArtistSkipsTheLookup() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        // The fourth file is written with a null field, and the test then expects its song under
        // the "<unknown>" artist row.
        AudioFiles.write(new File(music, "fourth.wav"), 3, "Fourth Song", null, "Album Three", "Rock", 1);
        lastfm = new LastfmServer(new File("src/test/resources/lastfm"), 0);
        lastfm.start();
        MainActivity activity = start(music, lastfm.getBaseUrl());
        Jobs.selectTab(activity, "Artists");

        artistRow(activity, "<unknown>").performClick();
        Jobs.settle();
        Jobs.settle();

        assertEquals(PLACEHOLDER, shownColor(activity.findViewById(R.id.artist_art)));
        assertTrue(Jobs.texts(artistScreen(activity)).contains("Fourth Song"));
    }

    /**
     * A song's art is its album's picture from the media store (the album_art table), else the
     * picture in its own tags, read through MediaMetadataRetriever.
     */
    @Test
    @Config(shadows = TagPictures.class)
    public void songRowsShowTheirAlbumArtElseTheirTagPicture() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        // The first two files carry red in their tags, while the third is given green only through
        // the shadow's map. A green third row can therefore come only from getEmbeddedPicture.
        embed(new File(music, "first.wav"), 0xFFFF0000);
        embed(new File(music, "second.wav"), 0xFFFF0000);
        // On Android 10 and later the media store has no album art: only the retriever sees it.
        TagPictures.pictures.put(new File(music, "third.wav").getAbsolutePath(), png(0xFF00FF00));
        // A null base URL leaves the Last.fm preference unset.
        MainActivity activity = start(music, null);
        // The result of the wait is ignored; the asserts below name the row that failed and show
        // its colour.
        Jobs.settleUntil(() -> shownColor(songArt(activity, "First Song")) == 0xFFFF0000
                && shownColor(songArt(activity, "Second Song")) == 0xFFFF0000
                && shownColor(songArt(activity, "Third Song")) == 0xFF00FF00);

        assertEquals(0xFFFF0000, shownColor(songArt(activity, "First Song")));
        assertEquals(0xFFFF0000, shownColor(songArt(activity, "Second Song")));
        assertEquals(0xFF00FF00, shownColor(songArt(activity, "Third Song")));
    }

    /** The device's retriever for embedded pictures, which Robolectric's shadow lacks. */
    @Implements(MediaMetadataRetriever.class)
    public static class TagPictures extends ShadowMediaMetadataRetriever {
        /**
         * Static, so every retriever instance sees it; a path not in the map gives null, meaning
         * no embedded picture.
         */
        static final Map<String, byte[]> pictures = new HashMap<>();
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // The shadow's own handling runs first, then the path is kept for getEmbeddedPicture
            // to look up.
            super.setDataSource(path);
            this.path = path;
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return pictures.get(path);
        }
    }

    /**
     * The start, with Last.fm at baseUrl; Glide, the Last.fm client and the context holder (static,
     * so kept from an earlier test in this JVM) are made anew, as in a new process.
     */
    private static MainActivity start(File music, String baseUrl) throws Exception {
        // For each of the three classes, every static field whose type is the class itself is set
        // to null, so the next use builds a new instance bound to this test's application.
        // ContextHolder is initialized only after this reset, since the reset would otherwise undo
        // it.
        for (Class<?> type : new Class<?>[]{Glide.class, LastfmApi.class, ContextHolder.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ContextHolder.initialize(RuntimeEnvironment.getApplication());
        if (baseUrl != null) {
            // commit writes synchronously, so the URL is in place before the activity starts
            // reading it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(LastfmApi.PREF_BASE_URL, baseUrl).commit();
        }
        return Jobs.start(music);
    }

    /** The row of the Artists tab showing this artist name. */
    private static View artistRow(MainActivity activity, String name) {
        // Walks the decor view depth-first and takes the first artist_name view with that exact
        // text. It returns null when none matches, which the test uses in assertNotNull.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view.getId() == R.id.artist_name && name.contentEquals(((TextView) view).getText())) {
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        return null;
    }

    private static ImageView artistImage(MainActivity activity, String name) {
        return artistRow(activity, name).findViewById(R.id.artist_image);
    }

    private static View artistScreen(MainActivity activity) {
        // The artist screen is looked up by its fragment tag rather than by container.
        return activity.getSupportFragmentManager().findFragmentByTag("ArtistDetailFragment").getView();
    }

    /** The art of the Songs tab row showing this title. */
    private static ImageView songArt(MainActivity activity, String title) {
        View row = null;
        // The loop does not stop at a match, so the last RecyclerView with a SongsListAdapter in
        // tree order decides the row.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof SongsListAdapter) {
                row = Jobs.withText(view, title);
            }
        }
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.albumArt);
    }

    /**
     * Pre-order list of the view and all its descendants, the root included.
     */
    private static List<View> views(View view) {
        List<View> views = new java.util.ArrayList<>();
        views.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The colour at the centre of the picture an ImageView shows (the top layer of a cross-fade). */
    private static int shownColor(ImageView view) {
        // In a cross-fade LayerDrawable the last layer is drawn on top, so that is the picture
        // being shown; getCurrent then unwraps a wrapping drawable to the one it currently shows.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            drawable = layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        drawable = drawable == null ? null : drawable.getCurrent();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
        // No bitmap gives 0, which never equals an opaque colour, so a wait on it keeps polling.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean near(int color, int expected) {
        // Compares blue, green and red (shifts 0, 8, 16) and ignores alpha, allowing 8 per
        // channel. For example, 0xFF4050B0 against 0xFF3F51B5 differs by 5, 1 and 1, so it counts
        // as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (expected >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static byte[] png(int color) throws Exception {
        // A solid 40 by 30 RGB image: its centre pixel equals the colour, and TYPE_INT_RGB drops
        // the alpha, which reads back opaque.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Writes a picture of one colour into the file's tags. */
    private static void embed(File file, int color) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png(color));
        artwork.setMimeType("image/png");
        // Picture type 3 is the ID3 front-cover type.
        artwork.setPictureType(3);
        // Creates a tag if the file has none; commit writes it to disk, which must happen before
        // start() so the launch finds the picture.
        audio.getTagOrCreateAndSetDefault().setField(artwork);
        audio.commit();
    }
}
