/*
 * Checks the path rules FileExtensions uses for excluded folders and for the songs that belong
 * directly to a folder.
 */
package music.technostore.mp3player.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileExtensionsTest {

    @Test
    public void anExcludedFolderHidesEverythingBelowIt() {
        assertTrue(FileExtensions.isPathExcluded("/sdcard/Ringtones/a.mp3", "/sdcard/Ringtones"));
        assertTrue(FileExtensions.isPathExcluded("/sdcard/Ringtones/old/b.mp3", "/sdcard/Ringtones/"));
        // A folder whose name only starts with the excluded folder's text does not match, while
        // the trailing slash in the case above still does.
        assertFalse(FileExtensions.isPathExcluded("/sdcard/RingtonesBackup/c.mp3", "/sdcard/Ringtones"));
    }

    @Test
    public void aFolderHoldsOnlyItsDirectSongs() {
        assertTrue(FileExtensions.isInFolder("/sdcard/Music/a.mp3", "/sdcard/Music"));
        // A file in a subfolder does not count as being in the parent folder.
        assertFalse(FileExtensions.isInFolder("/sdcard/Music/Live/a.mp3", "/sdcard/Music"));
    }
}
