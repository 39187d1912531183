package music.technostore.mp3player;

public final class MusicPlayerConstants {

    /**
     * Private with no writer here, so getValue returns 0.
     */
    private static int value = 0;

    public static int getValue() {
        return value;
    }

    public static int getDefaultTimeout() {
        return 1000;
    }

    /**
     * The service plays local files, which are always fully buffered.
     */
    public static int getBufferPercent() {
        return 100;
    }

    /**
     * Like getValue, always 0.
     */
    public static int getState() {
        return value;
    }
}
