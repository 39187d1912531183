package music.technostore.mp3player.model.art;

import java.io.Serializable;

/**
 * An image file found in a music directory (folder.jpg, cover.png, ...), with the directory it
 * stands for.
 */
public class AlbumArt implements Serializable {

    private static final long serialVersionUID = 1L;

    public String directory;
    public String path;

    public AlbumArt(String directory, String path) {
        this.directory = directory;
        this.path = path;
    }
}
