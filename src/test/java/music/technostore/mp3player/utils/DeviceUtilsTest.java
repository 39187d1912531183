package music.technostore.mp3player.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUtilsTest {

    @Test
    public void theAppRunsInItsOwnProcessNotMain() {
        Application app = RuntimeEnvironment.getApplication();

        String name = DeviceUtils.getProcessName(app, android.os.Process.myPid());

        assertEquals(app.getPackageName(), name);
        assertFalse(name.contains(":main"));
        assertNull(DeviceUtils.getProcessName(app, -12345));
    }

    @Test
    public void foldersAreLabelledByTheirLastPart() {
        assertEquals("1234-ABCD", DeviceUtils.getPathLabel("/storage/1234-ABCD"));
        assertEquals("Music", DeviceUtils.getDisplayName("/sdcard/Music/", "x"));
        assertEquals("fallback", DeviceUtils.getDisplayName("/", "fallback"));
    }

    @Test
    public void timesAndSourcesRead() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1:02:05", DeviceUtils.formatTime(app, 3725));
        assertEquals("3:07", DeviceUtils.formatDuration(app, 187));
        assertEquals(DeviceUtils.SourceType.Album, DeviceUtils.SourceType.fromValue(DeviceUtils.SourceType.Album.value));
        assertEquals(DeviceUtils.SourceType.NA, DeviceUtils.SourceType.fromValue(99));
    }
}
