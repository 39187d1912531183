package music.technostore.mp3player.scanner;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import music.technostore.mp3player.utils.AlbumMatcher;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.MediaStoreSync;

/**
 * Has the system media scanner index the audio files the media store does not list yet, then
 * copies the media store into the library (MediaStoreSync), so that the files can be played from
 * the library.
 */
public class MediaScanner {

    /**
     * Reports on the main thread. onDeleted is called once the scan and the library refresh are
     * done, onError when the refresh failed.
     */
    public interface Callback {
        void onDeleted();

        void onError(String error);
    }

    public static void scan(List<String> paths, List<String> ignorePaths, boolean recursive,
                            boolean removeMissing, Callback callback) {
        scan(ContextHolder.getInstance().getContext(), paths, ignorePaths, recursive, removeMissing,
                callback);
    }

    /**
     * Scans each audio file of paths, on a thread of its own. A folder among paths contributes
     * the audio files directly in it, or, with recursive, every audio file below it; hidden files
     * and folders and anything under ignorePaths are skipped. With removeMissing, library songs
     * whose files are gone are dropped after the refresh.
     */
    public static void scan(final Context context, final List<String> paths,
                            final List<String> ignorePaths, final boolean recursive,
                            final boolean removeMissing, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable refresh = () -> {
            try {
                MediaStoreSync.refreshLibrary(context);
                if (removeMissing) {
                    MediaStoreSync.removeMissingSongs(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
                }
                return;
            }
            if (callback != null) {
                handler.post(callback::onDeleted);
            }
        };
        new Thread(() -> {
            List<String> files = new ArrayList<>();
            for (String path : paths) {
                collect(new File(path), ignorePaths, recursive, true, files);
            }
            // Files the media store already lists need no scan.
            files.removeAll(mediaStorePaths(context));
            if (files.isEmpty()) {
                refresh.run();
                return;
            }
            final AtomicInteger pending = new AtomicInteger(files.size());
            MediaScannerConnection.scanFile(context, files.toArray(new String[0]), null,
                    (path, uri) -> {
                        if (pending.decrementAndGet() == 0) {
                            new Thread(refresh).start();
                        }
                    });
        }).start();
    }

    private static Set<String> mediaStorePaths(Context context) {
        Set<String> paths = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return paths;
    }

    private static void collect(File file, List<String> ignorePaths, boolean recursive, boolean top,
                                List<String> out) {
        if (file.getName().startsWith(".") || isIgnored(file, ignorePaths)) {
            return;
        }
        if (file.isDirectory()) {
            if (!top && !recursive) {
                return;
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, ignorePaths, recursive, false, out);
                }
            }
        } else if (AlbumMatcher.isAudioFile(file.getName())) {
            out.add(file.getAbsolutePath());
        }
    }

    private static boolean isIgnored(File file, List<String> ignorePaths) {
        String path = file.getAbsolutePath();
        for (String ignored : ignorePaths) {
            if (path.equals(ignored) || path.startsWith(ignored + File.separator)) {
                return true;
            }
        }
        return false;
    }
}
