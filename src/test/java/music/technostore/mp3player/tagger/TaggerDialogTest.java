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

import music.technostore.mp3player.JobsHIJ;
import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** I3: rename a genre from the genres tab's row menu. */
@RunWith(RobolectricTestRunner.class)
public class TaggerDialogTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void genreRenameFromTheGenresTabShowsTheNewName() throws Exception {
        MainActivity main = JobsHIJ.start(temp.newFolder("music"));
        JobsHIJ.selectTab(main, "Genres");
        JobsHIJ.rowMenu(main, "Pop", "Edit tags");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("Indie");
        JobsHIJ.idle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        JobsHIJ.waitFor("the new name on the genres tab", () -> JobsHIJ.screen(main).contains("Indie"));
        assertFalse(JobsHIJ.screen(main).contains("Pop"));
    }

    /** An empty name can't be confirmed: OK is disabled while the field is empty. */
    @Test
    public void anEmptyGenreNameCannotBeConfirmed() throws Exception {
        MainActivity main = JobsHIJ.start(temp.newFolder("music"));
        JobsHIJ.selectTab(main, "Genres");
        JobsHIJ.rowMenu(main, "Pop", "Edit tags");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("");
        JobsHIJ.idle();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("Jazz");
        JobsHIJ.idle();
        assertTrue(ok.isEnabled());
    }
}
