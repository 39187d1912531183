/*
 * Saves playlists as extended M3U text files, reads them back, restores them into the playlist
 * store, and keeps two rotating backup sets: an automatic one made at most every 12 hours and a
 * user-triggered one. Each playlist becomes one file named by the Base64 of its name, with ".m3up"
 * for type 0 (local songs) and ".m3uyp" otherwise; decodeFileName turns the name back for restore.
 * Each backup run moves the live directory to a "last" directory, writes files into a temp
 * directory, adds an "info" file with counts, and renames the temp directory into the live
 * position. Preferences hold the time and counts of the latest auto and user backups, filled
 * either after a run or from an info file by readBackupInfo. The class also copies MediaStore
 * playlists into the app database and wraps favourite add/remove, add-to-playlist and
 * delete-confirmation dialogs.
 */
package music.technostore.mp3player.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.disposables.CompositeDisposable;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import music.technostore.mp3player.R;
import music.technostore.mp3player.bottomsheet.PlaylistDialog;
import music.technostore.mp3player.data.CursorMapper;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.PlaylistQuery;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.database.ComponentRegistry;

/**
 * Has only static members and keeps no state of its own; shared state lives in the backup
 * directories and in AppPreferences.
 */
public class PlaylistBackup {
    /**
     * Batch size for the writers: the StringBuilder is written to the stream and emptied after at
     * most this many entries, so it never holds a whole large playlist. For example, 250 songs
     * give three writes of 100, 100 and 50 entries; the first write also carries the header line.
     */
    private static final int RECORDS_PER_SAVE = 100;

    /**
     * Writes one playlist into the user-backup temp directory, where createBackup later counts and
     * publishes it. Type 0 writes the songs from getSongs(), with an empty list as the fallback.
     * Other types first collect the video ids from PlaylistProvider and then load full VideoItems
     * from the video DAO, so the file gets stored titles and artists instead of bare ids. An
     * existing file with the same name is overwritten, because FileOutputStream truncates it.
     */
    public static void backupPlaylist(Context context,Playlist playlist)throws IOException {
        boolean isLocal = playlist.type == 0;
        final String extension = isLocal ? ".m3up" : ".m3uyp";

        // The standard Base64 alphabet can produce "/", which cannot appear in a file name, but it
        // never produces "-". Swapping one for the other keeps the name reversible, and
        // decodeFileName swaps them back before decoding.
        final String fileName = Base64.encodeToString(playlist.name.getBytes("UTF-8"),0).replace("/","-");
        File dir = new File(BackupStorage.getUserBackupTempDir(context));
        final File file = new File(dir,fileName+extension);
        if (!file.exists()){
            file.createNewFile();
        }

        if (isLocal){
            writeSongs(playlist.getSongs().c(Collections.<Song>emptyList()),file);
        }else {
            // Only the ids are taken from the provider's items; the findByIds lookup below
            // supplies the title and artist that get written.
            final List<VideoItem> videoItems = PlaylistProvider.getVideoItems((int) playlist.id).c(Collections.<VideoItem>emptyList());
            final ArrayList<String> videoIds = new ArrayList<>();
            for (VideoItem item :videoItems){
                videoIds.add(item.getId());
            }
            final List<VideoItem> items = ComponentRegistry.getInstance().getVideoDao().findByIds(videoIds);
            writeYoutubeTracks(items,file);
        }
    }
    /**
     * Output layout: a "#EXTM3U8" header, then two lines per item, "#EXTINF:title - artist"
     * followed by the video id. readYoutubeTracks expects exactly this pairing. An empty list
     * produces a file with only the header.
     */
    private static void writeYoutubeTracks(List<VideoItem>items,File file)throws  IOException{
        final FileOutputStream fileOutputStream = new FileOutputStream(file);
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("#EXTM3U8\n");

        // The outer loop advances one batch at a time. The inner loop stops at whichever comes
        // first, the end of the batch or the end of the list, so the last batch can be short.
        for (int start=0;start<items.size();start+=RECORDS_PER_SAVE){
            for (int i=start;i<items.size()&&i<start+RECORDS_PER_SAVE;i++){
                VideoItem videoItem = items.get(i);
                stringBuilder.append("#EXTINF:");
                stringBuilder.append(videoItem.getTitle());
                stringBuilder.append(" - ");
                stringBuilder.append(videoItem.getArtist());
                stringBuilder.append("\n");
                stringBuilder.append(videoItem.getId());
                stringBuilder.append("\n");
            }
            final String text = stringBuilder.toString();
            bufferedOutputStream.write(text.getBytes("UTF-8"));
            // Emptying the builder after each write keeps the header and earlier batches from
            // being written a second time with the next batch.
            stringBuilder.delete(0,stringBuilder.length());
        }

        // Flushing before close makes sure the last buffered batch reaches the file.
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
        fileOutputStream.close();
    }

