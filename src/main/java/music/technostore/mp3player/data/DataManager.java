/*
 * Keeps a single process-wide instance that lazily runs library queries and holds their latest
 * results in relays, handing callers a fresh ArrayList copy of each emission. Each cached getter
 * subscribes its source once and resubscribes only when the stored handle is null or reports v_().
 * On error a getter pushes an empty list, so callers see an empty result rather than nothing. The
 * filtered song stream combines all songs, exclusions and the ignore flags, and the folder, album
 * and artist streams are derived from it, while the three databases are created on first request
 * from the ContextHolder context.
 */
package music.technostore.mp3player.data;

import a.b.m;
import a.b.u;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.util.Log;

import com.c.b.b_2;

import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Exclusion;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.art.AlbumArt;
import music.technostore.mp3player.provider.DatabaseHelper;
import music.technostore.mp3player.provider.ExcludeProvider;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.AlbumMatcher;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;

/**
 * Provides cached, observable lists of songs, exclusions, directories, genres and albums.
 */
public class DataManager {
    /**
     * Raw song list from MusicDatabase, before any filtering.
     */
    private b_2<List<Song>> allSongsRelay = b_2.a();
    /**
     * Songs that passed the size, duration, existence and exclusion checks. It feeds
     * getDirectories, getArtistList, getPlaylists and getSongsFiltered.
     */
    private b_2<List<Song>> songsRelay = b_2.a();
    private b_2<List<Exclusion>> excludeListRelay = b_2.a();
    private b_2<List<AlbumArt>> albumsRelay = b_2.a();
    private b_2<List<Genre>> genresRelay = b_2.a();
    private b_2<List<Album>> artistsRelay = b_2.a();
    private b_2<List<Artist>> playlistsRelay = b_2.a();
    private b_2<List<Folder>> directoriesRelay = b_2.a();
    private b_2<List<Folder>> hiddenDirectoriesRelay = b_2.a();
    private b_2<List<Folder>> directoriesCache = b_2.a();
    /**
     * Holds what MusicDatabase.getModifiedAlbumArts emits; getArtists serves it.
     */
    private b_2<List<Album>> albumsRelayList = b_2.a();
    /**
     * Latest (ignore short file, ignore short song) pair; each new value here reruns the song
     * filter.
     */
    private b_2<Pair<Boolean, Boolean>> ignoreFlagsRelay = b_2.a();
    /**
     * Handles of each getter's subscription. While a handle is present and v_() is false, the
     * getter reuses its relay instead of querying again.
     */
    private a.b.b.b_2 directoriesSubscription;
    private a.b.b.b_2 hiddenDirectoriesSubscription;
    private a.b.b.b_2 albumsSubscription;
    private a.b.b.b_2 genresSubscription;
    private a.b.b.b_2 artistsSubscription;
    private a.b.b.b_2 songsSubscription;
    private a.b.b.b_2 allSongsSubscription;
    /**
     * This is the subscription handle for getExcludes, not a relay.
     */
    private a.b.b.b_2 excludeRelay;
    private a.b.b.b_2 ignoreSubscription;

    /**
     * Three lazily created database wrappers. Both database and providerDatabase wrap a
     * DatabaseHelper, obtained two different ways, and playlistDatabase wraps a PlaylistProvider.
     */
    private com.squareup.a.b_2 database;
    private com.squareup.a.b_2 providerDatabase;
    private com.squareup.a.b_2 playlistDatabase;
    /**
     * The JVM initializes this holder once, on the first getInstance call, and that creates the
     * sole instance.
     */
    private static final class SingletonHolder {
        private static final DataManager instance = new DataManager();
    }
    private DataManager() {
    }

