package music.technostore.mp3player.config;

import android.app.Activity;

import music.technostore.mp3player.utils.AppPreferences;

/**
 * Whether the now-playing screen may turn its album art into an ad card.
 */
public class PlayingCardConfig {

    /**
     * After the user closed the card, no card for ten minutes.
     */
    static final long CLOSE_PAUSE_MS = 10 * 60 * 1000L;

    private final boolean enable;

    public PlayingCardConfig(boolean enable) {
        this.enable = enable;
    }

    /**
     * Premium users get no card; nor does anyone within CLOSE_PAUSE_MS of closing one (the close
     * time is stored as Playing_Card_Show_Time). abs() lets a clock set backwards count too.
     */
    public static PlayingCardConfig get(Activity activity) {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        boolean enable = !preferences.isPremiumUser() &&
                Math.abs(System.currentTimeMillis() - preferences.getPlayingCardShowTime()) > CLOSE_PAUSE_MS;
        return new PlayingCardConfig(enable);
    }

    public boolean isEnable() {
        return enable;
    }
}
