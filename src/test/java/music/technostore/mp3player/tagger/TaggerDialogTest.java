/*
 * Opens the tag dialog from the genres tab's row menu for the "Pop" genre, then edits the name in
 * its input field. One test confirms a new name and waits for the tab to show it. The other checks
 * that OK follows whether the field is empty.
 */
package music.technostore.mp3player.tagger;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rename a genre from the genres tab's row menu. */
@RunWith(RobolectricTestRunner.class)
public class TaggerDialogTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void genreRenameFromTheGenresTabShowsTheNewName() throws Exception {
        // The rows here rely on one of the two songs having the genre "Pop".
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.selectTab(main, "Genres");
        Jobs.rowMenu(main, "Pop");
        Jobs.choose("Edit tags");
        // The tag dialog opened by "Edit tags" is the latest dialog, and is reached as a
        // MaterialDialog to get its input field and buttons.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("Indie");
        // settle lets posted work run after the text change, before the button is clicked.
        Jobs.settle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Polls, because the new name reaches the tab only after the rename has been applied.
        Jobs.waitFor("the new name on the genres tab", () -> Jobs.screen(main).contains("Indie"));
        // The old name must be gone, not shown next to the new one.
        assertFalse(Jobs.screen(main).contains("Pop"));
    }

    /** An empty name can't be confirmed: OK is disabled while the field is empty. */
    @Test
    public void anEmptyGenreNameCannotBeConfirmed() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.selectTab(main, "Genres");
        Jobs.rowMenu(main, "Pop");
        Jobs.choose("Edit tags");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("");
        Jobs.settle();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // An empty field leaves OK disabled, and typing a name turns it back on.
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("Jazz");
        Jobs.settle();
        assertTrue(ok.isEnabled());
    }
}
