package music.technostore.mp3player.youtube.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of online tracks: a chart (ids 1-5: Billboard, UK, Spotify, iTunes, YouTube), the top
 * and latest tracks (6, 7), a genre (8-19), or one of the user's online playlists (its playlist
 * id). The chart server sends it in JSON with the same field names; trackerCount is the number of
 * its tracks, also when the tracks themselves are left out.
 */
public class Category implements Parcelable {
    private int id;
    private String title;
    private int trackerCount;
    private ArrayList<VideoItem> trackers = new ArrayList<>();

    public Category(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public Category(int id, String title, ArrayList<VideoItem> trackers) {
        this.id = id;
        this.title = title;
        this.trackers = trackers;
        this.trackerCount = trackers.size();
    }

    protected Category(Parcel in) {
        id = in.readInt();
        title = in.readString();
        trackerCount = in.readInt();
        trackers = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null: a category read from JSON without tracks has an empty list.
     */
    public List<VideoItem> getTrackers() {
        if (trackers == null) {
            trackers = new ArrayList<>();
        }
        return trackers;
    }

    /**
     * The count the server gave, or else the number of tracks held.
     */
    public int getTrackerCount() {
        if (trackerCount == 0 && trackers != null) {
            return trackers.size();
        }
        return trackerCount;
    }

    public void setTrackerCount(int trackerCount) {
        this.trackerCount = trackerCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(trackerCount);
        dest.writeTypedList(getTrackers());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
