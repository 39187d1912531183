/*
 * Tests Last.fm scrobbling against a local server that each test starts. Setup writes a
 * track.scrobble.json answer and one user line into a folder, sends System.out into a buffer and
 * starts the server. startWithLastfm resets LastfmApi's cached instance and points its preferences
 * at that server with a test key and secret. Each test then signs in or saves a session, plays a
 * song to its end by advancing the main looper, and searches the captured output for the scrobble
 * call. Teardown stops the server, restores System.out and prints the buffer.
 */
package music.technostore.mp3player;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.models.LastfmUserSession;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.LastfmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song that plays to its end is scrobbled to Last.fm for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScrobbleJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LastfmServer lastfm;
    /**
     * Holds everything printed during the test. Assertions search it, and it doubles as their
     * failure message.
     */
    private final ByteArrayOutputStream calls = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void useLastfmServer() throws Exception {
        File answers = temp.newFolder("lastfm");
        Files.write(new File(answers, "track.scrobble.json").toPath(),
                "{\"scrobbles\":{\"@attr\":{\"accepted\":1,\"ignored\":0}}}".getBytes("UTF-8"));
        // The one user line: the sign-in with listener/listening and the sk=session-key check
        // below both depend on it.
        Files.write(new File(answers, "users.txt").toPath(), "listener listening session-key\n".getBytes("UTF-8"));
        // The real stream is kept so teardown can restore it; otherwise later tests would keep
        // printing into this buffer.
        out = System.out;
        System.setOut(new PrintStream(calls, true));   // the server prints each call it answers
        lastfm = new LastfmServer(answers, 0);
        lastfm.start();
    }

    @After
    public void stopLastfmServer() {
        lastfm.stop();
        System.setOut(out);
        // Copies the captured calls to the real output so they appear in the test log.
        out.print(calls);
    }

    /**
     * The user signs in to Last.fm in Settings: a wrong password shows Last.fm's error, the
     * right one (a signed call) keeps the session. Then a song plays to its end and the next
     * begins; its scrobble reaches Last.fm.
     */
    @Test
    public void signedInFromSettingsAFinishedSongIsScrobbled() throws Exception {
        MainActivity activity = startWithLastfm(Jobs.threeSongs(temp.newFolder("music")));
        Activity settings = Jobs.drawer(activity, R.id.nav_settings);

        signIn(settings, "listener", "wrong");
        // A wrong password should show Last.fm's error text in a toast and leave no session saved.
        assertTrue(calls.toString(), Jobs.settleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Authentication Failed - You do not have permissions to access the service",
                ShadowToast.getTextOfLatestToast());
        assertNull(LastfmUserSession.getSession(settings));

        signIn(settings, "listener", "listening");
        assertTrue(calls.toString(), Jobs.settleUntil(() -> LastfmUserSession.getSession(settings) != null));
        assertEquals("listener", ((TextView) settings.findViewById(R.id.settings_lastfm_value)).getText().toString());
        // Takes the api_sig value from the logged call that also carries password=listening, which
        // is the successful sign-in.
        Matcher signature = Pattern.compile("api_sig=(\\w+).*password=listening").matcher(calls.toString());
        assertTrue(calls.toString(), signature.find());
        // The expected signature is the MD5 of each parameter name joined to its value, in name
        // order (api_key, method, password, username), with the secret appended last.
        assertEquals(md5("api_keytest-key" + "methodauth.getMobileSession" + "passwordlistening"
                + "usernamelistener" + "test-secret"), signature.group(1));
        settings.finish();

        playToTheEnd(activity, "First Song");

        assertTrue(calls.toString(), Jobs.settleUntil(() -> !scrobbles().isEmpty()));
        String call = scrobbles();
        assertTrue(call, call.contains("artist=Artist One"));
        assertTrue(call, call.contains("track=First Song"));
        // The key matches the server's user line, so sk=session-key shows the signed-in session
        // was used.
        assertTrue(call, call.contains("sk=session-key"));
    }

    /**
     * The only song ends with nothing to follow (TRACK_ENDED, not TRACK_WENT_TO_NEXT); it is
     * scrobbled with the time it began, in seconds.
     */
    @Test
    public void songAtTheEndOfTheQueueIsScrobbledWithItsStartTime() throws Exception {
        File music = temp.newFolder("music");
        AudioFiles.write(new File(music, "only.wav"), 3, "Only Song", "Solo Artist", "Solo Album", "Pop", 1);
        MainActivity activity = startWithLastfm(music);
        // Saves a session directly, so this test skips the Settings sign-in.
        logIn(activity);

        playToTheEnd(activity, "Only Song");

        assertTrue(calls.toString(), Jobs.settleUntil(() -> !scrobbles().isEmpty()));
        String call = scrobbles();
        assertTrue(call, call.contains("artist=Solo Artist"));
        assertTrue(call, call.contains("track=Only Song"));
        Matcher timestamp = Pattern.compile("timestamp=(\\d+)").matcher(call);
        assertTrue(call, timestamp.find());
        // The reported timestamp passes if it is within 60 seconds of now minus 120. For example,
        // a now of 1000120 s expects about 1000000, so anything from 999941 to 1000059 passes.
        long started = System.currentTimeMillis() / 1000 - 120;   // the song lasts two minutes
        assertTrue(call, Math.abs(Long.parseLong(timestamp.group(1)) - started) < 60);
    }

    /** With no Last.fm session the finished song is not sent. */
    @Test
    public void nothingIsSentWithoutSession() throws Exception {
        MainActivity activity = startWithLastfm(Jobs.threeSongs(temp.newFolder("music")));

        playToTheEnd(activity, "First Song");
        // Waits until either a song other than First Song is current or playback has stopped.
        // Either way the ended song has had its chance to be sent before the check.
        assertTrue(Jobs.settleUntil(() -> PlayerBroadcasts.currentSong != null
                && !"First Song".equals(PlayerBroadcasts.currentSong.title) || !Jobs.service.get().isPlaying()));
        Jobs.settle();

        // Every call the server answers prints a line with this prefix, so its absence shows no
        // request reached the server.
        assertFalse(calls.toString(), calls.toString().contains("Last.fm stand-in"));
    }

    /** A user who logged in before: the session as LastfmUserSession saves it. */
    private static void logIn(MainActivity activity) {
        // Only the name and key are filled in; the sk check needs the key to match the server's
        // user line.
        LastfmUserSession session = new LastfmUserSession();
        session.mUsername = "listener";
        session.mSessionKey = "session-key";
        session.update(activity);
    }

    /** Taps the Last.fm entry, fills in the two fields and taps Sign in. */
    private static void signIn(Activity settings, String username, String password) {
        settings.findViewById(R.id.settings_lastfm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the dialog's fields through the first EditText's parent, which must hold the
        // username at child 0 and the password at child 1.
        ViewGroup fields = (ViewGroup) editText(dialog.getWindow().getDecorView()).getParent();
        ((EditText) fields.getChildAt(0)).setText(username);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth-first and returns the first EditText under the view, or null if there is
     * none. A leaf that is not a ViewGroup ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        // Signum 1 keeps the digest non-negative, and %032x pads it to 32 hex digits. This way a
        // digest that starts with zero bytes still matches the logged signature.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    private MainActivity startWithLastfm(File music) throws Exception {
        MainActivity activity = Jobs.start(music);
        // Resets LastfmApi's static sInstance by reflection, so no instance from an earlier test
        // carries over. The preferences written next then point at this test's server.
        java.lang.reflect.Field instance = LastfmApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // commit() writes synchronously, so the values are in place before the test continues.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LastfmApi.PREF_BASE_URL, lastfm.getBaseUrl())
                .putString(LastfmApi.PREF_API_KEY, "test-key")
                .putString(LastfmApi.PREF_API_SECRET, "test-secret").commit();
        return activity;
    }

    /** The scrobble calls the server printed, one a line. */
    private String scrobbles() {
        StringBuilder lines = new StringBuilder();
        // Keeps only POST lines for method=track.scrobble and drops sign-in calls and other
        // output. An empty result means no scrobble has arrived yet.
        for (String line : calls.toString().split("\n")) {
            if (line.startsWith("Last.fm stand-in: POST") && line.contains("method=track.scrobble")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** Plays the song and lets its two minutes pass. */
    private void playToTheEnd(MainActivity activity, String title) throws Exception {
        Jobs.clickRow(activity, title);
        assertTrue(Jobs.settleUntil(Jobs::playing));
        Jobs.settle();   // the service readies the next song
        assertEquals(title, Jobs.service.get().getCurrentTitle());
        // 121 seconds is one more than the song's 120, so the song's end falls inside the advanced
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
    }
}