    /**
     * Reads a file in the layout of writeYoutubeTracks into VideoItems carrying title, artist and
     * id. Any line starting with "#EXTM3U" is skipped as a header, and that test alone also covers
     * the two longer prefixes. An "#EXTINF:" line is paired with the line after it, which supplies
     * the id. A line with no preceding "#EXTINF:" becomes an item with null title and artist and
     * that line as its id. If "#EXTINF:" is the final line, the id passed on is null. The readers
     * are closed in finally, even when parsing throws.
     */
    public static List<VideoItem> readYoutubeTracks(File file)throws Exception{
        final FileReader fileReader = new FileReader(file);
        final BufferedReader reader = new BufferedReader(fileReader);
        final List<VideoItem> videoItems = new ArrayList<>();
        try {
            String line = null;
            while ((line = reader.readLine())!=null){
                if (line.startsWith("#EXTM3U8")||line.startsWith("#EXTM3U")||line.startsWith("#EXTM3UP")){
                    continue;
                }
                String title = null;
                String artist = null;
                if (line.startsWith("#EXTINF:")){
                    final String trackInfo = line.replace("#EXTINF:","");
                    // The text is split at the last " - ". "A - B - C" gives title "A - B"
                    // and artist "C", and text without " - " gives only a title.
                    final String[]titleAndArtist = trackInfo.split(" - (?!.* - )",2);
                    if (titleAndArtist.length>0){
                        title = titleAndArtist[0];
                        if (titleAndArtist.length>1){
                            artist = titleAndArtist[1];
                        }
                    }
                    // This consumes the id line of the pair, so the next loop pass starts at the
                    // following "#EXTINF:" entry rather than treating the id as a new record.
                    line = reader.readLine();
                }
                videoItems.add(new VideoItem(title,artist,line));
            }
        }finally {
            reader.close();
            fileReader.close();
        }

        return videoItems;
    }

    /**
     * Same batched layout as writeYoutubeTracks, with song.path on the second line of each pair
     * instead of a video id. readSongs parses it back, and the auto backup also reads these files
     * to compare and count paths.
     */
    private static void writeSongs(List<Song> songs, File file)throws IOException{
        final FileOutputStream fileOutputStream = new FileOutputStream(file);
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("#EXTM3U8\n");

        for (int start=0;start<songs.size();start+=RECORDS_PER_SAVE){
            for (int i=start;i<songs.size()&&i<start+RECORDS_PER_SAVE;i++){
                Song song = songs.get(i);
                stringBuilder.append("#EXTINF:");
                stringBuilder.append(song.title);
                stringBuilder.append(" - ");
                stringBuilder.append(song.artist);
                stringBuilder.append("\n");
                stringBuilder.append(song.path);
                stringBuilder.append("\n");
            }
            final String text = stringBuilder.toString();
            bufferedOutputStream.write(text.getBytes("UTF-8"));
            stringBuilder.delete(0,stringBuilder.length());
        }

        bufferedOutputStream.flush();
        bufferedOutputStream.close();
        fileOutputStream.close();
    }

    /**
     * Parses the layout written by writeSongs, using the same header skipping and the same pairing
     * of "#EXTINF:" with the next line. Each Song gets the parsed title and artist, -1 or null for
     * the other fields, and the second line of the pair as its last constructor argument. Later
     * code reads that value back as song.path, for restoring, counting and comparing backups.
     */
    public static List<Song> readSongs(File file)throws Exception{
        final FileReader fileReader = new FileReader(file);
        final BufferedReader reader = new BufferedReader(fileReader);
        final List<Song> songs = new ArrayList<>();
        try {
            String line = null;
            while ((line = reader.readLine())!=null){
                if (line.startsWith("#EXTM3U8")||line.startsWith("#EXTM3U")||line.startsWith("#EXTM3UP")){
                    continue;
                }
                String title = null;
                String artist = null;
                if (line.startsWith("#EXTINF:")){
                    final String trackInfo = line.replace("#EXTINF:","");
                    // As in readYoutubeTracks, a lookahead makes only the last " - " split the
                    // text, with at most two parts: "Live - Band - X" gives title "Live - Band"
                    // and artist "X".
                    final String[]titleAndArtist = trackInfo.split(" - (?!.* - )",2);
                    if (titleAndArtist.length>0){
                        title = titleAndArtist[0];
                        if (titleAndArtist.length>1){
                            artist = titleAndArtist[1];
                        }
                    }
                    line = reader.readLine();
                }
                songs.add(new Song(-1,-1,-1,title,artist,null,-1,-1,-1,line));
            }
        }finally {
            reader.close();
            fileReader.close();
        }

        return songs;
    }
    //12小时
    private static final long MINIMUM_BACKUP_INTERVAL = 12 * 60 * 60 * 1000L;

