package music.technostore.mp3player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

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
        // Jobs.start plays the system's part for the playback service too: it creates
        // MusicService when the app binds or starts it, and hands the app its binder.
        Activity activity = Jobs.start(musicFolder());

        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            if (Boolean.getBoolean("service")) {
                Jobs.serviceAction(action);
            } else {
                Jobs.mainAction(action);
            }
        }
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.trim().isEmpty()) {
                activity = Jobs.top(activity);
                Jobs.click(activity.getWindow().getDecorView(), id.trim());
            }
        }
        write(Jobs.top(activity), new File("target"));
    }

    static File musicFolder() throws Exception {
        String given = System.getProperty("music", "");
        if (!given.isEmpty()) {
            return new File(given).getAbsoluteFile();
        }
        return Jobs.threeSongs(new File("target/music").getAbsoluteFile());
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
