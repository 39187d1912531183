package music.technostore.mp3player.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Song;

/**
 * Groups songs into albums and artists, and tells audio files by their names.
 */
public class AlbumMatcher {

    static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "wav", "ogg", "oga", "opus", "wma", "ape", "ac3",
            "amr", "mid", "midi", "mka", "3gp"));

    public static boolean isAudioFile(String fileName) {
        return AUDIO_EXTENSIONS.contains(FileExtensions.getExtension(fileName));
    }

    /**
     * One album per album id, in the order the songs first name it, with the number of its
     * songs. Name, artist and artist id come from the album's first song.
     */
    public static List<Album> matchAlbums(List<Song> songs) {
        Map<Long, Album> albums = new LinkedHashMap<>();
        for (Song song : songs) {
            Album album = albums.get(song.albumId);
            if (album == null) {
                album = new Album(song.albumId, song.albumName, song.artist, song.artistId, 0, 0);
                albums.put(song.albumId, album);
            }
            album.songCount++;
        }
        return new ArrayList<>(albums.values());
    }

    public static List<Album> toAlbums(List<Song> songs) {
        return matchAlbums(songs);
    }

    /**
     * One artist per artist id, in the order the songs first name it, with the number of its
     * albums and songs.
     */
    public static List<Artist> toArtists(List<Song> songs) {
        Map<Long, Artist> artists = new LinkedHashMap<>();
        Map<Long, Set<Long>> albumIds = new LinkedHashMap<>();
        for (Song song : songs) {
            Artist artist = artists.get(song.artistId);
            if (artist == null) {
                artist = new Artist(song.artistId, song.artist, 0, 0);
                artists.put(song.artistId, artist);
                albumIds.put(song.artistId, new HashSet<Long>());
            }
            artist.songCount++;
            if (albumIds.get(song.artistId).add(song.albumId)) {
                artist.albumCount++;
            }
        }
        return new ArrayList<>(artists.values());
    }
}