    /**
     * Runs an automatic backup unless the last one is within the interval. Math.abs also skips the
     * run when the stored time lies less than 12 hours in the future. For example, a last run at
     * 08:00 and a call at 15:00 differ by 7 hours, so the method returns. The lambda rotates live
     * to last, writes each playlist into the temp directory with savePlaylistBackup, merges in
     * older local files, counts them, writes info, renames temp to live, and then records time and
     * counts. The two handlers after it only log, and the failure handler also rolls the
     * directories back.
     */
    public static void backupIfDue(final Context context){
        final AppPreferences appPreferences = AppPreferences.getInstance(context);
        final long lastBackup = appPreferences.getLastAutoBackupPlaylist();

        if (Math.abs(System.currentTimeMillis()-lastBackup)<MINIMUM_BACKUP_INTERVAL){
            return;
        }
        Analytics2.logEvent(context, "BackupPlaylist", "自动备份/开始备份");
        a.b.b_2.a(() -> {
            // The full playlist list is loaded inside the lambda, so the query runs wherever the
            // lambda runs and not on the calling thread.
            final List<Playlist> playlists = PlaylistProvider.getPlaylists().f();

            File dir = new File(BackupStorage.getAutoBackupDir(context));
            final File lastDir = new File(BackupStorage.getLastAutoBackupDir(context));
            // The older "last" backup is deleted first so the rename can reuse its path.
            if (lastDir.exists()){
                BackupStorage.deleteRecursive(lastDir);
            }
            // From here the previous live backup sits in the "last" directory. savePlaylistBackup
            // and mergeBackupFiles read it, and the failure handler below renames it back if a
            // later step throws.
            dir.renameTo(lastDir);

            for (Playlist playlist : playlists){
                // Playlists with ids -1 to -4 are left out of both automatic and user backups.
                if (playlist.id==-1||playlist.id==-2||playlist.id==-3||playlist.id==-4){
                    continue;
                }
                savePlaylistBackup(context, playlist);
            }
            // This runs after every playlist has been written, so the name check inside
            // mergeBackupFiles sees all the files made in this run.
            mergeBackupFiles(context);

            final File backupDir = new File(BackupStorage.getAutoBackupTempDir(context));
            int songs = 0 ;
            // Only local ".m3up" files are counted; YouTube playlists are not part of the
            // automatic counts. Songs are counted as distinct paths: playlists A{x,y} and B{y,z}
            // give 2 playlists and 3 songs.
            final File[] localBackups = backupDir.listFiles((dir1, name) -> name.endsWith(".m3up"));
            int localPlaylists = 0;
            if (localBackups!=null){
                HashSet<String> paths = new HashSet<String>();
                for (File file: localBackups){
                    final List<Song> fileSongs = readSongs(file);
                    paths.addAll(com.a.a.j.a(fileSongs).a((com.a.a.a.e_2<Song, String>) song -> song.path).c());
                }
                songs = paths.size();
                localPlaylists = localBackups.length;
            }
            // The info file goes into the temp directory before the rename so it moves together
            // with the playlist files.
            writeBackupInfo(localPlaylists,songs,backupDir);

            backupDir.renameTo(dir);
            // The preferences are written only at the end of the lambda, so a run that throws
            // earlier leaves the old timestamp and the next call tries again.
            appPreferences.setLastAutoBackupPlaylist(System.currentTimeMillis());
            appPreferences.setLastAutoBackupSongCount(songs);
            appPreferences.setLastAutoBackupPlaylistCount(localPlaylists);
        })
                .b(Schedulers.io()).a(AndroidSchedulers.mainThread())
                .a(() -> {

                    Analytics2.logEvent(context, "BackupPlaylist", "自动备份/备份成功");
                },throwable -> {
                    Analytics2.logEvent(context, "BackupPlaylist", "自动备份/备份失败");
                    // On failure, the partly made live directory is deleted and the previous
                    // backup is renamed back into place, so the live location again holds the last
                    // complete backup.
                    File dir = new File(BackupStorage.getAutoBackupDir(context));
                    final File lastDir = new File(BackupStorage.getLastAutoBackupDir(context));
                    if (dir.exists()){
                        BackupStorage.deleteRecursive(dir);
                    }
                    lastDir.renameTo(dir);
                    ThrowableExtension.printStackTrace(throwable);
                });

    }

