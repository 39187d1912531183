package music.technostore.mp3player.youtube.database;

import music.technostore.mp3player.utils.ContextHolder;

/**
 * Hands out the stores of the online part, all kept in DatabaseManager's database except the
 * player's key/value store:
 * <ul>
 * <li>the stored videos (video, video info, track and video store: one VideoDao);</li>
 * <li>the YouTube history, newest first (history store, recent, favourite and playlist DAO for
 * the history list -4: one HistoryDao);</li>
 * <li>PlayerStorage.</li>
 * </ul>
 */
public class ComponentRegistry {

    private final VideoDao videoDao = new VideoDao();
    private final HistoryDao historyDao = new HistoryDao();
    private PlayerStorage playerStorage;

    private ComponentRegistry() {
    }

    private static final class InstanceHolder {
        private static final ComponentRegistry instance = new ComponentRegistry();
    }

    public static ComponentRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized PlayerStorage getPlayerStorage() {
        if (playerStorage == null) {
            playerStorage = new PlayerStorage(ContextHolder.getInstance().getContext());
        }
        return playerStorage;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public VideoDao getVideoInfoDao() {
        return videoDao;
    }

    public VideoDao getTrackDao() {
        return videoDao;
    }

    public VideoDao getVideoStore() {
        return videoDao;
    }

    public HistoryDao getHistoryStore() {
        return historyDao;
    }

    public HistoryDao getRecentDao() {
        return historyDao;
    }

    public HistoryDao getFavoriteDao() {
        return historyDao;
    }

    public HistoryDao getPlaylistDao() {
        return historyDao;
    }
}