    public static DataManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Starts the all-songs query on first use or after its subscription has ended, then returns
     * the shared relay observed on a new thread.
     */
    public m<List<Song>> getSongs() {
        if (allSongsSubscription == null || allSongsSubscription.v_()) {
            Log.e("DataManager", "Query all songs");
            // Logger is pointed at the application context and flushed before each new query.
            Logger.setContext(ContextHolder.getInstance().getContext());
            Logger.flush();
            allSongsSubscription = MusicDatabase.getInstance()
                    .getSongs()
                    .g()
                    .a(allSongsRelay, throwable -> {
                        Logger.error("DataManager", "getAllSongsRelay threw error", throwable);
                        // On error the relay gets an empty list, so the filtered stream can still
                        // combine and emit.
                        allSongsRelay.a(Collections.<Song>emptyList());
                    });
        }
        // ArrayList::new copies each emitted list, so a caller that changes its copy does not
        // alter the cached list other callers receive.
        return allSongsRelay.b(Schedulers.newThread()).e(ArrayList::new);
    }
    /**
     * Feeds ignoreFlagsRelay from PlayerBroadcasts.flagsSubject, then pushes the current
     * preference pair.
     */
    private m<Pair<Boolean,Boolean>> listenIgnorePairs(){
        if(ignoreSubscription==null || ignoreSubscription.v_()){
            Log.d("DataManager", "Listen ignore pair");
            ignoreSubscription = PlayerBroadcasts.flagsSubject.g()
                    .a(ignoreFlagsRelay, throwable -> {
                        throwable.printStackTrace();
                        Logger.error("DataManager", "getAllSongsRelay threw error", throwable);
                    });
            AppPreferences pref = AppPreferences.getInstance(ContextHolder.getInstance().getContext());
            // The pair is pushed after subscribing so that it reaches ignoreFlagsRelay without
            // waiting for the next broadcast.
            PlayerBroadcasts.flagsSubject.a_(Pair.create(pref.isIgnoreShortFile(), pref.isIgnoreShortSong()));
        }
        return ignoreFlagsRelay.b(Schedulers.io());

    }
    /**
     * Songs filtered by the short file, short song, hidden file and exclusion settings
     *
     * @return filtered songs list
     */
    public m<List<Song>> getSongsRelay() {
        if (songsSubscription == null || songsSubscription.v_()) {
            Log.e("DataManager", "Get songs Relay");
            // Reruns whenever any of the three sources emits. The pair t3 is not read; the flags
            // are read again from AppPreferences on each run.
            songsSubscription = m.a(getSongs(), getExcludes(), listenIgnorePairs(), (t, t2,t3) -> {
                Log.e("DataManager", "Get songs Relay:combine latest "+" songs:"+t.size()+ " exclude"+t2.size());
                AppPreferences prefs = AppPreferences.getInstance(ContextHolder.getInstance().getContext());
                boolean isIgnoreSong = prefs.isIgnoreShortSong();
                boolean isIgnoreFile = prefs.isIgnoreShortFile();
                // With no exclusions, the per-song exclusion scan is skipped.
                boolean isExcludeEmpty = t2.isEmpty();
                // Every song goes through the per-song checks below, whatever the flags and
                // exclusions are.
                return com.a.a.j.a(t).a((com.a.a.a.j<Song>) song -> {
                    StringBuilder builder = new StringBuilder("filter song").append(song.title).append(": ").append(song.path);
                    // 50*1024 is 51200 bytes. With the short-file flag on, a 40000-byte file is
                    // dropped and a 60000-byte one is kept.
                    if(isIgnoreFile&&song.size < 50*1024){
                        Log.d("DataManager",builder.append(" result:false, reason, short file").toString());
                        return false;
                    }
                    // 60*1000 is one minute in milliseconds, so a 45000 ms song is dropped. A
                    // duration of 0 is never dropped here, so songs with no known length survive.
                    if(isIgnoreSong && song.duration < 60*1000 && song.duration>0){
                        Log.d("DataManager",builder.append(" result:false, reason, short song").toString());
                        return false;
                    }
                    // Drops missing files and files whose own name starts with a dot; only the
                    // file name is checked, not its parent directories.
                    if(!new File(song.path).exists() || new File(song.path).getName().startsWith(".")){
                        Log.d("DataManager",builder.append(" result:false, reason, file not exist or is hidden file").toString());
                        return false;
                    }
                    // A song is excluded when any exclusion path matches it under
                    // FileExtensions.isPathExcluded.
                    if(!isExcludeEmpty&& com.a.a.j.a(t2).c((com.a.a.a.j<Exclusion>) exclusion -> FileExtensions.isPathExcluded(song.path, exclusion.path))){
                        Log.d("DataManager",builder.append(" result:false, reason, excluded file").toString());
                        return false;
                    }
                    Log.d("DataManager",builder.append(" result:pass").toString());
                    return true;
                }).c();
            }).e(list -> {
                // The index scroller data is rebuilt from each filtered list before that list
                // reaches songsRelay.
                IndexScrollerUtils.updateIndex(list);
                return list;
            }).b(Schedulers.io())
                    .a(songsRelay, throwable -> {
                        throwable.printStackTrace();
                        Logger.error("DataManager", "getSongsRelay threw error", throwable);
                        songsRelay.a(Collections.<Song>emptyList());
                    });
        }
        return songsRelay.b(Schedulers.io()).e(ArrayList::new);
    }

