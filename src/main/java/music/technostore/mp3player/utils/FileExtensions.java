package music.technostore.mp3player.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import music.technostore.mp3player.model.art.AlbumArt;

/**
 * Path rules of the library: file extensions, which folder a song is in, which songs an excluded
 * folder hides, the roots to scan, and the cover pictures kept beside the music.
 */
public class FileExtensions {

    /** Picture names a folder's cover goes by, without extension. */
    static final String[] ART_NAMES = {"cover", "folder", "album", "front", "albumart"};
    static final String[] ART_EXTENSIONS = {"jpg", "jpeg", "png"};
    /** How deep getAlbumArts looks below a scan root. */
    static final int MAX_DEPTH = 8;

    /**
     * The extension in lower case, without the dot; "" when the name has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Whether the song lies directly in the folder (not in a sub-folder).
     */
    public static boolean isInFolder(String songPath, String folderPath) {
        if (songPath == null || folderPath == null) {
            return false;
        }
        String parent = new File(songPath).getParent();
        return parent != null && trimSlash(parent).equals(trimSlash(folderPath));
    }

    /**
     * Whether an excluded folder hides the song: the song lies in it or in any folder below it.
     */
    public static boolean isPathExcluded(String songPath, String excludedPath) {
        if (songPath == null || excludedPath == null || excludedPath.isEmpty()) {
            return false;
        }
        String folder = trimSlash(excludedPath);
        return songPath.equals(folder) || songPath.startsWith(folder + "/");
    }

    /**
     * The roots a full scan starts from: the shared storage, then the SD cards.
     */
    public static List<String> getScanPaths() {
        List<String> paths = new ArrayList<>();
        paths.add(ScanBlocklist.internalPath);
        paths.addAll(ScanBlocklist.getSdCardPaths());
        return paths;
    }

    /**
     * The cover pictures (cover.jpg, folder.png, ...) found in the folders below the scan roots.
     * Hidden folders are skipped.
     */
    public static List<AlbumArt> getAlbumArts() {
        List<AlbumArt> arts = new ArrayList<>();
        for (String root : getScanPaths()) {
            collectArts(new File(root), 0, arts);
        }
        return arts;
    }

    private static void collectArts(File directory, int depth, List<AlbumArt> arts) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        boolean found = false;
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH && !file.getName().startsWith(".")) {
                    collectArts(file, depth + 1, arts);
                }
            } else if (!found && isArtName(file.getName())) {
                arts.add(new AlbumArt(directory.getAbsolutePath(), file.getAbsolutePath()));
                found = true;
            }
        }
    }

    static boolean isArtName(String fileName) {
        String extension = getExtension(fileName);
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) {
            return false;
        }
        String base = fileName.substring(0, dot).toLowerCase(Locale.US);
        for (String name : ART_NAMES) {
            if (name.equals(base)) {
                for (String allowed : ART_EXTENSIONS) {
                    if (allowed.equals(extension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