    /**
     * Copies ".m3up" files from the last automatic backup into the current temp directory,
     * matching them by file name against the files this run produced. It returns early when the
     * last backup has no local files. When the temp directory has no local files, every last file
     * is copied. YouTube ".m3uyp" files are not part of the merge.
     */
    private static void mergeBackupFiles(final Context context) throws Exception {
        final File lastDir = new File(BackupStorage.getLastAutoBackupDir(context));
        final File backupDir = new File(BackupStorage.getAutoBackupTempDir(context));
        final File[] lastFiles = lastDir.listFiles((dir, name) -> name.endsWith(".m3up"));
        final File[] currentFiles = backupDir.listFiles((dir, name) -> name.endsWith(".m3up"));
        if (lastFiles==null||lastFiles.length==0){
            return;
        }
        final List<File> files = new ArrayList<>();
        if (currentFiles!=null&&currentFiles.length!=0){
            files.addAll(com.a.a.j.a(lastFiles).b((com.a.a.a.j<File>) lastFile ->
                    com.a.a.j.a(currentFiles).c((com.a.a.a.j<File>) curFile -> curFile.getName().equals(lastFile.getName()))
                    ).c());
        }else {
            files.addAll(com.a.a.j.a(lastFiles).c());
        }
        for (File file:files){
            BackupStorage.copyToDirectory(file,backupDir,false);
        }
    }

    /**
     * Writes one playlist into the auto-backup temp directory and returns the number of entries
     * written; backupIfDue ignores the value. When a file of the same name exists in the last
     * backup, the current entries are checked against the file's entries by path for local songs,
     * or by id for videos. If that check yields a count above zero, the current list is written;
     * otherwise the last file's list is written again unchanged. Without a last file, the current
     * list is written directly.
     */
    private static int savePlaylistBackup(Context context,Playlist playlist)throws Exception {
        boolean isLocal = playlist.type == 0;
        final String extension = isLocal ? ".m3up" : ".m3uyp";

        final String fileName = Base64.encodeToString(playlist.name.getBytes("UTF-8"),0).replace("/","-");
        File lastDir = new File(BackupStorage.getLastAutoBackupDir(context));
        final File lastFile = new File(lastDir,fileName+extension);
        File backupDir = new File(BackupStorage.getAutoBackupTempDir(context));
        final File file = new File(backupDir,fileName+extension);
        if (!file.exists()){
            file.createNewFile();
        }

        // The local and YouTube branches follow the same steps, differing only in the comparison
        // key (path versus id) and the reader and writer used.
        if (isLocal){
            final List<Song> songs = playlist.getSongs().c(Collections.<Song>emptyList());
            if (lastFile.exists()){
                final List<Song> songs1 = readSongs(lastFile);

                if (com.a.a.j.a(songs).b((com.a.a.a.j<Song>) song ->
                        com.a.a.j.a(songs1).c((com.a.a.a.j<Song>) song1 -> song.path.equals(song1.path))
                ).d()>0){
                    //current item differ file item, use current song list
                }else {
                    //use file song list
                    writeSongs(songs1,file);
                    return songs1.size();
                }
            }
            writeSongs(songs,file);
            return songs.size();
        }else {
            final List<VideoItem> videoItems = PlaylistProvider.getVideoItems((int) playlist.id).f();
            if (lastFile.exists()){
                final List<VideoItem> items = readYoutubeTracks(lastFile);
                if (com.a.a.j.a(videoItems).b((com.a.a.a.j<VideoItem>) item ->
                        com.a.a.j.a(items).c((com.a.a.a.j<VideoItem>) item1 -> item.getId().equals(item1.getId()))
                ).d()>0){
                    //current item differ file item, use current song list
                }else {
                    //use file song list
                    writeYoutubeTracks(items,file);
                    return items.size();
                }
            }
            writeYoutubeTracks(videoItems,file);
            return videoItems.size();
        }
    }

    /**
     * Opens the shared PlaylistDialog with the add-to-playlist title and the given file paths;
     * what happens on selection is handled inside that dialog.
     */
    public static void showAddToPlaylistDialog(FragmentActivity activity, List<String>paths) {
        new PlaylistDialog.PlaylistDialogBuilder(activity)
                .setTitle(activity.getString(R.string.add_to_playlist))
                .setPaths(paths)
                .show();
    }


