package music.technostore.mp3player.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files on external storage: playlist backups (user and automatic, each
 * with a "last" copy and a temp dir the next backup is built in), album covers and theme artwork.
 * The getters of the temp dirs, covers and artwork create them; the others only name them, so a
 * backup dir exists only once a backup has been moved into place.
 */
public class BackupStorage {

    private static final String ROOT = "MusicPlayer";

    private static BackupStorage instance;

    private BackupStorage() {
    }

    public static synchronized BackupStorage getInstance(Context context) {
        if (instance == null) {
            instance = new BackupStorage();
        }
        return instance;
    }

    /**
     * The app's folder on external storage, or in internal storage while none is mounted.
     */
    private static File rootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), ROOT);
        }
        return new File(context.getFilesDir(), ROOT);
    }

    private static File backupDir(Context context) {
        return new File(rootDir(context), "backup");
    }

    private static String path(File dir, boolean create) {
        if (create) {
            dir.mkdirs();
        } else {
            dir.getParentFile().mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getUserBackupDir(Context context) {
        return path(new File(backupDir(context), "playlist"), false);
    }

    public static String getLastUserBackupDir(Context context) {
        return path(new File(backupDir(context), "playlist_last"), false);
    }

    public static String getUserBackupTempDir(Context context) {
        return path(new File(backupDir(context), "playlist_temp"), true);
    }

    public static String getAutoBackupDir(Context context) {
        return path(new File(backupDir(context), "auto"), false);
    }

    public static String getLastAutoBackupDir(Context context) {
        return path(new File(backupDir(context), "auto_last"), false);
    }

    public static String getAutoBackupTempDir(Context context) {
        return path(new File(backupDir(context), "auto_temp"), true);
    }

    public static String getUserBackupPath(Context context) {
        return getUserBackupDir(context);
    }

    public static String getAutoBackupPath(Context context) {
        return getAutoBackupDir(context);
    }

    public static String getTempBackupPath(Context context) {
        return getUserBackupTempDir(context);
    }

    /**
     * One folder per edited album cover lives under here.
     */
    public static File getCoverDir(Context context) {
        File dir = new File(rootDir(context), "covers");
        dir.mkdirs();
        return dir;
    }

    /**
     * Theme background images.
     */
    public static String getArtworkDir(Context context) {
        return path(new File(rootDir(context), "artwork"), true);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(File file) {
        deleteRecursive(file);
    }

    /**
     * Copies file into dir under its own name. A file already there is kept unless overwrite is
     * set.
     */
    public static void copyToDirectory(File file, File dir, boolean overwrite) throws IOException {
        dir.mkdirs();
        File target = new File(dir, file.getName());
        if (target.exists() && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
