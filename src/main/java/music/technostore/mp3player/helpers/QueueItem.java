package music.technostore.mp3player.helpers;

import music.technostore.mp3player.utils.DeviceUtils;

/**
 * One entry of the playing queue: the track id and where it was queued from. Two entries are
 * equal when their track ids are, so the queue finds a track already in it with indexOf.
 */
public class QueueItem {
    public long id;
    public long sourceId;
    public DeviceUtils.SourceType sourceType;
    /**
     * Index of the track in the list it was queued from, or -1.
     */
    public int sourcePosition;

    public QueueItem(long id, long sourceId, DeviceUtils.SourceType sourceType, int sourcePosition) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourcePosition = sourcePosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueueItem)) {
            return false;
        }
        return id == ((QueueItem) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
