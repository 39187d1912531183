package music.technostore.mp3player.youtube.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One online track: a YouTube video id with the title, artist and duration shown for it. The
 * duration is in seconds, as the player reports it. Two items are equal when their video ids are,
 * so a queue or a list finds a video whatever copy of it is asked for.
 * <p>
 * The chart server sends the same fields in JSON (id, title, artist, duration); the video table
 * stores them too.
 */
public class VideoItem implements Parcelable {
    private String id;
    private String title;
    private String artist;
    private int duration;

    public VideoItem() {
    }

    /**
     * The order of a backup file's entry: title and artist from its #EXTINF line, then the id.
     */
    public VideoItem(String title, String artist, String id) {
        this.title = title;
        this.artist = artist;
        this.id = id;
    }

    protected VideoItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        duration = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoItem)) {
            return false;
        }
        VideoItem other = (VideoItem) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "VideoItem{" + id + ", " + title + " - " + artist + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeInt(duration);
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
