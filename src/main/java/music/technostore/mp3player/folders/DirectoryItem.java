/*
 * Mutable row model for the folder list, with copy() producing a field-by-field duplicate.
 */
package music.technostore.mp3player.folders;

import music.technostore.mp3player.data.Directory;

public class DirectoryItem {
    public String path;
    public String name;
    public boolean isFolder;
    public boolean isEmpty;
    /**
     * -1 means the count was not set. The adapter shows only counts above 0.
     */
    public int subFolderCount = -1;
    public int mediaFileCount = -1;
    public boolean isMedia;
    public Directory.DirectoryEntry entry;

    public DirectoryItem copy(){
        DirectoryItem item = new DirectoryItem();
        item.path = this.path;
        item.name = this.name;
        item.isFolder = this.isFolder;
        item.isEmpty = this.isEmpty;

        item.subFolderCount = this.subFolderCount;
        item.mediaFileCount = this.mediaFileCount;
        item.isMedia = this.isMedia;
        // A shallow copy: the entry object is shared with the original.
        item.entry = this.entry;
        return item;
    }
}
