/*
 * Drives the album editor and the song tag editor through Robolectric. Each test starts the main
 * activity over two generated songs in its own temporary folder, opens a row's menu, picks "Edit
 * tags", and takes the topmost activity as the editor. Saving goes through the shadow's menu click
 * on menu_save. After a save, a test either waits for the editor to finish and then reads the
 * library screen, or it settles and reads the latest toast. The song tests also read a.wav back
 * with jaudiotagger, so what is on disk is checked as well as what the list shows.
 */
package music.technostore.mp3player.activities;

import android.app.Activity;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Album editor and song tag editor, each from a library row's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorsTest {

    /**
     * A new folder for each test keeps one test's generated music out of another test's library.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void albumRenameFromTheAlbumsTabShowsTheNewTitle() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.selectTab(main, "Albums");
        Jobs.rowMenu(main, "Days");
        Jobs.choose("Edit tags");
        Activity editor = Jobs.top(main);
        // The editor's string form is the failure message, so a wrong activity type is named in
        // the report.
        assertTrue(String.valueOf(editor), editor instanceof AlbumEditorActivity);

        ((EditText) editor.findViewById(R.id.new_album_name)).setText("Weeks");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Finishing is waited for rather than asserted, because the save can complete after the
        // menu click returns.
        Jobs.waitFor("the editor to close", editor::isFinishing);

        Jobs.waitFor("the new title on the albums tab", () -> Jobs.screen(main).contains("Weeks"));
        // Checked only after "Weeks" has appeared, so the list has already refreshed when the old
        // title is expected to be gone.
        assertFalse(Jobs.screen(main).contains("Days"));
    }

    /** An empty album title is refused with a message; the editor stays open. */
    @Test
    public void anEmptyAlbumTitleIsRefused() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.selectTab(main, "Albums");
        Jobs.rowMenu(main, "Days");
        Jobs.choose("Edit tags");
        Activity editor = Jobs.top(main);

        ((EditText) editor.findViewById(R.id.new_album_name)).setText("  ");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Settles instead of waiting, because the expected result is that nothing closes and there
        // is no condition to poll for.
        Jobs.settle();

        assertEquals(editor.getString(R.string.title_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void songTagEditWritesTheFileAndTheList() throws Exception {
        File music = temp.newFolder("music");
        MainActivity main = Jobs.start(Jobs.twoSongs(music));
        Jobs.rowMenu(main, "Morning Tune");
        Jobs.choose("Edit tags");
        Activity editor = Jobs.top(main);
        assertTrue(String.valueOf(editor), editor instanceof SongTagEditorActivity);
        EditText title = editor.findViewById(R.id.tag_title);
        // The editor fills its fields by reading the file after it opens, so the test waits for
        // the title before editing; typed text could otherwise be overwritten by that later load.
        Jobs.waitFor("the tags read from the file", () -> "Morning Tune".contentEquals(title.getText()));
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.tag_artist)).getText().toString());

        title.setText("Dawn Tune");
        ((EditText) editor.findViewById(R.id.tag_genre)).setText("Folk");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        Jobs.waitFor("the editor to close", editor::isFinishing);

        // Reads the tag straight from the file to show that the save reached the disk, not only
        // the list.
        assertEquals("Dawn Tune", AudioFileIO.read(new File(music, "a.wav")).getTag().getFirst(FieldKey.TITLE));
        assertEquals("Folk", AudioFileIO.read(new File(music, "a.wav")).getTag().getFirst(FieldKey.GENRE));
        // The songs list picks up the new title on its own schedule, so it is polled after the
        // file check.
        Jobs.waitFor("the new title in the songs list", () -> Jobs.screen(main).contains("Dawn Tune"));
    }

    /** An empty song title is refused; back with changes asks before discarding them. */
    @Test
    public void anEmptySongTitleIsRefusedAndBackAsksFirst() throws Exception {
        File music = temp.newFolder("music");
        MainActivity main = Jobs.start(Jobs.twoSongs(music));
        Jobs.rowMenu(main, "Morning Tune");
        Jobs.choose("Edit tags");
        Activity editor = Jobs.top(main);
        EditText title = editor.findViewById(R.id.tag_title);
        Jobs.waitFor("the tags read from the file", () -> "Morning Tune".contentEquals(title.getText()));

        title.setText("");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        Jobs.settle();
        assertEquals(editor.getString(R.string.title_is_null), ShadowToast.getTextOfLatestToast());
        // The file still holds the old title, so the refused save wrote nothing.
        assertEquals("Morning Tune", AudioFileIO.read(new File(music, "a.wav")).getTag().getFirst(FieldKey.TITLE));

        // Back after an unsaved edit must keep the editor open and show the discard prompt instead
        // of finishing.
        editor.onBackPressed();
        Jobs.settle();
        assertFalse(editor.isFinishing());
        assertTrue(Jobs.screen(editor).toString(), Jobs.screen(editor).contains(editor.getString(R.string.tag_edit_discard_change)));
    }
}
