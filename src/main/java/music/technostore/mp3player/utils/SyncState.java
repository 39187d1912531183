package music.technostore.mp3player.utils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The library sync steps that have run in this process.
 */
public class SyncState {

    /** Removing songs whose files are gone. */
    public static final String ENTRY = "remove_missing_songs";

    private static final Set<String> entries = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static Set<String> getEntries() {
        return entries;
    }
}
