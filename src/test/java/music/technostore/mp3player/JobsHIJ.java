package music.technostore.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;

/**
 * Shared steps for the job tests of areas H (themes, settings), I (editors) and J (online): start
 * the app as a user does, open a drawer item, follow the activities it starts, find and click views.
 */
public final class JobsHIJ {

    private JobsHIJ() {
    }

    /** The launcher start over two tagged songs, with the storage permission granted. */
    public static MainActivity start(File music) throws Exception {
        AudioFiles.write(new File(music, "a.wav"), 2, "Morning Tune", "Ann", "Days", "Pop", 1);
        AudioFiles.write(new File(music, "b.wav"), 3, "Evening Tune", "Ann", "Days", "Pop", 2);
        StartApp.registerMediaStore(music);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();
        return activity;
    }

    /** A tap on the drawer item with that id name; returns the screen it opens. */
    public static Activity drawer(Activity main, String idName) {
        NavigationView nav = main.findViewById(id(main, "nav_view"));
        nav.getMenu().performIdentifierAction(id(main, idName), 0);
        StartApp.idle();
        return StartApp.topActivity(main);
    }

    public static void idle() {
        StartApp.idle();
    }

    public static Activity top(Activity start) {
        return StartApp.topActivity(start);
    }

    /** Idles the main looper until the condition holds: work on Rx's io threads lands there. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            StartApp.idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The texts of the visible views of the screen and of its open dialog. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view showing exactly that text, under root. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with that id name on the screen. */
    public static void click(Activity activity, String idName) {
        View view = activity.findViewById(id(activity, idName));
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + activity);
        }
        view.performClick();
        StartApp.idle();
    }
}
