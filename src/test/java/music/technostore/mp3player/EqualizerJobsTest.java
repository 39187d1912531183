/*
 * Checks the equalizer through the screens a user reaches it from. Whether opened from the drawer
 * or the now-playing screen, EqualizerActivity's switch and preset texts change the platform
 * Equalizer that the service holds for the playing session, and the drawer's equalizer item then
 * shows the chosen preset's name. PresetEngine, installed for every test here by the class's
 * @Config, makes that platform engine report three presets, so the preset rows exist.
 * serviceEffect reaches the platform object by reflection, and closed counts the close-session
 * broadcasts the app sent.
 */
package music.technostore.mp3player;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import music.technostore.mp3player.activities.EqualizerActivity;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen, the service's equalizer on the playing session, the drawer label. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerJobsTest.PresetEngine.class)
public class EqualizerJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();


    /** From the drawer while a song plays, switch on and pick presets; the playing session takes each one chosen, the label follows. */
    @Test
    public void drawerEqualizerChangesThePlayingSession() throws Exception {
        // Playback starts asynchronously; Jobs.playing holds only when both the service and
        // PlayerBroadcasts report playing.
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "First Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        Equalizer effect = serviceEffect();
        assertFalse(effect.getEnabled());

        EqualizerActivity screen = openFromDrawer(activity);
        // The texts follow view-tree order: title, switch label, Custom, then PresetEngine.PRESETS
        // in array order, whose indexes are what getCurrentPreset returns (Normal 0, Rock 1, Jazz
        // 2).
        assertEquals("[Equalizer, Equalizer on, Custom, Normal, Rock, Jazz]", Jobs.texts(screen).toString());

        ((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).setChecked(true);
        choose(screen, "Normal");
        assertTrue(effect.getEnabled());
        assertEquals(0, effect.getCurrentPreset());
        choose(screen, "Jazz");
        assertEquals(2, effect.getCurrentPreset());
        // After Custom is picked, a preset must still land: Rock then gives index 1.
        choose(screen, "Custom");
        choose(screen, "Rock");
        assertEquals(1, effect.getCurrentPreset());

        // drawerLabel opens the drawer first, so the label read is the one the open drawer shows.
        assertEquals("Rock", drawerLabel(activity));
    }

    /** The now-playing screen's equalizer button; the user's own flat levels read "Custom", switched off the label is blank. */
    @Test
    public void nowPlayingEqualizerButtonFlattensAndSwitchesOff() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        // The navigate_nowplaying intent reaches MainActivity's onNewIntent; the activity it
        // starts is then built as NowPlayingActivity.
        Jobs.mainAction("navigate_nowplaying");
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Jobs.settle();
        nowPlaying.findViewById(R.id.equalizer).performClick();
        Jobs.settle();
        // The equalizer screen's intent is read from nowPlaying, which started it, not from the
        // main activity.
        EqualizerActivity screen = openEqualizer(nowPlaying);
        Equalizer effect = serviceEffect();
        // A nonzero band level is set before the switch goes on, so the zero checked afterwards
        // shows that switching on flattened it.
        effect.setBandLevel((short) 2, (short) 600);   // a level left from an earlier preset

        ((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).setChecked(true);
        Jobs.settle();
        assertTrue(effect.getEnabled());
        assertEquals(0, effect.getBandLevel((short) 2));
        assertEquals("Custom", drawerLabel(activity));

        ((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).setChecked(false);
        Jobs.settle();
        assertFalse(effect.getEnabled());
        assertEquals("", drawerLabel(activity));
    }

    /** A preset chosen before anything plays is put on the session when a song starts. */
    @Test
    public void savedPresetAppliesWhenASongStarts() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // The screen is opened and a preset saved before any row is tapped, so nothing plays yet.
        EqualizerActivity screen = openFromDrawer(activity);
        ((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).setChecked(true);
        choose(screen, "Jazz");

        Jobs.clickRow(activity, "Third Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));

        // Read only once playing, since serviceEffect fails while the service holds no platform
        // equalizer.
        Equalizer effect = serviceEffect();
        assertTrue(effect.getEnabled());
        assertEquals(2, effect.getCurrentPreset());
    }

    /** Pausing tells effect apps that the playing session is closed. */
    @Test
    public void pauseClosesTheSessionForEffectApps() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "First Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        // The session id is taken while playing, so the count below is for the session that pause
        // must close.
        int session = Jobs.service.get().getAudioSessionId();
        assertEquals(0, closed(session));

        // serviceAction starts the service with this action; Jobs hands it to onStartCommand and
        // settles twice.
        Jobs.serviceAction("music.technostore.mp3player.togglepause");

        assertFalse(Jobs.playing());
        assertEquals(1, closed(session));
    }

    private static EqualizerActivity openFromDrawer(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_equalizer, 0);
        Jobs.settle();
        return openEqualizer(activity);
    }

    private static EqualizerActivity openEqualizer(Activity from) {
        // The intent is removed from the queue here, so a later call sees only newer starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EqualizerActivity.class.getName(), next.getComponent().getClassName());
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, next).setup().get();
        Jobs.settle();
        return screen;
    }

    private static void choose(EqualizerActivity screen, String preset) {
        // Clicks the first visible TextView showing exactly that name and settles so the service
        // applies the choice.
        Jobs.withText(screen.getWindow().getDecorView(), preset).performClick();
        Jobs.settle();
    }

    /** Opens the drawer with the toolbar's home button, as the user does, and reads the equalizer item's label. */
    private static String drawerLabel(MainActivity activity) {
        // Routes the toolbar's home item through the activity's menu handling, the same path a tap
        // takes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Jobs.settle();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The label is the item's action view, a TextView, not the item's title.
        return ((TextView) navigation.getMenu().findItem(R.id.nav_equalizer).getActionView()).getText().toString();
    }

    /** The platform equalizer that the service's Equalizer holds on the playing session. */
    private static Equalizer serviceEffect() throws Exception {
        // The app's own Equalizer class holds the platform object in a field named effect; the
        // platform type shares the simple name, hence the full name here.
        java.lang.reflect.Field effect = music.technostore.mp3player.Equalizer.class.getDeclaredField("effect");
        effect.setAccessible(true);
        Equalizer equalizer = (Equalizer) effect.get(Jobs.service.get().equalizer);
        assertNotNull("no equalizer on the playing session", equalizer);
        return equalizer;
    }

    /** How many close broadcasts effect apps have had for this session. */
    private static int closed(int session) {
        int count = 0;
        // Robolectric keeps every broadcast the application sent during the test, so the count
        // covers the whole test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only close-session intents for this session and this app's package count; one
            // without the session extra reads -1.
            if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(intent.getAction())
                    && intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1) == session
                    && RuntimeEnvironment.getApplication().getPackageName()
                    .equals(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME))) {
                count++;
            }
        }
        return count;
    }

    /**
     * A device's equalizer engine with three presets and no preset in use at first; Robolectric's
     * own engine has five bands and no presets.
     */
    @Implements(Equalizer.class)
    public static class PresetEngine extends ShadowEqualizer {
        /**
         * Array order gives each preset its number: Normal 0, Rock 1, Jazz 2.
         */
        static final String[] PRESETS = {"Normal", "Rock", "Jazz"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The request's first int is the parameter id; order() switches the buffer itself to
            // native order, so the read at offset 4 below uses it too.
            int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            // Sixteen bytes hold either a short or the longest name plus its terminating zero
            // (Normal: 6 + 1).
            ByteBuffer value = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
            if (param == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
                value.putShort((short) PRESETS.length);
            } else if (param == Equalizer.PARAM_CURRENT_PRESET) {
                // -1 means no preset is in use yet.
                value.putShort((short) -1);
            } else if (param == Equalizer.PARAM_GET_PRESET_NAME && parameter.limit() == 8) {
                value.put(PRESETS[parameter.getInt(4)].getBytes()).put((byte) 0);
            } else {
                // Band count, levels and all other parameters come from Robolectric's own engine.
                return super.getDefaultParameter(parameter);
            }
            // flip sets the limit to the bytes written and rewinds, so the caller reads only
            // those.
            value.flip();
            return Optional.of(value);
        }
    }
}
