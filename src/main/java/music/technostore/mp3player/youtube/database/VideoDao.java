package music.technostore.mp3player.youtube.database;

import java.util.List;

import music.technostore.mp3player.youtube.model.VideoItem;

/**
 * The stored videos (the videos table of VideoTable): title, artist and duration by video id. The
 * online playlists keep only ids, so their tracks are looked up here; a playlist sync and a
 * restored backup write here.
 */
public class VideoDao {

    private final VideoTable table = VideoTable.getInstance();

    VideoDao() {
    }

    /**
     * The stored videos among ids, in the table's order; ids with no row are left out.
     */
    public List<VideoItem> findByIds(List<String> ids) {
        return table.queryByIds(ids);
    }

    /**
     * Same as findByIds: the latest stored info of these videos.
     */
    public List<VideoItem> getByIds(List<String> ids) {
        return table.queryByIds(ids);
    }

    /**
     * Stores the videos (a row with the same id is replaced); true when all were written.
     */
    public boolean insertAll(List<VideoItem> items) {
        return table.insertAll(items);
    }

    /**
     * Stores one video; true when it was written.
     */
    public boolean save(VideoItem item) {
        return table.insert(item);
    }
}