    /**
     * Builds one Folder per parent directory of the filtered songs, with its count set to that
     * directory's song count.
     */
    public m<List<Folder>> getDirectories() {
        if (directoriesSubscription == null || directoriesSubscription.v_()) {
            Log.e("DataManager", "Get directories Relay");
            directoriesSubscription = getSongsRelay()
                    .e(t -> {
                        com.a.a.j<Song> songStream = com.a.a.j.a(t);
                        // Entries are keyed by each song's parent directory path, with that
                        // directory's songs as the value. For /music/a.mp3, /music/b.mp3 and
                        // /music/x/c.mp3, this gives /music with 2 songs and /music/x with 1.
                        List<Map.Entry<String, List<Song>>> entries = songStream.d(new com.a.a.a.e_2<Song, String>() {
                            @Override
                            public String a(Song song) {
                                return new File(song.path).getParent();
                            }
                        }).c();
                        List<Folder> folderList = com.a.a.j.a(entries)
                                .a(new com.a.a.a.j<Map.Entry<String, List<Song>>>() {
                                    @Override
                                    public boolean a(Map.Entry<String, List<Song>> entry) {
                                        return entry.getValue().size()>0;
                                    }
                                }).a(new com.a.a.a.e_2<Map.Entry<String, List<Song>>, Folder>() {
                                    @Override
                                    public Folder a(Map.Entry<String, List<Song>> entry) {
                                        String path = entry.getKey().toString();
                                        File directory = new File(path);
                                        // The folder id is always 0 here, and the name is the last
                                        // path segment.
                                        return new Folder(0, directory.getName(), path, entry.getValue().size());
                                    }
                                }).c();
                        IndexScrollerUtils.updateIndex(folderList);
                        return folderList;
                    }).b(Schedulers.io())
                    .a(directoriesRelay, throwable -> {
                        throwable.printStackTrace();
                        Logger.error("DataManager", "getSongsRelay threw error", throwable);
                        directoriesRelay.a(Collections.<Folder>emptyList());
                    });
        }
        return directoriesRelay.b(Schedulers.io()).e(ArrayList::new);
    }
    /**
     * Unlike getDirectories, this starts from all songs, unfiltered, and keeps only folders whose
     * path equals an exclusion path exactly, so a folder inside an excluded one is not listed.
     */
    public m<List<Folder>> getHiddenDirectories() {
        if (hiddenDirectoriesSubscription == null || hiddenDirectoriesSubscription.v_()) {
            Log.e("DataManager", "Get hidden directories Relay");
            hiddenDirectoriesSubscription = m.a(getSongs(),getExcludes(),(t,t2)->{
                com.a.a.j<Song> songStream = com.a.a.j.a(t);
                List<Map.Entry<String, List<Song>>> entries = songStream.d(new com.a.a.a.e_2<Song, String>() {
                    @Override
                    public String a(Song song) {
                        return new File(song.path).getParent();
                    }
                }).c();
                List<Folder> folderList = com.a.a.j.a(entries)
                        .a(new com.a.a.a.j<Map.Entry<String, List<Song>>>() {
                            @Override
                            public boolean a(Map.Entry<String, List<Song>> entry) {
                                return entry.getValue().size()>0;
                            }
                        }).a(new com.a.a.a.e_2<Map.Entry<String, List<Song>>, Folder>() {
                            @Override
                            public Folder a(Map.Entry<String, List<Song>> entry) {
                                String path = entry.getKey().toString();
                                File directory = new File(path);
                                return new Folder(0, directory.getName(), path, entry.getValue().size());
                            }
                        }).c();
                List<Folder> filtered = com.a.a.j.a(folderList)
                        .a((com.a.a.a.j<Folder>) folder -> com.a.a.j.a(t2).c((com.a.a.a.j<Exclusion>) exclusion -> exclusion.path.equals(folder.path)))
                        .a((com.a.a.a.j<Folder>) folder -> {
                            List<Map.Entry<String, List<Song>>> list = com.a.a.j.a(entries)
                                    .a((com.a.a.a.j<Map.Entry<String, List<Song>>>) entry -> entry.getKey().equals(folder.path))
                                    .c();
                            // Drops the folder if no entry has its path; otherwise its count is
                            // set again from that entry.
                            if(list.size()==0) return false;
                            folder.count=list.get(0).getValue().size();
                            Log.e("DataManager", "Directory:"+folder.name+"  "+folder.count);
                            return true;
                        }).c();
                IndexScrollerUtils.updateIndex(filtered);
                return filtered;
            }).b(Schedulers.io())
                    .a(hiddenDirectoriesRelay, throwable -> {
                        throwable.printStackTrace();
                        Logger.error("DataManager", "getSongsRelay threw error", throwable);
                        hiddenDirectoriesRelay.a(Collections.<Folder>emptyList());
                    });
        }
        return hiddenDirectoriesRelay.b(Schedulers.io()).e(ArrayList::new);
    }