    /**
     * Stores the backup time in milliseconds and the two counts under the keys "time",
     * "songs_count" and "playlist_count", the same keys readBackupInfo looks up. The file is named
     * "info" inside the given directory, so it travels with the directory when it is renamed.
     */
    public static void writeBackupInfo(final int playlists, final int songCount,final File backupDir)throws Exception{
        final com.google.b.f gson = new com.google.b.f();
        final com.google.b.o root = new com.google.b.o();
        root.a("time",System.currentTimeMillis());
        root.a("songs_count",songCount);
        root.a("playlist_count",playlists);
        final String json = gson.a(root);
        final File info = new File(backupDir,"info");
        if (!info.exists()){
            info.createNewFile();
        }
        final DataOutputStream dos = new DataOutputStream(new FileOutputStream(info));
        // writeUTF writes a two-byte length followed by modified UTF-8, so the file can only be
        // read back with readUTF, as readBackupInfo does. A string longer than 65,535 encoded
        // bytes would make writeUTF throw, which this small JSON stays far below.
        dos.writeUTF(json);
        dos.flush();
        dos.close();
    }

    /**
     * Loads the counts from a backup directory's info file into preferences. A missing info file
     * returns without changing anything. With autoBackup the stored timestamp is the current time,
     * so the 12-hour wait in backupIfDue starts from now. For a user backup it is the time saved
     * in the file.
     */
    public static void readBackupInfo(final Context context,final File backupDir,boolean autoBackup)throws Exception{
        final File info = new File(backupDir,"info");
        if (!info.exists()){
            return;
        }
        final DataInputStream dataInputStream = new DataInputStream(new FileInputStream(info));
        final String json;
        try {
            json = dataInputStream.readUTF();
        } finally {
            dataInputStream.close();
        }
        final com.google.b.o root = new com.google.b.f().a(json,com.google.b.o.class);
        final long time = root.a("time").d();
        int songsCount = root.a("songs_count").e();
        int playlistCount = root.a("playlist_count").e();
        final AppPreferences appPreferences = AppPreferences.getInstance(context);
        if (autoBackup){
            appPreferences.setLastAutoBackupPlaylist(System.currentTimeMillis());
            appPreferences.setLastAutoBackupSongCount(songsCount);
            appPreferences.setLastAutoBackupPlaylistCount(playlistCount);
        }else {
            appPreferences.setLastUserBackupPlaylist(time);
            appPreferences.setLastUserBackupSongCount(songsCount);
            appPreferences.setLastUserBackupPlaylistCount(playlistCount);
        }
    }

