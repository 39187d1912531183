package music.technostore.mp3player.helpers;

/**
 * Play order shown by the repeat button. The order of the constants is the order of the icon
 * arrays indexed by ordinal(), and toggling moves to the next constant before MAX. MAX is only a
 * bound, never a mode.
 */
public enum RepeatMode {
    LOOP_ALL,
    SHUFFLE_ALL,
    LOOP_NONE,
    LOOP_ONE,
    MAX
}