    /**
     * Retrieves list of albums
     *
     * @return albums built from the filtered songs
     */
    public m<List<Album>> getArtistList() {
        // Not cached. Each call builds a new chain from the filtered songs and groups them through
        // AlbumMatcher.toAlbums on every emission.
        return getSongsRelay().c(t -> m.b(AlbumMatcher.toAlbums(t)))
                .b(Schedulers.io());
    }

    public m<List<Artist>> getPlaylists() {
        // Follows the same pattern as getArtistList, but groups through AlbumMatcher.toArtists.
        return getSongsRelay().c(t -> m.b(AlbumMatcher.toArtists(t)))
                .b(Schedulers.io());
    }

    /**
     * Retrieves list of excluded paths
     *
     * @return excluded paths list
     */
    public m<List<Exclusion>> getExcludes() {
        if (excludeRelay == null || excludeRelay.v_()) {
            // Rows of incexc whose type is "1" become Exclusion objects through the
            // Exclusion(Cursor) constructor.
            excludeRelay = DataManager.getInstance().getDatabase()
                    .a("incexc", "SELECT * FROM incexc WHERE type = ?", new String[]{"1"})
                    .a((a.b.e.g<Cursor, Exclusion>) Exclusion::new)
                    .g()
                    .b(Schedulers.io())
                    .a(excludeListRelay, e -> {
                        e.printStackTrace();
                        Logger.error("DataManager", "getExcludeRelay threw error", e);
                        excludeListRelay.a(Collections.<Exclusion>emptyList());
                    });
        }
        return excludeListRelay.b(Schedulers.io()).e(ArrayList::new);
    }

    /**
     * Retrieves list of album arts
     *
     * @return album arts list
     */
    public m<List<AlbumArt>> getAlbumList() {
        if (albumsSubscription == null || albumsSubscription.v_()) {
            // Runs FileExtensions.getAlbumArts on a new thread. clearSongs disposes this
            // subscription so that the next call loads again.
            albumsSubscription = u.b(FileExtensions::getAlbumArts)
                    .b(Schedulers.newThread())
                    .a(albumsRelay, e -> {
                        e.printStackTrace();
                        albumsRelay.a(Collections.<AlbumArt>emptyList());
                    });
        }
        return albumsRelay.b(Schedulers.io()).e(ArrayList::new);
    }

