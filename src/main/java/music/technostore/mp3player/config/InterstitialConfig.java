package music.technostore.mp3player.config;

/**
 * Whether the library screen may show an interstitial ad, and the least time between two.
 */
public class InterstitialConfig {

    private final boolean enable;
    private final long interval;

    public InterstitialConfig(boolean enable, long interval) {
        this.enable = enable;
        this.interval = interval;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * In milliseconds.
     */
    public long getInterval() {
        return interval;
    }
}
