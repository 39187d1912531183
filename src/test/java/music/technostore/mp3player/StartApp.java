package music.technostore.mp3player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host, from the launcher intent, and writes what
 * the screen shows to target/screen.png and target/screen.txt. Not one of the tests; README says
 * how to run it. System properties:
 * music  - a folder of audio files for the media store (default: three generated tagged files);
 * action - an intent action sent to MainActivity after the start (e.g. navigate_nowplaying), or,
 *          with service=true, to MusicService;
 * click  - view id names to click in turn, comma separated.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // JobsABCF.start plays the system's part for the playback service too: it creates
        // MusicService when the app binds or starts it, and hands the app its binder.
        Activity activity = JobsABCF.start(musicFolder());

        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            if (Boolean.getBoolean("service")) {
                JobsABCF.serviceAction(action);
            } else {
                JobsABCF.mainAction(action);
            }
        }
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Activity top = topActivity(activity);
            View view = top.findViewById(top.getResources().getIdentifier(id.trim(), "id", top.getPackageName()));
            if (view == null) {
                throw new IllegalArgumentException("no view with id " + id + " on " + top);
            }
            view.performClick();
            JobsABCF.settle();
        }
        write(topActivity(activity), new File("target"));
    }

    static File musicFolder() throws Exception {
        String given = System.getProperty("music", "");
        if (!given.isEmpty()) {
            return new File(given).getAbsoluteFile();
        }
        File folder = new File("target/music").getAbsoluteFile();
        AudioFiles.write(new File(folder, "first.wav"), 3, "First Song", "Artist One", "Album One", "Rock", 1);
        AudioFiles.write(new File(folder, "second.wav"), 4, "Second Song", "Artist One", "Album One", "Rock", 2);
        AudioFiles.write(new File(folder, "third.wav"), 5, "Third Song", "Artist Two", "Album Two", "Jazz", 1);
        return folder;
    }

    /** The media store indexes the folder; Robolectric's MediaPlayer is told each file's length. */
    static void registerMediaStore(File folder) throws Exception {
        MediaStoreStandIn.setMusicFolder(folder);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                int millis = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000;
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo(millis, 0));
            } catch (Exception notAudio) {
                // not an audio file: the media store leaves it out too
            }
        }
    }

    /** Answers the storage permission prompt as a user would: allow. */
    static void grantStoragePermission(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    static Activity topActivity(Activity start) {
        Intent next;
        Activity top = start;
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(type, next).setup().get();
                idle();
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return top;
    }

    static void write(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            dump(root, "", out);
        }
    }

    static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception noName) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
