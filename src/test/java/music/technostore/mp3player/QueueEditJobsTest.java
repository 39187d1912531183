/*
 * Checks that "Play next" on a song's menu moves that song right after the playing one. Second
 * Song plays, and the queue ids and position come from the service. The title two places on is
 * picked and given "Play next", then the service's next action is sent. The current title should
 * then be that song.
 */
package music.technostore.mp3player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;

/** "Play next" from a song's menu makes it the next song. */
@RunWith(RobolectricTestRunner.class)
public class QueueEditJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void playNextFromTheSongMenu() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);
        // the song just before the playing one in the list: without "Play next" it would come last
        long[] queue = Jobs.service.get().getQueueIds();
        int position = Jobs.service.get().getPosition();
        // For a queue of 3 at position 1, (1 + 2) % 3 = 0. At position 2 it is index 1.
        String before = titleOf(activity, queue[(position + 2) % queue.length]);

        Jobs.rowMenu(activity, before);
        Jobs.choose("Play next");
        Jobs.serviceAction("music.technostore.mp3player.next");

        assertEquals(before, Jobs.service.get().getCurrentTitle());
    }

    private static String titleOf(MainActivity activity, long id) {
        // Looks the title up by id in the app's song provider. The id comes from the live queue,
        // so one row is expected.
        try (android.database.Cursor cursor = activity.getContentResolver().query(
                music.technostore.mp3player.provider.MediaUris.SongUris.CONTENT_URI, new String[]{"title"},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
