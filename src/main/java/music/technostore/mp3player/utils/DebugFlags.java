package music.technostore.mp3player.utils;

/**
 * Debug switches. DEBUG turns on verbose logging; enabled is switched on at run time by the theme
 * chooser's hidden tap sequence and opens its debug screen.
 */
public class DebugFlags {

    public static final boolean DEBUG = false;

    public static boolean enabled = false;
}