    /**
     * Builds a confirmation dialog with the playlist name formatted into its message. The delete
     * button removes every id in playlistIds through PlaylistProvider, and the cancel button only
     * dismisses. Any exception while building or showing the dialog is printed and not passed on.
     */
    public static void showDeletePlaylistDialog(final Context context, final String playlist, final List<Long> playlistIds){
        try {
            new com.afollestad.materialdialogs.f.a_2(context)
                    .a(R.string.delete_playlist_title)
                    .b(context.getString(R.string.delete_playlist_message,playlist))
                    .c(R.string.delete).d(R.string.dialog_cancel)
                    .a((dialog, which) -> PlaylistProvider.deletePlaylists(playlistIds))
                    .b((dialog, which) -> dialog.dismiss())
                    .c();
        }catch (final Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Imports MediaStore playlists added since the last sync into the app's own tables.
     * queryPlaylists returns those with DATE_ADDED after lastSync, and an empty result stops the
     * chain. The app's type 0 playlists are loaded next, and the MediaStore ones are checked
     * against them by name to form the list to import. Each imported playlist gets a "playlist"
     * row, or reuses the favourite id when the name matches the favourite title, and its members
     * are copied into "playlist_music". Both subscriptions go into compositeDisposable so the
     * caller can dispose them.
     */
    public static void syncPlaylists(Context context, CompositeDisposable compositeDisposable) {
        long lastSync = AppPreferences.getInstance(context).getPlaylistSyncTime();

        final String  favText = context.getString(R.string.my_favourite_title);

        compositeDisposable.add(
                queryPlaylists(context, lastSync).a((a.b.e.j<List<Playlist>>) playlists -> !playlists.isEmpty())
                        .b(Schedulers.newThread())
                        .a(naviPlaylist -> {
                                    compositeDisposable.add(loadAllPlaylists()
                                            .a((a.b.e.g<List<Playlist>, List<Playlist>>) playlists ->
                                                    com.a.a.j.a(playlists).a((com.a.a.a.j<Playlist>) playlist -> {
                                                        // On the first sync (lastSync 0) the app's own
                                                        // favourite playlist is left out of the name
                                                        // comparison list. A MediaStore playlist with the
                                                        // favourite title is then mapped onto the favourite
                                                        // id further down instead of becoming a new row.
                                                        if (lastSync == 0 && favText.equals(playlist.name)){
                                                            return false;
                                                        }
                                                        return playlist.type == 0;

                                                    }).c())
                                            .a((a.b.e.g<List<Playlist>, Boolean>) playlists -> {
                                                final List<Playlist> can = com.a.a.j.a(naviPlaylist).a((com.a.a.a.j<Playlist>) playlist ->
                                                        com.a.a.j.a(playlists)
                                                                .d((com.a.a.a.j<Playlist>) playlist1 -> playlist.name.equals(playlist1.name))
                                                ).c();
                                                // Returning false when nothing is left to import
                                                // skips the database work and leaves the sync time
                                                // unchanged.
                                                if (can.isEmpty()){
                                                    return false;
                                                }
                                                final com.a.a.h<Playlist> order = com.a.a.j.a(playlists).b((first, second) -> first.order - second.order);
                                                int maxOrder = 0;
                                                if (order.c()){
                                                    maxOrder = order.b().order;
                                                }
                                                // New rows get ++maxOrder, starting above at least
                                                // 10. A starting value of 15 gives 16, 17, …, while
                                                // 3 is raised to 10 and gives 11, 12, …
                                                maxOrder = Math.max(10, maxOrder);
                                                final com.squareup.a.b_2 database = DataManager.getInstance().getDatabase();
                                                final com.squareup.a.b_2.c_2 transaction = database.c();
                                                try {
                                                    // Seconds, to match MediaStore's DATE_ADDED. The
                                                    // same value is stored as the sync time and compared
                                                    // in the next "DATE_ADDED > ?" query.
                                                    final long time = System.currentTimeMillis()/1000;
                                                    for (Playlist playlist : can) {
                                                        long id;
                                                        if (favText.equals(playlist.name)){
                                                            id = PlaylistProvider.getFavouritePlaylistId(context);
                                                        } else {
                                                            ContentValues values = new ContentValues();
                                                            values.put("name", playlist.name);
                                                            values.put("_order", ++maxOrder);
                                                            values.put("add_time", time);
                                                            id = database.a("playlist", values);
                                                        }
                                                        // A playlist without a usable id has nowhere to
                                                        // attach its songs, so it is skipped.
                                                        if (id == -1){
                                                            continue;
                                                        }

                                                        //query songs
                                                        final List<Song> songs = loadPlaylistSongs(playlist);
                                                        if (!songs.isEmpty()){
                                                            for (Song song:songs){
                                                                ContentValues contentValues = new ContentValues();
                                                                contentValues.put("_data",song.path);
                                                                contentValues.put("playlist_id",id);
                                                                // The MediaStore play order is copied so the
                                                                // imported playlist keeps its member order.
                                                                contentValues.put("_order",song.playOrder);
                                                                database.a("playlist_music",contentValues);
                                                            }
                                                        }
                                                    }

                                                    // The sync time is saved only when every playlist
                                                    // went through without throwing; the call in finally
                                                    // runs either way, so the transaction is ended even
                                                    // on error.
                                                    transaction.a();
                                                    AppPreferences.getInstance(context).setPlaylistSyncTime(time);
                                                } finally {
                                                    transaction.b();
                                                }

                                                return true;
                                            }).a(AndroidSchedulers.mainThread())
                                            .a(aBoolean -> {
                                                // The playlist screen is told to refresh after the
                                                // chain finishes, with -1 passed as the argument.
                                                music.technostore.mp3player.fragments.PlaylistFragment.notifyPlaylistUpdated(context, -1);
                                            }, throwable -> {
                                                ThrowableExtension.printStackTrace(throwable);
                                            }));
                                },
                                throwable -> ThrowableExtension.printStackTrace(throwable)));
    }

    /**
     * Reads the member paths and play order of a MediaStore playlist by its id. It uses the global
     * context from ContextHolder because no Context is passed in. A null cursor yields an empty
     * list. Each Song carries only the path and playOrder, and the list is sorted by playOrder
     * through LongCompare.
     */
    private static List<Song> loadPlaylistSongs(Playlist playlist) {
        List<Song> songs = new ArrayList<>();
        final Uri uri = MediaStore.Audio.Playlists.Members
                .getContentUri(
                        "external",
                        playlist.id);

        final String[] project = new String[]{
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER,
        };
        Cursor cursor = ContextHolder.getInstance().getContext()
                .getContentResolver()
                .query(uri, project,
                        null, null,
                        null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                long order = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                Song song = new Song(-1, -1, -1, "", "", "", 0, 0, 0, data);
                song.playOrder = order;
                songs.add(song);
            }
            cursor.close();

            Collections.sort(songs,(o1, o2) -> {
                return LongCompare.compare(o1.playOrder,o2.playOrder);
            });

        }
        return songs;
    }

    /**
     * Builds a MediaStore query for playlist id and name, keeping only rows whose DATE_ADDED is
     * greater than lastSync and sorting them by name. With lastSync 0 every playlist with a
     * positive add date matches. CursorMapper turns each row into a Playlist through its
     * constructor.
     */
    private static a.b.u<List<Playlist>> queryPlaylists(Context context, long lastSync) {
        String[]projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        };

        String[]selectionArgs = new String[]{
                String.valueOf(lastSync),
        };
        final PlaylistQuery playlistQuery = new PlaylistQuery.PlaylistQueryBuilder()
                .uri(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
                .projection(projection)
                .selection(MediaStore.Audio.Playlists.DATE_ADDED+" > ?")
                .selectionArgs(selectionArgs)
                .sortOrder(MediaStore.Audio.Playlists.NAME)
                .build();

        return CursorMapper.query(context, Playlist::new, playlistQuery);
    }

    /**
     * Wraps PlaylistProvider.getPlaylists() together with Schedulers.io() for use in
     * syncPlaylists.
     */
    private static a.b.u<List<Playlist>> loadAllPlaylists() {
        return PlaylistProvider.getPlaylists().d(Collections.<Playlist>emptyList())
                .b(Schedulers.io());
    }

    /**
     * Removes the path from the favourite playlist inside a lambda and shows a toast in the
     * success handler. Errors are only printed.
     */
    public static void removeFromFavourite(Context context, String path) {
        a.b.u.b(() -> PlaylistProvider.removeSong(path,PlaylistProvider.getFavouritePlaylistId(context)))
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.io())
                .a(ignored->{
                    CustomToast.makeText(context,context.getString(R.string.removed_from_favourite),Toast.LENGTH_SHORT).show2();
                },throwable -> ThrowableExtension.printStackTrace(throwable));
    }

