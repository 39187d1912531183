/*
 * Holds a directory shown in the folder list, indexed by its name. equals compares song count,
 * name and path, and hashCode uses only the path.
 */
package music.technostore.mp3player.model;

import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * A directory holding songs. songCount and count both hold the number of songs in it.
 */
public class Folder extends IndexedItem {

    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public int songCount;
    public int count;

    public Folder(long id, String name, String path, int songCount) {
        this.name = name;
        this.path = path;
        this.songCount = songCount;
        this.count = songCount;
    }

    @Override
    public String getIndexTitle() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Folder)) return false;
        Folder folder = (Folder) o;
        return songCount == folder.songCount
                && Song.equal(name, folder.name)
                && Song.equal(path, folder.path);
    }

    /**
     * A null path hashes to 0. Folders that are equal share a path, so they always share a hash.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
