package music.technostore.mp3player.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage roots music is looked for on (the shared internal storage and any SD card), and
 * whether scanning is blocked because the shared storage is not mounted.
 */
public class ScanBlocklist {

    /** The shared internal storage. */
    public static String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Where removable volumes are mounted. */
    static String storageRoot = "/storage";

    /**
     * True while the shared storage is not mounted: nothing can be scanned or played from it.
     */
    public static boolean isActive() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The mounted removable volumes: the readable folders under /storage other than the shared
     * storage ("emulated", "self").
     */
    public static ArrayList<String> getSdCardPaths() {
        ArrayList<String> paths = new ArrayList<>();
        File[] volumes = new File(storageRoot).listFiles();
        if (volumes == null) {
            return paths;
        }
        for (File volume : volumes) {
            String name = volume.getName();
            if ("emulated".equals(name) || "self".equals(name)) {
                continue;
            }
            if (volume.isDirectory() && volume.canRead()
                    && !volume.getAbsolutePath().equals(internalPath)) {
                paths.add(volume.getAbsolutePath());
            }
        }
        return paths;
    }
}
