// Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg decoder): hands on to android.media.MediaPlayer too; options are accepted and kept.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> options = new HashMap<>();

    /**
     * Keeps the option (e.g. PLAYER "start-on-prepared" 0); the platform player has no such
     * settings, so none changes how it plays.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }
}