    /**
     * Retrieves list of filtered songs
     *
     * @return List of filtered songs
     */
    public m<List<Song>> getSongsFiltered(com.a.a.a.j<Song> t) {
        // Applies the caller's predicate to each emitted filtered list.
        return getSongsRelay().e(songs -> com.a.a.j.a(songs).a(t).c());
    }

    /**
     * Works synchronously against the exclusions from ExcludeProvider rather than the cached
     * relay, so it reflects that provider at call time.
     */
    public List<Song> filterExcluded(Context context, List<Song> t) {
        List<String> excludePaths = com.a.a.j.a(ExcludeProvider.getInstance().getExcludes(context))
                .a(new com.a.a.a.f<Exclusion, String>() {
                    @Override
                    public String a(int index, Exclusion exclusion) {
                        return exclusion.path;
                    }
                }).c();
        // Each song's path is tested against every excluded path with
        // FileExtensions.isPathExcluded. An empty exclusion list makes the test false for every
        // song.
        return com.a.a.j.a(t).b((com.a.a.a.j<Song>) song -> com.a.a.j.a(excludePaths).c((com.a.a.a.j<String>) path -> FileExtensions.isPathExcluded(song.path, path))).c();
    }

    public m<List<Genre>> getGenres() {
        // Cached like getSongs; on error genresRelay gets an empty list.
        if (genresSubscription == null || genresSubscription.v_()) {
            genresSubscription = MusicDatabase.getInstance()
                    .getGenres()
                    .a(genresRelay, e -> {
                        e.printStackTrace();
                        Logger.error("DataManager", "getGenresRelay threw error", e);
                        genresRelay.a(Collections.<Genre>emptyList());
                    });
        }
        return genresRelay.b(Schedulers.io()).e(ArrayList::new);
    }


    public m<List<Album>> getArtists() {
        // Fills albumsRelayList, not artistsRelay, from MusicDatabase.getModifiedAlbumArts.
        if (artistsSubscription == null || artistsSubscription.v_()) {
            artistsSubscription = MusicDatabase.getInstance()
                    .getModifiedAlbumArts()
                    .a(albumsRelayList, e -> {
                        e.printStackTrace();
                        Logger.error("DataManager", "getGenresRelay threw error", e);
                        albumsRelayList.a(Collections.<Album>emptyList());
                    });
        }
        return albumsRelayList.b(Schedulers.io()).e(ArrayList::new);
    }

    /**
     * Disposes the album art loading subscription
     */
    public void clearSongs() {
        // After disposal the handle is set to null so that getAlbumList starts a new load.
        if (albumsSubscription != null) albumsSubscription.a();
        albumsSubscription = null;
    }

    /**
     * Checks the album art loading subscription
     *
     * @return true if there is no album art subscription or it is disposed, otherwise false
     */
    public boolean isSongsLoading() {
        // True when no album-art subscription exists or it reports v_(), which are the cases where
        // getAlbumList would start a new load.
        return albumsSubscription == null || albumsSubscription.v_();
    }

    public com.squareup.a.b_2 getDatabase() {
        // Built on the first call from ContextHolder's context, with Schedulers.io passed to the
        // wrapper; later calls return the same object.
        if(database==null){
            database = new com.squareup.a.e_2.a_2().a()
                    .a(DatabaseHelper.create(ContextHolder.getInstance().getContext()), Schedulers.io());
        }
        return database;
    }
    public com.squareup.a.b_2 getPlaylistDatabase() {
        if(playlistDatabase==null){
            // Same lazy pattern, wrapping a PlaylistProvider.
            playlistDatabase = new com.squareup.a.e_2.a_2().a().a(new PlaylistProvider(ContextHolder.getInstance().getContext()), Schedulers.io());
        }
        return playlistDatabase;
    }
    public com.squareup.a.b_2 getProviderDatabase() {
        if(providerDatabase==null){
            // Wraps a separate DatabaseHelper made with its constructor, rather than with
            // DatabaseHelper.create as in getDatabase.
            providerDatabase = new com.squareup.a.e_2.a_2().a().a(new DatabaseHelper(ContextHolder.getInstance().getContext()), Schedulers.io());
        }
        return providerDatabase;
    }
}
