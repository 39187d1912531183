package music.technostore.mp3player.utils;

/**
 * Compares two longs for a Comparator: negative, zero or positive.
 */
public class LongCompare {

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