    /**
     * Mirrors removeFromFavourite: the single path is added to the favourite playlist and a
     * confirmation toast is shown; errors are only printed.
     */
    public static void addToFavourite(final Context context,final String path) {
        a.b.u.b(()->PlaylistProvider.addSongs(
                PlaylistProvider.getFavouritePlaylistId(context)
                ,Collections.singletonList(path))
        )
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.io())
                .a(ignored->{
                    CustomToast.makeText(context,context.getString(R.string.added_to_favourite),Toast.LENGTH_SHORT).show2();
                },throwable -> ThrowableExtension.printStackTrace(throwable));
    }

    /**
     * Restores from the live automatic backup when fromLastBackup is true, otherwise from the user
     * backup. The work runs inside the lambda, so it starts only when the returned source is
     * subscribed. Local playlists are restored before YouTube ones.
     */
    public static a.b.u<Integer> restoreBackup(final Context context,boolean fromLastBackup) {
        return a.b.u.b(()->{
            final File dir = new File(fromLastBackup ? BackupStorage.getAutoBackupDir(context) : BackupStorage.getUserBackupDir(context));
            final int local = restoreLocalPlaylists(dir);
            final int youtube = restoreYoutubePlaylists(dir);
            Log.d("Playlist", "restore backup: local music="+local + " youtube="+youtube+" "+System.currentTimeMillis());
            // The emitted value is the number of playlists restored, so the caller reloads its list.
            return local + youtube;
        });
    }

    /**
     * Each ".m3up" file is restored into the playlist with the decoded name, which is created as
     * type 0 when it is missing. An exception on one file is printed and that file is skipped, so
     * the rest still restore. The count covers only files whose songs were added.
     */
    private static int restoreLocalPlaylists(File dir) {
        int playlists = 0;
        final File[] files = dir.listFiles((dir1, name) -> name.endsWith(".m3up"));
        for (File file : files){
            try {
                final String name = decodeFileName(file);
                long id = PlaylistProvider.findPlaylistId(name);
                if (id==-1){
                    id = PlaylistProvider.createPlaylist(name,0);
                }
                if (id==-1){
                    continue;
                }
                final List<Song> songs = readSongs(file);
                PlaylistProvider.addSongs(id, com.a.a.j.a(songs).a((com.a.a.a.e_2<Song, String>) song -> song.path).c());
                playlists+=1;
            }catch (final Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        return playlists;
    }

    /**
     * Same steps as restoreLocalPlaylists, but new playlists get type 1. The videos' metadata is
     * inserted into the video DAO before their ids are added, so the playlist entries can be
     * resolved to titles and artists.
     */
    private static int restoreYoutubePlaylists(File dir) {
        int playlists = 0;
        final File[] files = dir.listFiles((dir1, name) -> name.endsWith(".m3uyp"));
        for (File file : files){
            try {
                final String name = decodeFileName(file);
                long id = PlaylistProvider.findPlaylistId(name);
                if (id==-1){
                    id = PlaylistProvider.createPlaylist(name,1);
                }
                if (id==-1){
                    continue;
                }
                final List<VideoItem> videoItems = readYoutubeTracks(file);
                ComponentRegistry.getInstance().getVideoDao().insertAll(videoItems);
                PlaylistProvider.addSongs(id, com.a.a.j.a(videoItems).a((com.a.a.a.e_2<VideoItem, String>) item -> item.getId()).c());
                playlists+=1;
            }catch (final Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        return playlists;
    }

    /**
     * Reverses the naming used by the backup writers: it cuts the text after the last ".", turns
     * "-" back into "/", Base64-decodes the rest and reads it as UTF-8. For example, "QQ==.m3up"
     * gives "A". A name without a dot is returned as is, without decoding.
     */
    private static String decodeFileName(File file) throws UnsupportedEncodingException {
        if (file == null){
            return null;
        }
        final String fileName = file.getName();
        if (fileName == null){
            return null;
        }
        final int index = fileName.lastIndexOf(".");
        if (index == -1){
            return fileName;
        }
        final String base64 = fileName.substring(0,index).replace("-","/");
        return new String(Base64.decode(base64,0),"UTF-8");
    }

    /**
     * User-triggered counterpart of the automatic backup, using the user directories. The rotation
     * to the "last" directory happens only when a live backup exists, and nothing here restores it
     * on failure. Both local and YouTube files are counted, with distinct entries counted per kind
     * and then added together. The returned value is the number of playlist files written.
     */
    public static a.b.u<Integer> createBackup(final Context context,final List<Playlist> playlists) {
        return a.b.u.b(()->{

            File dir = new File(BackupStorage.getUserBackupDir(context));
            final File lastDir = new File(BackupStorage.getLastUserBackupDir(context));

            if (dir.exists()){

                if (lastDir.exists()){
                    BackupStorage.deleteRecursive(lastDir);
                }
                dir.renameTo(lastDir);
            }

            for (Playlist playlist : playlists){
                if (playlist.id==-1||playlist.id==-2||playlist.id==-3||playlist.id==-4){
                    continue;
                }
                backupPlaylist(context,playlist);
            }

            final File backupDir = new File(BackupStorage.getUserBackupTempDir(context));

            int songCount = 0;
            int listCount = 0;
            final File[]localBackups = backupDir.listFiles((dir1, name) -> name.endsWith(".m3up"));
            if (localBackups!=null){
                listCount+=localBackups.length;
                final HashSet<String> paths = new HashSet<String>();
                for (File file : localBackups){
                    final List<Song> songs = readSongs(file);
                    paths.addAll(com.a.a.j.a(songs).a((com.a.a.a.e_2<Song, String>) song -> song.path).c());
                }
                songCount+=paths.size();
            }
            final File[]youtubeBackups = backupDir.listFiles((dir1, name) -> name.endsWith(".m3uyp"));
            if (youtubeBackups!=null){
                listCount+=youtubeBackups.length;
                final HashSet<String> paths = new HashSet<String>();
                for (File file : youtubeBackups){
                    // readSongs also parses ".m3uyp" files because the layout is the same; here
                    // song.path holds the video id.
                    final List<Song> songs = readSongs(file);
                    paths.addAll(com.a.a.j.a(songs).a((com.a.a.a.e_2<Song, String>) song -> song.path).c());
                }
                songCount+=paths.size();
            }
            writeBackupInfo(listCount,songCount,backupDir);

            // Renaming the finished temp directory into the user-backup location publishes the new
            // backup; the preferences are updated only after that.
            backupDir.renameTo(dir);


            final AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setLastUserBackupPlaylist(System.currentTimeMillis());
            appPreferences.setLastUserBackupSongCount(songCount);
            appPreferences.setLastUserBackupPlaylistCount(listCount);
            Log.d("Playlist", "user backup: playlist="+listCount + " songCount"+songCount+" "+System.currentTimeMillis());

            return listCount;
        });
    }
}
