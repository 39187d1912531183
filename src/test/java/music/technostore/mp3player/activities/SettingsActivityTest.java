/*
 * Checks the settings screen: the short-song filter, the language choice and the now-playing
 * style. Each test starts from Jobs.freshProcess, so preferences stored in one test do not reach
 * the next. The filter test reaches settings through the drawer of a started MainActivity. The
 * other tests build SettingsActivity directly and drive its list dialogs through ShadowDialog. A
 * language change finishes the screen and starts another one, and the test builds the next screen
 * from that started intent.
 */
package music.technostore.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the drawer: library filters, now-playing style and the app's language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void fresh() throws Exception {
        Jobs.freshProcess();
    }

    /** Songs under 60 s leave the library list while the setting is on, and come back. */
    @Test
    public void drawerSettingsIgnoreShortSongsFiltersTheLibrary() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        // The decor view is taken from the main screen once, so rows are searched in the library
        // even while settings is on top.
        View songs = main.getWindow().getDecorView();
        Jobs.waitForRow(main, "Morning Tune");
        Activity settings = Jobs.drawer(main, R.id.nav_settings);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);

        SwitchCompat shortSongs = settings.findViewById(R.id.settings_ignore_short_song);
        shortSongs.performClick();
        // The switch writes the preference, and settling lets the library react before the row
        // check.
        Jobs.settle();
        assertTrue(AppPreferences.getInstance(settings).isIgnoreShortSong());
        // The library reloads on its own timing, hence a wait rather than one check; Morning Tune
        // is one of the short songs.
        Jobs.waitFor("the short songs to go", () -> Jobs.row(songs, "Morning Tune") == null);

        // The second click turns the filter off, and the row must come back.
        shortSongs.performClick();
        Jobs.waitForRow(main, "Morning Tune");
    }

    /** The language chosen rebuilds the screens, which then read that locale. */
    @Test
    public void aChosenLanguageAppliesToTheScreensOpenedNext() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView value = settings.findViewById(R.id.settings_language_value);
        // With nothing stored, the value shows the system-language label.
        assertEquals(settings.getString(R.string.screens_settings_language_system), value.getText().toString());

        settings.findViewById(R.id.settings_language).performClick();
        Jobs.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // entry 0 is the system language, then LocaleWrapper.LANGUAGES: "de" is the 7th
        shadowOf(dialog.getListView()).performItemClick(7);
        Jobs.settle();

        // List item 7 is stored as 6, because entry 0 holds no LANGUAGES slot: stored value = item
        // index - 1.
        assertEquals(6, AppPreferences.getInstance(settings).getLanguage());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        // Building an activity from the started intent plays the screen the app opens after the
        // change.
        Activity reopened = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals("de", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The label names the language in that language's own locale.
        assertEquals(Locale.GERMAN.getDisplayName(Locale.GERMAN),
                ((TextView) reopened.findViewById(R.id.settings_language_value)).getText().toString());
    }

    /** A stored language the list doesn't hold (a harmless mistake) reads as the system language. */
    @Test
    public void anUnknownStoredLanguageIsTheSystemLanguage() throws Exception {
        Activity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // 99 lies outside the list, and the screen built next reads it.
        AppPreferences.getInstance(first).setLanguage(99);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.screens_settings_language_system),
                ((TextView) settings.findViewById(R.id.settings_language_value)).getText().toString());
        // The first screen was built before 99 was stored, so an unknown value leaves the locale
        // unchanged.
        assertEquals(first.getResources().getConfiguration().getLocales().get(0),
                settings.getResources().getConfiguration().getLocales().get(0));
    }

    /** The style chosen is the one the now-playing screen opens with. */
    @Test
    public void theNowPlayingStyleChosenIsStored() throws Exception {
        // This intent action makes the screen open its style dialog at setup, with no click.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("settings_style_selector")).setup().get();
        Jobs.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(3);
        Jobs.settle();

        // Item 3 gives both the stored "timber3" and the label "Style 3".
        assertEquals("timber3", NowPlayingActivity.getStyle(settings));
        assertFalse(dialog.isShowing());
        assertEquals("Style 3", ((TextView) settings.findViewById(R.id.settings_now_playing_style_value)).getText().toString());
    }
}
