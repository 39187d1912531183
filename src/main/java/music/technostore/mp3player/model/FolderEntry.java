package music.technostore.mp3player.model;

/**
 * A directory path with its include/exclude type, as the folder provider stores it (1 hides the
 * directory).
 */
public class FolderEntry {

    public String path;
    public int type;

    public FolderEntry(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
